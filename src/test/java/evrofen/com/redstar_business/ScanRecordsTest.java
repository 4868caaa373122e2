/*
 * Covers the scan and records side of the app. It tests codes scanned through the external scanner
 * or typed in, the confirm screen, confirming use and the result screen, lost connections, the
 * records tab and record detail, and the settings screen. main holds the main screen of the
 * current login, and tab switches pages then idles the looper. scan fakes a scanner reply on the
 * scan tab, typed goes through SerialInputActivity, and confirmed logs in and confirms a typed
 * code.
 */
package evrofen.com.redstar_business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import evrofen.com.redstar_business.activity.AppStartActivity;
import evrofen.com.redstar_business.activity.LoginActivity;
import evrofen.com.redstar_business.activity.MainActivity;
import evrofen.com.redstar_business.activity.RecordDetailActivity;
import evrofen.com.redstar_business.activity.ScanConfirmActivity;
import evrofen.com.redstar_business.activity.ScanResultActivity;
import evrofen.com.redstar_business.activity.SerialInputActivity;
import evrofen.com.redstar_business.activity.SettingActivity;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.bean.UsedTicketItem;
import evrofen.com.redstar_business.control.CouponsListControl;
import evrofen.com.redstar_business.selfview.MiddleDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 12-18: scan or type a code, confirm its use, after success, records, record detail, settings. */
public class ScanRecordsTest extends AppTestBase {

    /**
     * Set by each test before it calls any helper that reads it.
     */
    private MainActivity main;

    private void tab(int id) {
        main.findViewById(id).performClick();
        // Idling runs the page switch and any fragment setup posted to the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Intent scan(String code) throws InterruptedException {
        tab(R.id.main_rl2);
        main.findViewById(R.id.scan_scan).performClick();
        // The scanner is started for result from the fragment, so it shows up on main. The
        // app-level queue also records it, and the next line drains it so a later nextStarted
        // doesn't return it.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        assertEquals(scanner.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        // Delivers the code as if the scanner returned RESULT_OK with SCAN_RESULT, which reaches
        // ScansFragment.onActivityResult.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return scanner;
    }

    private ScanConfirmActivity typed(String code) throws InterruptedException {
        tab(R.id.main_rl2);
        main.findViewById(R.id.scan_input).performClick();
        SerialInputActivity input = follow(SerialInputActivity.class);
        type(input, R.id.si_input, code);
        input.findViewById(R.id.si_confirm).performClick();
        // An empty code and 99999 are refused in these tests, so no confirm screen is followed for
        // them.
        return code.equals("") || code.equals("99999") ? null : follow(ScanConfirmActivity.class);
    }

    private ScanResultActivity confirmed(String code) throws InterruptedException {
        main = login("shop1");
        // Confirms use of the typed code and returns the result screen.
        typed(code).findViewById(R.id.sc_confirm).performClick();
        return follow(ScanResultActivity.class);
    }

    private int page() {
        return ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem();
    }

    private int recordCount() {
        ListView list = main.findViewById(R.id.record_list);
        // -1 means the records list isn't inflated yet, so count awaits can't match too early.
        return list == null ? -1 : list.getCount();
    }

    private Adapter records() {
        return ((ListView) main.findViewById(R.id.record_list)).getAdapter();
    }

    @Test
    public void scannedCodeIsVerifiedAndUnknownOneShowsTheMessage() throws Exception {
        main = login("shop1");
        scan("20001");
        ScanConfirmActivity confirm = follow(ScanConfirmActivity.class);
        assertEquals("20001", confirm.getIntent().getStringExtra("serial"));
        // Code 20001 belongs to a rate coupon: its title, 8.5, a minimum of 200, a scope label
        // padded with spaces, and an end date formatted like the app formats it.
        assertEquals("满200享8.5折", text(confirm, R.id.sc_shopname));
        assertEquals("8.5", text(confirm, R.id.sc_discount));
        assertEquals("200", text(confirm, R.id.sc_amount));
        assertEquals(" 限制品类 ", text(confirm, R.id.sc_scope));
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date(1924905600000L)), text(confirm, R.id.sc_to));
        assertEquals("限沙发、床垫使用", text(confirm, R.id.sc_rule));

        // For an unknown code, ScansFragment shows the server's error message in an alert.
        scan("99999");
        assertEquals("券码不存在", alert());
    }

    @Test
    public void typedCodeIsVerifiedAndEmptyOneShowsTheMessage() throws Exception {
        // Coupon 3 gets an end_date before it is loaded, so the confirm screen has one to show.
        stub.data.getAsJsonArray("coupons").get(3).getAsJsonObject().addProperty("end_date", 1924905600L);
        main = login("shop1");
        ScanConfirmActivity confirm = typed("40001");
        assertEquals("灯具5折", text(confirm, R.id.sc_shopname));
        // 40001's coupon shows 0.5 with the rate unit visible and the bound view hidden.
        assertEquals("0.5", text(confirm, R.id.sc_discount));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.sc_measure_rate).getVisibility());
        assertEquals(View.INVISIBLE, confirm.findViewById(R.id.sc_bound).getVisibility());

        // An empty typed code is refused with the same message as an unknown one.
        typed("");
        assertEquals("券码不存在", alert());
    }

    @Test
    public void confirmedUseShowsInRecordsAndTheCodeIsThenRefused() throws Exception {
        // The result screen opens while the confirm screen is still alive, which the test reaches
        // through ScanConfirmActivity.INSTANCE.
        ScanResultActivity result = confirmed("30001");
        ScanConfirmActivity confirm = ScanConfirmActivity.INSTANCE;
        // isShown checks the whole parent chain. For this coupon the discount shows and the amount
        // is hidden.
        assertTrue(confirm.findViewById(R.id.sc_discount).isShown());
        assertFalse(confirm.findViewById(R.id.sc_amount).isShown());
        // The record button finishes both the result and confirm screens and moves main to page 4.
        result.findViewById(R.id.sr_record).performClick();
        assertTrue(result.isFinishing());
        assertTrue(confirm.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, page());
        // The used code is listed first, and records grow from one to two.
        await(() -> recordCount() == 2);
        assertEquals("30001", rowText(records().getView(0, null, null), R.id.record_serial));

        // Confirming the same intent again is refused, and dismissing the alert finishes that
        // screen.
        ScanConfirmActivity again = start(ScanConfirmActivity.class, confirm.getIntent());
        again.findViewById(R.id.sc_confirm).performClick();
        assertEquals("该券已使用", alert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());

        // Dropping the recorded alert makes alert() wait for the scan's own reply instead of
        // returning the earlier message.
        ShadowAlertDialog.reset();
        scan("30001");
        assertEquals("该券已使用", alert());
    }

    @Test
    public void lostConnectionClosesTheLoadingDialogs() throws Exception {
        main = login("shop1");
        // The stub stops after the confirm screen has loaded, so every later request fails. Each
        // await checks that the loading dialog still closes for confirm, scan, a typed unknown
        // code and record detail.
        ScanConfirmActivity confirm = typed("10001");
        stub.stop();
        confirm.findViewById(R.id.sc_confirm).performClick();
        await(() -> !dialog().isShowing());
        scan("10001");
        await(() -> !dialog().isShowing());
        typed("99999");
        await(() -> !dialog().isShowing());
        start(RecordDetailActivity.class, new Intent().putExtra("id", "1"));
        await(() -> !dialog().isShowing());
    }

    @Test
    public void resultScreenGoesBackToScanning() throws Exception {
        ScanResultActivity result = confirmed("30001");
        result.findViewById(R.id.sr_scan).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The scan button moves main back to page 2 and finishes the confirm screen.
        assertEquals(2, page());
        assertTrue(ScanConfirmActivity.INSTANCE.isFinishing());

        // A result screen opened directly still closes on back.
        ScanResultActivity other = start(ScanResultActivity.class);
        other.findViewById(R.id.sr_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void recordsListShowsUsedRecordsAndTheirDetail() throws Exception {
        main = login("shop1");
        tab(R.id.main_rl3);
        // shop1 has one used record.
        await(() -> recordCount() == 1);
        View row = records().getView(0, null, null);
        assertEquals("满100减20元", rowText(row, R.id.record_name));
        assertEquals("10000", rowText(row, R.id.record_serial));
        assertEquals("13900000000", rowText(row, R.id.record_user));
        assertEquals("20", rowText(row, R.id.record_discount));

        List<?>[] fetched = new List<?>[1];
        // Calls the control directly with arguments 1 and "10". The callback stores the parsed
        // list so the test can compare it with the row.
        new CouponsListControl(main).getRecordList(MyApplication.user.token, 1, "10", list -> fetched[0] = list);
        await(() -> fetched[0] != null);
        assertEquals("10000", ((UsedTicketItem) fetched[0].get(0)).serial);

        row.performClick();
        RecordDetailActivity detail = follow(RecordDetailActivity.class);
        await(() -> text(detail, R.id.rd_title).length() > 0);
        assertEquals("满100减20元", text(detail, R.id.rd_title));
        assertEquals("10000", text(detail, R.id.rd_serial));
        assertEquals("13900000000", text(detail, R.id.rd_account));
        // The expected time uses the same pattern and default time zone as the app.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1760000000000L)), text(detail, R.id.rd_time));
        assertEquals("20", text(detail, R.id.rd_discount));
        assertEquals("100", text(detail, R.id.rd_amount));
        assertEquals("每人限购1张\n每月限购2张", text(detail, R.id.rd_limit));
        assertEquals("星河家居旗舰店", text(detail, R.id.rd_shop));
        assertEquals("北京市朝阳区建国路88号", text(detail, R.id.rd_address));
        assertEquals("每单限用一张，不与其他优惠同享", text(detail, R.id.rd_rule));
        assertTrue(detail.findViewById(R.id.rd_amount).isShown());

        // Changing coupon 0 to type 4 and reopening the detail fetches it again. This time the
        // discount shows and the amount is hidden.
        stub.data.getAsJsonArray("coupons").get(0).getAsJsonObject().addProperty("type", "4");
        row.performClick();
        RecordDetailActivity rate = follow(RecordDetailActivity.class);
        await(() -> text(rate, R.id.rd_title).length() > 0);
        assertTrue(rate.findViewById(R.id.rd_discount).isShown());
        assertFalse(rate.findViewById(R.id.rd_amount).isShown());
    }

    @Test
    public void emptyRecordsShowTheHint() throws Exception {
        // shop3 has no records, so the hint shows and the list is empty.
        main = login("shop3");
        tab(R.id.main_rl3);
        // record_text exists only once the records page is inflated, hence the null check.
        await(() -> main.findViewById(R.id.record_text) != null
                && main.findViewById(R.id.record_text).getVisibility() == View.VISIBLE);
        assertEquals(0, records().getCount());
    }

    @Test
    public void settingsSendFeedbackCheckForUpdateAndLogOut() throws Exception {
        main = login("shop1");
        // The settings button gets its listener only after the main screen has loaded, so the
        // click waits for it.
        await(() -> main.findViewById(R.id.main_settings).hasOnClickListeners());
        main.findViewById(R.id.main_settings).performClick();
        SettingActivity settings = follow(SettingActivity.class);
        type(settings, R.id.setting_feedback, "扫码有点慢");
        settings.findViewById(R.id.setting_submit).performClick();
        assertEquals("提交成功", alert());
        // The stub keeps submitted feedback, so the stored content can be checked.
        assertEquals("扫码有点慢", stub.data.getAsJsonArray("feedback").get(0).getAsJsonObject().get("content").getAsString());

        // With version_in raised to 2, the update check shows a MiddleDialog.
        stub.data.getAsJsonObject("version").addProperty("version_in", 2);
        settings.findViewById(R.id.setting_update).performClick();
        await(() -> dialog() instanceof MiddleDialog && dialog().isShowing());

        settings.findViewById(R.id.setting_logout).performClick();
        follow(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logout removed the stored login key.
        assertFalse(MyApplication.sf.contains("login_user"));
        // After a restart with version_in back at 1, the start screen leads to login, so the
        // cleared login is what the restarted app reads.
        restart();
        stub.data.getAsJsonObject("version").addProperty("version_in", 1);
        start(AppStartActivity.class);
        follow(LoginActivity.class);
    }
}
