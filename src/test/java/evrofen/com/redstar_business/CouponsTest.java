/*
 * Covers the coupon screens end to end against the stub. It checks the main list and its
 * formatting by coupon type, the empty hint and pull-to-refresh, the coupon detail screen and the
 * share popup. It also covers opening a shop in a map app through MapActivity and the more-shops
 * list reached from both detail screens. Tests edit stub.data in place to create the cases they
 * need. detail logs in as shop1 only when no user is set.
 */
package evrofen.com.redstar_business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiStub;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import evrofen.com.redstar_business.activity.DiscountMore;
import evrofen.com.redstar_business.activity.MainActivity;
import evrofen.com.redstar_business.activity.MapActivity;
import evrofen.com.redstar_business.activity.RecordDetailActivity;
import evrofen.com.redstar_business.activity.TicketDetailActivity;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.util.ShareUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-11: coupon list, coupon detail, share, shop on the map, more shops. */
public class CouponsTest extends AppTestBase {

    /**
     * The pull-to-refresh view wraps its ListView adapter in a HeaderViewListAdapter, and
     * unwrapping yields the app's own adapter. Null means the list has not been filled yet.
     */
    private static Adapter coupons(Activity main) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.main_list)).getRefreshableView();
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private Adapter awaitCoupons(MainActivity main) throws InterruptedException {
        await(() -> coupons(main) != null);
        return coupons(main);
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(View list) {
        // All events share one timestamp. The finger goes down at y 10 and moves in growing steps
        // to y 900 before lifting, a drag from the top long enough for the later awaits to see a
        // refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y : new int[]{30, 50, 70, 200, 500, 900}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    private TicketDetailActivity detail(String id) throws InterruptedException {
        // Logs in only once per test; later detail calls reuse the current user.
        if (MyApplication.user == null) login("shop1");
        TicketDetailActivity detail = start(TicketDetailActivity.class, new Intent().putExtra("id", id));
        // An empty title means the detail request has not answered yet.
        await(() -> text(detail, R.id.td_title).length() > 0);
        return detail;
    }

    @Test
    public void listShowsTheShopAndItsCouponsFormattedByType() throws Exception {
        MainActivity main = login("shop1");
        Adapter adapter = awaitCoupons(main);
        assertEquals("星河家居旗舰店", text(main, R.id.main_shopname));
        assertEquals("北京市朝阳区建国路88号", text(main, R.id.main_address));
        // shop1 has four coupons, and the empty hint stays hidden.
        assertEquals(4, adapter.getCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_text).getVisibility());

        // Row 0 is an amount-off coupon: measure 减 with 20 off a minimum of 100, 2 of 100
        // received, and cost 免费.
        View amount = adapter.getView(0, null, null);
        assertEquals("满100减20元", rowText(amount, R.id.ticket_name));
        assertEquals("减", rowText(amount, R.id.ticket_measure));
        assertEquals("20", rowText(amount, R.id.ticket_discount));
        assertEquals("100", rowText(amount, R.id.ticket_amount));
        assertEquals("2/100", rowText(amount, R.id.ticket_receive));
        assertEquals("免费", rowText(amount, R.id.ticket_cost));
        // Row 1 is a rate coupon: measure 享 with 8.5, the rate unit view visible and the amount
        // unit view gone.
        View rate = adapter.getView(1, null, null);
        assertEquals("享", rowText(rate, R.id.ticket_measure));
        assertEquals("8.5", rowText(rate, R.id.ticket_discount));
        assertEquals(View.VISIBLE, rate.findViewById(R.id.ticket_measure_r).getVisibility());
        assertEquals(View.GONE, rate.findViewById(R.id.ticket_measure_a).getVisibility());

        // A tapped row opens the detail with that coupon's id as a string extra.
        adapter.getView(0, null, null).performClick();
        assertEquals("1", follow(TicketDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void emptyShopShowsTheHintAndPullingDownReloads() throws Exception {
        // shop3 starts with no coupons, so the hint is visible.
        MainActivity main = login("shop3");
        awaitCoupons(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_text).getVisibility());

        // deepCopy leaves coupon 0 untouched. The copy gets id 9 and shop 3, so shop3 gains
        // exactly one coupon for the pull-down reload to fetch.
        JsonObject added = stub.data.getAsJsonArray("coupons").get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", "9");
        added.addProperty("shop", "3");
        stub.data.getAsJsonArray("coupons").add(added);
        pullDown(main.findViewById(R.id.main_list));
        await(() -> coupons(main).getCount() == 1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_text).getVisibility());

        PullToRefreshListView list = main.findViewById(R.id.main_list);
        // After the stub is replaced by a new instance, the next refresh shows the 获取数据失败 toast.
        // The await checks that both the refresh spinner and the loading dialog end.
        stub.stop();
        stub = new ApiStub(ApiStub.DATA, 0);
        stub.proxyApp();
        pullDown(list);
        await(() -> !list.isRefreshing() && !dialog().isShowing());
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        // With the stub stopped, the refresh must still end and the loading dialog close; no toast
        // is checked here.
        stub.stop();
        pullDown(list);
        await(() -> !list.isRefreshing() && !dialog().isShowing());
    }

    @Test
    public void detailShowsTheCouponAndMoreOnlyWithMoreShops() throws Exception {
        TicketDetailActivity detail = detail("1");
        assertEquals("满100减20元", text(detail, R.id.td_title));
        // The expected date uses the same pattern and the test's default time zone, so the check
        // holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date(1735689600000L)), text(detail, R.id.td_from));
        assertEquals("20", text(detail, R.id.td_discount));
        assertEquals("100", text(detail, R.id.td_amount));
        assertEquals("已领取：2/100", text(detail, R.id.td_receive));
        assertEquals("已使用：1", text(detail, R.id.td_use));
        assertEquals("每人限购1张\n每月限购2张", text(detail, R.id.td_limit));
        assertEquals("星河家居旗舰店", text(detail, R.id.td_shop));
        assertEquals("北京市朝阳区建国路88号", text(detail, R.id.td_address));
        assertEquals("每单限用一张，不与其他优惠同享", text(detail, R.id.td_rule));
        // Coupon 1 is offered by more than one shop, so the more button shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ticket_detail_more).getVisibility());

        // Moving coupon 2 to shop 99 leaves it with one shop. The more button is gone and the shop
        // field stays empty.
        stub.data.getAsJsonArray("coupons").get(1).getAsJsonObject().addProperty("shop", "99");
        TicketDetailActivity single = detail("2");
        assertEquals("8.5", text(single, R.id.td_discount));
        assertEquals(View.GONE, single.findViewById(R.id.ticket_detail_more).getVisibility());
        assertEquals("", text(single, R.id.td_shop));

        // An unknown coupon id ends with the loading dialog closed and the 请求失败 toast.
        start(TicketDetailActivity.class, new Intent().putExtra("id", "99"));
        await(() -> !dialog().isShowing());
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharePanelSendsTheCouponAndATapOutsideClosesIt() throws Exception {
        TicketDetailActivity detail = detail("1");
        detail.findViewById(R.id.td_share).performClick();
        assertTrue(ShareUtil.popupWindow.isShowing());
        // ShareUtil keeps its popup and share button in static fields, which is how the test
        // reaches them.
        ShareUtil.wechat.performClick();
        Intent sent = nextStarted();
        // The send intent targets one package and carries the coupon title as text, and the popup
        // closes after sending.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("满100减20元", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(ShareUtil.popupWindow.isShowing());

        detail.findViewById(R.id.td_share).performClick();
        // Tapping the popup's content view closes it. Idling 500 ms lets the posted close run.
        ShareUtil.popupWindow.getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(ShareUtil.popupWindow.isShowing());
    }

    @Test
    public void shopAndAddressOpenTheMap() throws Exception {
        // The address opens MapActivity, which launches the geo view intent and finishes. The
        // second nextStarted picks up that view intent.
        detail("1").findViewById(R.id.td_address).performClick();
        MapActivity map = follow(MapActivity.class);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("geo:39.9087,116.4605?q=39.9087,116.4605", view.getDataString());
        assertTrue(map.isFinishing());

        // The record detail's shop field also opens the map with the same latitude extra.
        RecordDetailActivity record = start(RecordDetailActivity.class, new Intent().putExtra("id", "1"));
        await(() -> text(record, R.id.rd_shop).length() > 0);
        record.findViewById(R.id.rd_shop).performClick();
        assertEquals("39.9087", follow(MapActivity.class).getIntent().getStringExtra("lat"));
    }

    /** The intent as it crosses to another process. */
    private static Intent parcelled(Intent intent) {
        // Writing to and reading back from a Parcel makes the extras serialized copies, so
        // DiscountMore reads deserialized values rather than the sender's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Needed so the Serializable AddressBean values can be resolved when the extras are read.
        copy.setExtrasClassLoader(DiscountMore.class.getClassLoader());
        return copy;
    }

    private void assertMoreShops() throws InterruptedException {
        Intent intent = nextStarted();
        assertEquals(DiscountMore.class.getName(), intent.getComponent().getClassName());
        DiscountMore more = start(DiscountMore.class, parcelled(intent));
        Adapter shops = ((ListView) more.findViewById(R.id.dm_list)).getAdapter();
        // Only the one other shop is listed, with its name on the first line and address on the
        // second.
        assertEquals(1, shops.getCount());
        View row = shops.getView(0, null, null);
        assertEquals("星河家居西城店", rowText(row, android.R.id.text1));
        assertEquals("北京市西城区西单北大街120号", rowText(row, android.R.id.text2));
    }

    @Test
    public void moreListsTheOtherShopsFromBothDetailScreens() throws Exception {
        // Each detail screen sends its shop list its own way, and the same assertion covers both.
        detail("1").findViewById(R.id.ticket_detail_more).performClick();
        assertMoreShops();

        RecordDetailActivity record = start(RecordDetailActivity.class, new Intent().putExtra("id", "1"));
        await(() -> text(record, R.id.rd_title).length() > 0);
        record.findViewById(R.id.rd_more).performClick();
        assertMoreShops();
    }
}
