/*
 * Hands a shop's coordinates to whatever app handles geo: URIs and then closes itself, so it never
 * shows a layout of its own.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 在手机的地图应用中显示商户位置(lat/lng)
 */
public class MapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lat = getIntent().getStringExtra("lat");
        String lng = getIntent().getStringExtra("lng");
        // Both extras are required. If either is missing, nothing is launched and the screen just
        // finishes. With lat 39.9 and lng 116.4 the URI is geo:39.9,116.4?q=39.9,116.4, where the
        // q part repeats the point as a query.
        if (lat != null && lng != null) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng)));
        }
        // Runs whether or not a map intent was started.
        finish();
    }
}
