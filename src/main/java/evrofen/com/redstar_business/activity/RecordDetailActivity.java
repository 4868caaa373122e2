/*
 * Shows the details of one used coupon. onCreate binds the views, shows a loading dialog and
 * requests coupon/used_detail with the user token and the id passed in the Intent. The static
 * RecordDetailHandler gets the JSON reply on the main thread, builds a UsedTicketDetailItem from
 * its "data" object, stores it in item, calls setView to fill the screen and then closes the
 * dialog. The handler reaches the activity through the static INSTANCE set in onCreate. The click
 * listeners read item, so until the reply arrives the map opens without coordinates and the "more"
 * button does nothing.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.bean.UsedTicketDetailItem;
import evrofen.com.redstar_business.util.DialogUtil;
import evrofen.com.redstar_business.util.HttpUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *  显示已使用券的详细情况
 */
public class RecordDetailActivity extends Activity{
    //控件
    private View back;          //返回按钮
    private View more;          //更多三个点
    private TextView shop;      //店家名称
    private LinearLayout rl;
    private TextView address;   //地址
    private TextView title;     //顶部文字
    private TextView amount;    //使用金额
    private TextView limit;     //使用上限
    /**
     * Hidden for every coupon type handled in setView; measure_a or measure_r shows the unit
     * instead.
     */
    private TextView measure;
    private TextView measure_a; //单位(元)
    private TextView measure_r; //单位(折)
    private TextView discount;  //折扣力度
    private TextView from;      //开始时间
    private TextView to;        //结束时间
    private TextView scope;
    private TextView serial;
    private TextView account;
    private TextView time;
    private TextView rule;
    /**
     * Shown for types 1 and 2, and made INVISIBLE for types 3 and 4, which hides it but keeps its
     * space in the layout.
     */
    private View bound;
    /**
     * Day-level pattern for the validity period; timeFormat below adds the time of day for the
     * moment the coupon was used.
     */
    private DateFormat format = new SimpleDateFormat("yyyy.MM.dd");    // 输出格式
    private DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Dialog dialog;
    private String id;
    private UsedTicketDetailItem item;             //显示详情
    /**
     * Set in onCreate so the static handler can reach the most recently created instance of this
     * screen.
     */
    private static RecordDetailActivity INSTANCE;
    private RecordDetailHandler handler = new RecordDetailHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorddetail);
        INSTANCE = this;
        back = findViewById(R.id.rd_back);
        bound = findViewById(R.id.rd_bound);
        title = (TextView) findViewById(R.id.rd_title);
        amount = (TextView) findViewById(R.id.rd_amount);
        amount.setTypeface(MyApplication.font);
        measure = (TextView) findViewById(R.id.rd_measure);
        measure_a = (TextView) findViewById(R.id.rd_measure_amount);
        measure_r = (TextView) findViewById(R.id.rd_measure_rate);
        discount = (TextView) findViewById(R.id.rd_discount);
        discount.setTypeface(MyApplication.font);
        from = (TextView) findViewById(R.id.rd_from);
        to = (TextView) findViewById(R.id.rd_to);
        scope = (TextView) findViewById(R.id.rd_scope);
        serial = (TextView) findViewById(R.id.rd_serial);
        account = (TextView) findViewById(R.id.rd_account);
        time = (TextView) findViewById(R.id.rd_time);
        limit = (TextView) findViewById(R.id.rd_limit);
        shop = (TextView) findViewById(R.id.rd_shop);
        address = (TextView) findViewById(R.id.rd_address);
        rule = (TextView) findViewById(R.id.rd_rule);
        more = findViewById(R.id.rd_more);
        // rl is the same rd_more view as more, cast to LinearLayout, so the "more" listener
        // changes the visibility of the button it belongs to.
        rl = (LinearLayout) findViewById(R.id.rd_more);
        // Shown before the request starts and closed in the handler's finally block, whether the
        // reply parses or not.
        dialog = DialogUtil.createLoadingDialog(this,"正在努力加载");
        dialog.show();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();           //返回即销毁
            }
        });
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordDetailActivity.this,
                        MapActivity.class);
                // If the detail has not arrived yet, or it has no main shop record, the map opens
                // with no coordinates.
                if(item!=null && item.main!=null) {
                    intent.putExtra("lat", item.main.lat);
                    intent.putExtra("lng", item.main.lng);
                }
                startActivity(intent);
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item == null) return;        //详情还未返回
                // A non-empty list is passed whole to DiscountMore. An empty or missing list hides
                // the button and disables it, so later taps no longer reach this listener.
                if(item.more!=null && item.more.length!=0) {      //不为空
                    more.setEnabled(true);      //可以接受操作
                    rl.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(RecordDetailActivity.this,
                            DiscountMore.class);
                    intent.putExtra("list", item.more);
                    startActivity(intent);
                }else {
                    rl.setVisibility(View.GONE);
                    more.setEnabled(false);     //不接受操作
                }
            }
        });
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordDetailActivity.this,
                        MapActivity.class);
                if(item!=null && item.main!=null) {
                    intent.putExtra("lat", item.main.lat);
                    intent.putExtra("lng", item.main.lng);
                }
                startActivity(intent);
            }
        });
        // Must be read before params() is built on the next line, because params() reads this
        // field.
        id = getIntent().getStringExtra("id");
        // The reply comes back to handler with what 0, the only code the handler acts on.
        HttpUtils.getResultToHandler(this, "coupon", "used_detail", params(), handler, 0);
    }

    /**
     * Needs item to be set, so it is called only from the handler after parsing. It picks the unit
     * and the number format from item.type, then fills the fields shared by all types.
     */
    private void setView(){
        amount.setText(item.amount);
        if(item.type.equals("1")){  //类型1
            measure.setVisibility(View.GONE);
            measure_a.setVisibility(View.VISIBLE);
            measure_r.setVisibility(View.GONE);
            bound.setVisibility(View.VISIBLE);

            // Type 1 shows a money amount, so anything from the point on is cut off: "50.00"
            // becomes "50".
            if(item.discount.contains(".")){
                int d = item.discount.indexOf(".");
                discount.setText(item.discount.substring(0, d));
            }else{
                discount.setText(item.discount);
            }
        }else if(item.type.equals("2")){  //类型2

            measure.setVisibility(View.GONE);
            measure_a.setVisibility(View.GONE);
            measure_r.setVisibility(View.VISIBLE);
            bound.setVisibility(View.VISIBLE);
            String dis = item.discount;
            // The rate comes as digits with no point: "85" becomes "8.5", "80" becomes "8" and "5"
            // becomes "0.5".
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
        }else if(item.type.equals("3")){ //类型3

            measure.setVisibility(View.GONE);
            measure_a.setVisibility(View.VISIBLE);
            measure_r.setVisibility(View.GONE);
            // Type 3 formats its amount like type 1 and differs only in hiding bound.
            bound.setVisibility(View.INVISIBLE);
            if(item.discount.contains(".")){
                int d = item.discount.indexOf(".");
                discount.setText(item.discount.substring(0,d));
            }else{
                discount.setText(item.discount);
            }
        }else if(item.type.equals("4")){ //类型4
            measure.setVisibility(View.GONE);
            measure_a.setVisibility(View.GONE);
            measure_r.setVisibility(View.VISIBLE);
            bound.setVisibility(View.INVISIBLE);
            // Same rate conversion as type 2, with bound hidden as for type 3.
            String dis = item.discount;
            if(dis.endsWith("0")){
                dis = dis.substring(0, 1);
            }else{
                if(dis.length() <= 1){
                    dis = "0." + dis;
                }else{
                    dis = dis.substring(0, 1) + "." + dis.substring(1);
                }
            }
            discount.setText(dis);
        }

        // These fields are set for every type. If item.main is null, the NullPointerException is
        // caught in the handler and the fields after that point stay unset.
        title.setText(item.shop);
        from.setText(format.format(item.start));
        to.setText(format.format(item.end));
        scope.setText(" " + item.scope + " ");
        serial.setText(item.serial);
        account.setText(item.user);
        time.setText(timeFormat.format(item.created));
        limit.setText(item.getLimit());
        shop.setText(item.main.name);
        address.setText(item.main.address);
        rule.setText(item.rule);


    }

    private List<NameValuePair> params(){  //获取到Token和券的id
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", MyApplication.user.token));
        params.add(new BasicNameValuePair("id", id));
        return params;
    }

    /**
     *   将json解析进类[UsedTicketDetailItem]item中
     *   设置控件View值[setView()]
     */
    private static class RecordDetailHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Only what 0, the code passed in onCreate, is handled; any other message is ignored.
            if (msg.what == 0) {
                try {
                    JSONObject jo = (JSONObject) msg.obj;

                    // The detail sits under "data". A missing key throws, and the catch below logs
                    // it, leaving the screen unfilled.
                    JSONObject jrecord = jo.getJSONObject("data");
                    //msg->json->UTDI
                    INSTANCE.item =new UsedTicketDetailItem(jrecord);
                    INSTANCE.setView();
                } catch (Exception js) {
                    js.printStackTrace();
                } finally {
                    // Runs in finally so the loading dialog closes on success, on a parse error
                    // and on an error inside setView.
                    INSTANCE.dialog.dismiss();
                }
            }
        }
    }
}
