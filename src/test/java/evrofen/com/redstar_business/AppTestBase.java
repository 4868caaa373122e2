/*
 * Shared setup for Robolectric tests that drive the real app screens against an API stub. Before
 * each test a fresh ApiStub is created and hooked into the app with proxyApp, and the static user
 * is cleared; after each test the stub stops. Requests run on real background threads, so await
 * repeatedly idles the main looper until a condition holds or ten seconds pass. nextStarted,
 * follow, alert and login are built on await. follow checks that the app launched the expected
 * screen, then builds that screen from the very intent the app sent, so extras arrive as the app
 * set them.
 */
package evrofen.com.redstar_business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import apistub.ApiStub;
import evrofen.com.redstar_business.activity.LoginActivity;
import evrofen.com.redstar_business.activity.MainActivity;
import evrofen.com.redstar_business.application.MyApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app from its manifest against a fresh ApiStub for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Some tests replace the stub mid-test; stopStub stops whichever instance is current.
     */
    protected ApiStub stub;
    protected MyApplication app;

    @Before
    public void startStub() throws Exception {
        stub = new ApiStub(ApiStub.DATA, 0);
        stub.proxyApp();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // MyApplication.user is static and outlives a test, so each test starts logged out.
        MyApplication.user = null;
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Lets the main looper run (background requests run on real threads) until the condition holds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline. Each pass runs main-looper tasks due within 100 ms, then sleeps 10
        // ms so background threads can post their replies.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that turns true on the last pass still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected Intent nextStarted() throws InterruptedException {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen in launch order.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the app to start the expected screen, then creates it from that intent. */
    protected <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        Intent intent = nextStarted();
        // Fails at once if the app launched a different screen than the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    protected <T extends Activity> T start(Class<T> screen) {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // the screen is fully shown.
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A new process: the app is created again from what it saved. */
    protected void restart() {
        MyApplication.user = null;
        // With user cleared first, whatever onCreate restores can come only from storage.
        app.onCreate();
    }

    protected LoginActivity loginScreen() throws InterruptedException {
        LoginActivity login = start(LoginActivity.class);
        // Waits until the login form exists before the caller types into it.
        await(() -> login.findViewById(R.id.login_username) != null);
        return login;
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected MainActivity login(String account) throws InterruptedException {
        LoginActivity login = loginScreen();
        type(login, R.id.login_username, account);
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login).performClick();
        // Returns the main screen only once login has launched it.
        return follow(MainActivity.class);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The message of the newest alert, once one shows. */
    protected String alert() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The latest alert stays recorded until ShadowAlertDialog.reset(). When an older alert may
        // still be recorded, callers must reset first, or this returns the old message at once.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The newest shown plain dialog (loading and MiddleDialog). */
    protected Dialog dialog() {
        // Null until some dialog has been shown. Callers that read isShowing() on it rely on a
        // loading dialog having appeared first.
        return ShadowDialog.getLatestDialog();
    }
}
