/*
 * Sets up app-wide static state when the process starts and runs the app update check. onCreate
 * loads the login flags from default shared preferences and a font from assets, then starts GPS
 * updates whose listener keeps location and gpsOn current. getLatestVersion stores the caller's
 * context and sends a version request; MyHandler reads the reply, compares the server build number
 * with the installed versionCode, and either offers a download dialog or moves an AppStartActivity
 * on to its main screen. The public static fields are null or false until onCreate has run.
 */
package evrofen.com.redstar_business.application;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.activity.AppStartActivity;
import evrofen.com.redstar_business.bean.BusinessUser;
import evrofen.com.redstar_business.selfview.MiddleDialog;
import evrofen.com.redstar_business.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    public static BusinessUser user;
    public static boolean isLogin, first;
    public static boolean isTest = true;
    public static Typeface font;
    public static SharedPreferences sf;
    public static Location location;
    public static LocationManager lMngr;
    public static LocationListener lLsnr;
    /**
     * Within this class only the listener's enable and disable callbacks change this, so it stays
     * false until a provider change is reported, even if GPS is already on.
     */
    public static boolean gpsOn;

    /**
     * INSTANCE is set in onCreate and gives the static handler a Context for package and
     * system-service lookups.
     */
    private static MyApplication INSTANCE;
    /**
     * Set by getLatestVersion and read when the reply arrives, both to build the dialog and to
     * call gotoMain; each new call replaces it.
     */
    private static Context CONTEXT;
    private static Dialog updateDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;

        // The same preferences object later stores the download id under the key reference.
        sf = PreferenceManager.getDefaultSharedPreferences(this);
        isLogin = sf.getBoolean("islogin", false);
        first = sf.getBoolean("first", false);
        font = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-ThCn.otf");



        //GPS取得
        lMngr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        lLsnr = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                MyApplication.location = location;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                gpsOn = true;
                // Reads the newest fix from the provider that just came on, so location updates
                // before onLocationChanged first fires.
                location = lMngr.getLastKnownLocation(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                gpsOn = false;
            }
        };
        // Seeds location so readers have a value before the first update; it is null when no GPS
        // fix is known yet.
        location = lMngr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A minimum time of 0 and a minimum distance of 0 ask for every update the provider
        // delivers.
        lMngr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, lLsnr);
    }

    /**
     * Handles the version-check reply; msg.what 1 matches the code getLatestVersion passes with
     * the request, and msg.obj is the parsed JSON reply.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if( msg.what == 1 ) {
                JSONObject jo = (JSONObject) msg.obj;
                try {
                    // Lower-casing first means ok, OK and Ok are all accepted.
                    if( !jo.getString("status").toLowerCase().equals("ok") ) return;
                    final JSONObject jdata = jo.getJSONObject("data");
                    // version_in arrives as text; a non-numeric value makes parseInt throw, which
                    // the outer catch handles.
                    int verCode = Integer.parseInt(jdata.getString("version_in"));
                    // Example: installed versionCode 5 and version_in 6 gives 5 < 6, so the dialog
                    // is shown; equal or higher installed codes go straight to the main screen.
                    if( INSTANCE.getPackageManager().getPackageInfo(INSTANCE.getPackageName(), 0).versionCode < verCode ) {
                        updateDialog = new MiddleDialog<>(
                                CONTEXT,
                                "发现新版本：" + jdata.getString("version") + "，是否立即下载？",
                                new MiddleDialog.onButtonCLickListener<Object>() {
                                    @Override
                                    public void onActivieButtonClick(Object bean, int position) {
                                        // Dismissing fires the dismiss listener set below, so the
                                        // start activity moves on while the download runs.
                                        updateDialog.dismiss();
                                        try {
                                            Uri uri = Uri.parse(jdata.getString("url"));
                                            DownloadManager dManager = (DownloadManager)INSTANCE.getSystemService(DOWNLOAD_SERVICE);
                                            DownloadManager.Request request = new DownloadManager.Request(uri);
                                            // The file goes to the public Downloads folder with
                                            // the version in its name, so each version gets its
                                            // own file.
                                            request.setDestinationInExternalPublicDir(
                                                    Environment.DIRECTORY_DOWNLOADS,
                                                    "ExampleShop" + jdata.getString("version") + ".apk"
                                            );
                                            request.setDescription("寓上_版本更新");
                                            // The notification stays visible after the download
                                            // completes.
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                            request.setMimeType("application/vnd.android.package-archive");
                                            request.allowScanningByMediaScanner();
                                            request.setVisibleInDownloadsUi(true);
                                            long reference = dManager.enqueue(request);
                                            // Persists the id DownloadManager returns for this
                                            // download; commit writes synchronously.
                                            sf.edit().putLong("reference", reference).commit();
                                        } catch( JSONException e ) {
                                            // A JSON error here only prints the trace; the dialog
                                            // is already dismissed.
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                R.style.registDialog
                        );

                        // Runs however the dialog is closed, so the start screen continues whether
                        // or not the user chose to download.
                        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if( CONTEXT instanceof AppStartActivity ) {
                                    ((AppStartActivity)CONTEXT).gotoMain();
                                }
                            }
                        });

                        updateDialog.show();
                    } else {
                        if( CONTEXT instanceof AppStartActivity ) {
                            ((AppStartActivity)CONTEXT).gotoMain();
                        }
                    }
                } catch( Exception e ) {
                    // Any failure, such as bad JSON, a non-numeric version or a failed package
                    // lookup, still moves the start activity on.
                    e.printStackTrace();
                    if( CONTEXT instanceof AppStartActivity ) {
                        ((AppStartActivity)CONTEXT).gotoMain();
                    }
                }
            }
        }
    }

    /**
     * One shared handler serves every version request.
     */
    private static MyHandler handler = new MyHandler();

    /**
     * Call from an activity that can host a dialog; if it is an AppStartActivity it is sent on to
     * its main screen once the check ends.
     */
    public static void getLatestVersion(Context context) {
        CONTEXT = context;
        HttpUtils.getResultToHandler(context, "common", "version", params(), handler, 1);
    }

    /**
     * Request body telling the server which platform and type the version query is for.
     */
    private static List<NameValuePair> params() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("type", "2"));
        return params;
    }

}
