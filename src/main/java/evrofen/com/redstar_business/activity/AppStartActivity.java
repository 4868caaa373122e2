/*
 * Splash screen: onCreate shows the start layout and asks MyApplication for the latest version.
 * gotoMain waits three seconds, then opens MainActivity if the login flag is set and a user is
 * available, and LoginActivity otherwise. It finishes itself in either case.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.bean.BusinessUser;

import org.json.JSONObject;

public class AppStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appstart);
		MyApplication.getLatestVersion(this);
		
	}

	public void gotoMain() {
		// new Handler() binds to the looper of the calling thread, so gotoMain has to be called on
		// a thread that has one. The delay is 3000 ms.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				if(MyApplication.isLogin){
					if(MyApplication.sf != null){
						// A missing or malformed stored entry makes parsing throw. The exception
						// is only logged, and MyApplication.user keeps its earlier value, which
						// the null check below then decides on.
						try{
							String sfUser = MyApplication.sf.getString("login_user", null);
							MyApplication.user = new BusinessUser(new JSONObject(sfUser));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					if(MyApplication.user!=null){
						Intent intent = new Intent(AppStartActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
						return;
					}
				}
				Intent intent = new Intent(AppStartActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}
	
}
