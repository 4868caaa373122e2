/*
 * Shows the details of one coupon. onCreate binds the views and click handlers, then asks
 * CouponsListControl for the coupon whose id came in the launching Intent under "id", passing the
 * user's token. The callback stores the coupon and its address list in fields, and setContent
 * fills the screen from them. The click handlers read those same fields when tapped, so before the
 * callback they see the empty default coupon and list. Shop and address open MapActivity with the
 * main shop's coordinates, more passes the address list to DiscountMore, and share sends the
 * coupon title as plain text to a chosen app.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.bean.AddressBean;
import evrofen.com.redstar_business.bean.CouponsBean;
import evrofen.com.redstar_business.control.CouponsListControl;
import evrofen.com.redstar_business.util.ShareUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 优惠券详细界面的Activity
 */
public class TicketDetailActivity extends Activity {
    private View main;
    private View back;
    private TextView title;
    private TextView measure;
    private View measure_a;
    private View measure_r;
    private View bound;
    private View share;
    private TextView amount;
    private TextView discount;
    private TextView from;
    private TextView to;
    private TextView scope;
    private TextView cost;
    private TextView receive;
    private TextView use;
    private TextView limit;
    private TextView shop;
    private TextView address;
    private TextView rule;
    private View more;
    private RelativeLayout rl;

    /**
     * Starts as an empty bean so click handlers have a non-null coupon before the request result
     * replaces it.
     */
    private CouponsBean item = new CouponsBean();
    private List<AddressBean> list = new ArrayList<>();
    /**
     * Pattern for the validity dates: year, month and day joined by dots, with month and day
     * padded to two digits.
     */
    private DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketdetail);

        // Views must be found before setListeners attaches handlers to them, and both must happen
        // before the request so the callback has views to fill.
        setViews();
        setListeners();

        new CouponsListControl(this).getcoupons(MyApplication.user.token, getIntent().getStringExtra("id"),
                new CouponsListControl.CouponsCallBack() {
                    @Override
                    public void getcoupons(CouponsBean bean, List<AddressBean> list) {
                        item = bean;
                        // Qualified with the outer class because the callback's list parameter
                        // shadows the field.
                        TicketDetailActivity.this.list = list;
                        setContent();
                    }
                });
    }

    /**
     * 设置界面上的view
     */
    private void setViews() {
        back = findViewById(R.id.td_back);

        title = (TextView) findViewById(R.id.td_title);
        measure = (TextView) findViewById(R.id.td_measure);
        measure_a = findViewById(R.id.td_measure_a);
        measure_r = findViewById(R.id.td_measure_r);
        bound = findViewById(R.id.td_bound);
        share = findViewById(R.id.td_share);

        main = findViewById(R.id.td_main);

        amount = (TextView) findViewById(R.id.td_amount);
        amount.setTypeface(MyApplication.font);

        discount = (TextView) findViewById(R.id.td_discount);
        discount.setTypeface(MyApplication.font);

        from = (TextView) findViewById(R.id.td_from);
        to = (TextView) findViewById(R.id.td_to);
        scope = (TextView) findViewById(R.id.td_scope);
        cost = (TextView) findViewById(R.id.td_cost);
        receive = (TextView) findViewById(R.id.td_receive);
        use = (TextView) findViewById(R.id.td_use);
        limit = (TextView) findViewById(R.id.td_limit);
        shop = (TextView) findViewById(R.id.td_shop);
        address = (TextView) findViewById(R.id.td_address);
        rule = (TextView) findViewById(R.id.td_rule);

        // more and rl are found by the same id, so both refer to one view, and setContent enables
        // it and shows or hides it through both fields.
        more = findViewById(R.id.ticket_detail_more);
        rl = (RelativeLayout) findViewById(R.id.ticket_detail_more);
    }

    /**
     * 设置动态内容
     */
    private void setContent() {
        // Each type code picks which unit views show and how the discount string becomes text. A
        // type outside 1 to 4 leaves those views as laid out, and only the shared fields below are
        // set.
        if (item.type.equals("1")) {
            measure.setVisibility(View.VISIBLE);
            measure_a.setVisibility(View.VISIBLE);
            measure_r.setVisibility(View.GONE);
            bound.setVisibility(View.VISIBLE);
            amount.setText(item.use_limit);
            // Keeps only the text before the first dot, e.g. "20.00" becomes "20"; a value without
            // a dot is shown unchanged.
            if (item.discount.contains(".")) {
                int d = item.discount.indexOf(".");
                discount.setText(item.discount.substring(0, d));
            } else {
                discount.setText(item.discount);
            }
        } else if (item.type.equals("2")) {
            measure.setVisibility(View.GONE);
            measure_a.setVisibility(View.GONE);
            measure_r.setVisibility(View.VISIBLE);
            bound.setVisibility(View.VISIBLE);
            amount.setText(item.use_limit);
            String dis = item.discount;
            // Rewrites a digit string with one decimal place: "80" ends in 0 and becomes "8", "85"
            // becomes "8.5", and a single digit "5" becomes "0.5". Only the first character stays
            // before the dot, so "850" also ends in 0 and becomes "8".
            if (dis.endsWith("0")) {
                dis = dis.substring(0, 1);
            } else {
                if (dis.length() <= 1) {
                    dis = "0." + dis;
                } else {
                    dis = dis.substring(0, 1) + "." + dis.substring(1);
                }
            }
            discount.setText(dis);
        } else if (item.type.equals("3")) {
            measure.setVisibility(View.GONE);
            measure_a.setVisibility(View.VISIBLE);
            measure_r.setVisibility(View.GONE);
            // INVISIBLE hides bound but keeps its space in the layout, unlike the GONE used for
            // the unit views.
            bound.setVisibility(View.INVISIBLE);
            // Cleared because this type shows no threshold amount.
            amount.setText("");
            if (item.discount.contains(".")) {
                int d = item.discount.indexOf(".");
                discount.setText(item.discount.substring(0, d));
            } else {
                discount.setText(item.discount);
            }
        } else if (item.type.equals("4")) {
            measure.setVisibility(View.GONE);
            measure_a.setVisibility(View.GONE);
            measure_r.setVisibility(View.VISIBLE);
            bound.setVisibility(View.INVISIBLE);
            amount.setText("");
            String dis = item.discount;
            if (dis.endsWith("0")) {
                dis = dis.substring(0, 1);
            } else {
                if (dis.length() <= 1) {
                    dis = "0." + dis;
                } else {
                    dis = dis.substring(0, 1) + "." + dis.substring(1);
                }
            }
            discount.setText(dis);
        }
        title.setText(item.title);
        // Start and end are treated as seconds. Multiplying by 1000L turns them into the
        // milliseconds Date takes and does the product in long arithmetic.
        from.setText(format.format(new Date(item.start_date * 1000L)));
        to.setText(format.format(new Date(item.end_date * 1000L)));
        scope.setText(" " + item.use_range + " ");
        cost.setText(item.point);
        // The received count is total minus remaining, e.g. amount 100 and remaind 40 show 60/100.
        receive.setText("已领取：" + (item.amount - item.remaind) + "/" + item.amount);
        use.setText("已使用：" + item.used);
        limit.setText(item.getLimit());
        // Shop name and address keep their layout text when the coupon has no main shop.
        if (item.main_shop != null) {
            shop.setText(item.main_shop.name);
            address.setText(item.main_shop.address);
        }
        rule.setText(item.note);

        // A null list is treated like an empty one. With no addresses, the more row is disabled
        // and removed from the layout.
        if (list == null || list.size() == 0) {
            more.setEnabled(false);
            rl.setVisibility(View.GONE);
        } else {
            more.setEnabled(true);
            rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置各个view的点击事件
     */
    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ShareUtil.share is called first, and only then are the three buttons read from
                // ShareUtil's static fields, so the listeners go onto whatever those fields hold
                // after it returns.
                ShareUtil.share(TicketDetailActivity.this, main);
                shareTo(ShareUtil.wechat, "com.tencent.mm");
                shareTo(ShareUtil.weibo, "com.sina.weibo");
                shareTo(ShareUtil.tqq, "com.tencent.WBlog");
            }
        });
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketDetailActivity.this, MapActivity.class);
                // Before the coupon loads, or when it has no main shop, the map opens without lat
                // and lng extras.
                if (null != item && null != item.main_shop) {
                    intent.putExtra("lat", item.main_shop.lat);
                    intent.putExtra("lng", item.main_shop.lng);
                }
                startActivity(intent);
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketDetailActivity.this, DiscountMore.class);
                // The list is cast to Serializable for the extra, so the runtime list object must
                // implement Serializable or the cast throws.
                intent.putExtra("list", (Serializable) list);
                startActivity(intent);
            }
        });
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketDetailActivity.this, MapActivity.class);
                if (null != item && null != item.main_shop) {
                    intent.putExtra("lat", item.main_shop.lat);
                    intent.putExtra("lng", item.main_shop.lng);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 分享按钮:把券标题发给对应的应用并关闭分享界面
     */
    private void shareTo(View button, final String pkg) {
        // Each call replaces the button's earlier listener, so pressing share again rebinds the
        // same buttons. setPackage limits the send Intent to that one app, and startActivity
        // throws ActivityNotFoundException if no activity in it handles the Intent.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, item.title);
                intent.setPackage(pkg);
                startActivity(intent);
                ShareUtil.popupWindow.dismiss();
            }
        });
    }

}
