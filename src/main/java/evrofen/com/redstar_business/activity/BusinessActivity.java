/*
 * Shows a page with a back control that closes the activity and a WebView filled with a fixed
 * inline string.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import evrofen.com.redstar_business.R;

public class BusinessActivity extends Activity{
	
	private View back;
	private WebView webpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		
		back = findViewById(R.id.business_back);
		webpage = (WebView) findViewById(R.id.business_webpage);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// loadData renders the given string itself as the HTML document, so no URL is fetched.
		webpage.loadData("This is a webpage", "text/html", "UTF-8");
	}
}
