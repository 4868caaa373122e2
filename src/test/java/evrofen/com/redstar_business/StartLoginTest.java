/*
 * Robolectric tests that walk the app from its launcher through the start screen, login screen,
 * business page and main tabs, with the inherited stub field serving every API call. Helpers from
 * AppTestBase start screens, follow the next started activity, fill fields and read the latest
 * dialog or alert. Several tests edit stub.data before a screen starts, because the stub builds
 * each reply from that in-memory state on each request. Two tests stop the stub so that requests
 * fail, or replace it so that tokens it issued earlier are gone.
 */
package evrofen.com.redstar_business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import apistub.ApiStub;
import evrofen.com.redstar_business.activity.AppStartActivity;
import evrofen.com.redstar_business.activity.BusinessActivity;
import evrofen.com.redstar_business.activity.LoginActivity;
import evrofen.com.redstar_business.activity.MainActivity;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.fragment.HomeFragment;
import evrofen.com.redstar_business.fragment.RecordFragment;
import evrofen.com.redstar_business.fragment.ScansFragment;
import evrofen.com.redstar_business.selfview.MiddleDialog;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1-6: start and update, log in, saved login, customer service, business page, tabs. */
public class StartLoginTest extends AppTestBase {

    @Test
    public void launcherLeadsToLoginWithoutSavedLogin() throws Exception {
        // The package manager resolves the launcher entry from the manifest, so this pins
        // AppStartActivity as the entry screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppStartActivity.class.getName(), launch.getComponent().getClassName());
        start(AppStartActivity.class);
        follow(LoginActivity.class);
    }

    @Test
    public void startWithSavedLoginOpensMain() throws Exception {
        login("shop1");
        // The saved login has to outlast restart, or the start screen would route to login instead
        // of main.
        restart();
        start(AppStartActivity.class);
        follow(MainActivity.class);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Raising version_in above the app's own version makes the start screen offer an update.
        stub.data.getAsJsonObject("version").addProperty("version_in", 2);
        start(AppStartActivity.class);
        await(() -> dialog() instanceof MiddleDialog && dialog().isShowing());
        dialog().findViewById(R.id.middle_ok).performClick();
        // The default of -1 matches no queued request, so the next assertion fails unless the app
        // saved the download id under this key.
        long reference = MyApplication.sf.getLong("reference", -1);
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertEquals(stub.data.getAsJsonObject("version").get("url").getAsString(),
                shadowOf(shadowOf(downloads).getRequest(reference)).getUri().toString());
        // With no saved login, the start screen still moves on to login while the download runs.
        follow(LoginActivity.class);

        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, reference);
        // The shadow request's status is what the app's completion receiver reads, so it is set
        // before each broadcast.
        shadowOf(shadowOf(downloads).getRequest(reference)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(done);
        // Idling runs the receiver before the check that it started nothing for a failed download.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(shadowOf(downloads).getRequest(reference)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(done);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void loginSavesUserWithKnownLocation() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        // The simulated fix goes through the shadow LocationManager, and the idle lets the app's
        // listener store it; the delta of 0 demands the exact value.
        shadowOf(MyApplication.lMngr).simulateLocation(here);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(39.9, MyApplication.location.getLatitude(), 0);

        login("shop1");
        assertTrue(MyApplication.sf.getBoolean("islogin", false));
        // The shop name comes from the shop record that the stub's login reply embeds.
        assertTrue(MyApplication.sf.getString("login_user", "").contains("星河家居旗舰店"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The stub makes a fresh random token at each login, so this scans every log line for
            // this session's token.
            assertFalse(item.msg, item.msg.contains(MyApplication.user.token));
        }
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.login_username, "shop1");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login).performClick();
        // The stub answers a wrong password with an error status and message, and the alert must
        // show that message unchanged.
        assertEquals("账号或密码错误", alert());
        assertTrue(login.findViewById(R.id.login).isEnabled());
        assertFalse(login.isFinishing());

        // Once the stub is stopped the request fails outright, and the screen must re-enable the
        // button and close its dialog.
        stub.stop();
        login.findViewById(R.id.login).performClick();
        await(() -> login.findViewById(R.id.login).isEnabled() && !dialog().isShowing());
    }

    @Test
    public void emptyFieldSendsNothingAndButtonWorksOnceFilled() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login).performClick();
        // Leaving the user name empty must block the request: the button stays enabled and no
        // dialog opens.
        assertTrue(login.findViewById(R.id.login).isEnabled());
        assertFalse(dialog().isShowing());

        type(login, R.id.login_username, "shop1");
        login.findViewById(R.id.login).performClick();
        follow(MainActivity.class);
    }

    @Test
    public void savedLoginIsCheckedAndARefusedTokenBuildsTheForm() throws Exception {
        login("shop1");
        start(LoginActivity.class);
        // A saved login makes the login screen check the token and go straight to main.
        follow(MainActivity.class);

        stub.stop();
        // A new stub starts with an empty token map, so the saved token is refused. Port 0 takes a
        // free port, and proxyApp points the JVM at it again.
        stub = new ApiStub(ApiStub.DATA, 0);
        stub.proxyApp();
        LoginActivity login = start(LoginActivity.class);
        assertEquals("Token已过期，请重新登录", alert());
        // After the refusal the login form must be usable, and its buttons must do nothing else
        // such as start a screen.
        login.findViewById(R.id.login_code).performClick();
        assertTrue(dialog() instanceof MiddleDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void customerServiceDials() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_code).performClick();
        // The customer service dialog shows the number, and OK must place a call to that same
        // number.
        assertTrue(((TextView) dialog().findViewById(R.id.middle_content)).getText().toString().contains("010-55501234"));
        dialog().findViewById(R.id.middle_ok).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55501234", call.getDataString());
    }

    @Test
    public void businessPageShowsItsTextAndBackCloses() throws Exception {
        loginScreen().findViewById(R.id.login_business).performClick();
        BusinessActivity business = follow(BusinessActivity.class);
        WebView page = business.findViewById(R.id.business_webpage);
        assertEquals("This is a webpage", shadowOf(page).getLastLoadData().data);
        business.findViewById(R.id.business_back).performClick();
        assertTrue(business.isFinishing());
    }

    @Test
    public void tabsSwitchPagesAndHighlight() throws Exception {
        // Before any login, the shop name on the main screen is empty.
        assertEquals("", text(start(MainActivity.class), R.id.main_shopname));
        MainActivity main = login("shop1");
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The parallel arrays describe one tab per index: its button, page position, fragment
        // class, label, icon and selected drawable. The order ends on the first tab.
        int[] tabs = {R.id.main_rl2, R.id.main_rl3, R.id.main_rl1};
        int[] pages = {2, 4, 0};
        Class<?>[] fragments = {ScansFragment.class, RecordFragment.class, HomeFragment.class};
        int[] texts = {R.id.main_tv2, R.id.main_tv3, R.id.main_tv1};
        int[] icons = {R.id.main_image02, R.id.main_image03, R.id.main_image01};
        int[] selected = {R.drawable.saoma_orange, R.drawable.jilu_orange, R.drawable.home_orange};
        for (int i = 0; i < 3; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(pages[i], pager.getCurrentItem());
            assertTrue(fragments[i].isInstance(main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + pages[i])));
            assertEquals(0xffff6600, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
            // (i + 1) % 3 checks one other tab that should be grey, wrapping around: at i = 2 it
            // checks main_tv2.
            assertEquals(0xff9e9e9e, ((TextView) main.findViewById(texts[(i + 1) % 3])).getCurrentTextColor());
            // getCreatedFromResId tells which drawable resource the icon was set from, proving the
            // selected icon was swapped in.
            assertEquals(selected[i], shadowOf(((ImageView) main.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
        }
    }
}
