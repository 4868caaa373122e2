/*
 * Stand-in for the phone that hosts the app: under Robolectric it creates the app from its
 * manifest, starts ApiStub and points the app at it, launches the manifest's launcher activity,
 * lets the screens run and prints each screen and dialog that shows.
 * Run: mvn -q test -Dtest=AppHost (the README's start command); -Dstub.data=FILE names other data.
 */
package apistub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        ApiStub stub = new ApiStub(System.getProperty("stub.data", ApiStub.DATA), 0);
        stub.proxyApp();
        System.out.println("API stub on 127.0.0.1:" + stub.port());
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog shown = null;
        for (int quiet = 0; quiet < 100; quiet++) {
            if (next != null) {
                Class<? extends Activity> screen =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, next).setup().get();
                System.out.println("screen: " + screen.getSimpleName() + " " + texts(activity.getWindow().getDecorView()));
                quiet = 0;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        stub.stop();
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? "[" + text + "]" : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
