/*
 * Shows a coupon decoded from a code and lets the user confirm that it is used. onCreate reads the
 * serial and the raw verification JSON passed in the Intent. It fills the title, validity dates,
 * use limit, range and rule from the JSON's "data" object, and setType chooses the unit and the
 * discount format. Pressing confirm shows a loading dialog and sends the serial with the user
 * token to coupon/verification_confirm. The static ScanHandler, reaching the activity through
 * INSTANCE, then closes the dialog, refreshes the record list, and either opens ScanResultActivity
 * and finishes or shows the server's error message.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.fragment.RecordFragment;
import evrofen.com.redstar_business.util.DialogUtil;
import evrofen.com.redstar_business.util.HttpUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示解析出的ticket条码详情
 */
public class ScanConfirmActivity extends  Activity{
    private static HashMap<String, String> TYPES        //类型
            = new HashMap<String, String>();

    private String serial;
    // 控件
    private TextView amount;   //使用限额
    private TextView measure_a;
    private TextView measure_r;
    private TextView from;     //使用开始日期
    private TextView to;       //使用结束时间
    private TextView discount; //折扣数额
    private TextView shopname;
    private TextView scope;    //使用范围
    private View confirm;
    private View back;
    private TextView rule;
    private View bound;

    /**
     * Holds the parsed Intent JSON at first, then is replaced by its "data" object, which all the
     * fields are read from.
     */
    private JSONObject jcode;
    private Dialog dialog;
    /**
     * Public and static so ScanHandler and ScanResultActivity can reach or finish this screen.
     */
    public static ScanConfirmActivity INSTANCE;
    private ScanHandler handler = new ScanHandler();

    static {
        TYPES.put("1", " 全品类 ");
        TYPES.put("2", " 限制品类 ");
        TYPES.put("3", " 限特定产品 ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanconfirm);
        INSTANCE = this;
        dialog = DialogUtil.createLoadingDialog(this,"正在努力加载");
        back = findViewById(R.id.sc_back);
        rule = (TextView) findViewById(R.id.sc_rule);
        bound = findViewById(R.id.sc_bound);
        confirm = findViewById(R.id.sc_confirm);
        shopname = (TextView) findViewById(R.id.sc_shopname);
        discount = (TextView) findViewById(R.id.sc_discount);
        discount.setTypeface(MyApplication.font);
        measure_a = (TextView) findViewById(R.id.sc_measure_amount);
        measure_r = (TextView) findViewById(R.id.sc_measure_rate);
        amount = (TextView) findViewById(R.id.sc_amount);
        amount.setTypeface(MyApplication.font);
        from = (TextView) findViewById(R.id.sc_from);
        to = (TextView) findViewById(R.id.sc_to);
        scope = (TextView) findViewById(R.id.sc_scope);
        DateFormat format = new SimpleDateFormat("yyyy.MM.dd");    // 输出格式

        //intent
        Intent intent = getIntent();
        // A bad JSON string or a missing key stops filling at that field, and the fields before it
        // keep their values. The listeners below are attached either way, because they are set
        // after the try.
        try {
            // Read first so params() has the code even if parsing the JSON fails later.
            serial= intent.getStringExtra("serial");
            jcode  = new JSONObject(intent.getStringExtra("data"));
            jcode = jcode.getJSONObject("data");
            shopname.setText(jcode.getString("title"));
            // Dates come in seconds and are multiplied by 1000 for Date's milliseconds: 86400
            // becomes 86400000, one day after the epoch.
            from.setText(format.format(new Date(jcode.getLong("start_date") * 1000)));
            to.setText(format.format(new Date(jcode.getLong("end_date") * 1000)));
            amount.setText(jcode.getString("use_limit"));
            scope.setText(" " + jcode.getString("use_range") + " ");
            setType(jcode.getString("type"), jcode.getString("discount"));
            rule.setText(jcode.getString("note"));
        } catch(JSONException js) {
            js.printStackTrace();
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed again by ScanHandler when the reply arrives.
                dialog.show();
                HttpUtils.getResultToHandler(ScanConfirmActivity.this, "coupon", "verification_confirm", params(), handler, 0);
            }
        });
    }

    private List<NameValuePair> params(){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("code", serial));
        params.add(new BasicNameValuePair("token", MyApplication.user.token));
        return params;
    }

    /**
     * Types 1 and 3 show the discount as an amount with measure_a, and types 2 and 4 show it as a
     * rate with measure_r. bound is shown for types 1 and 2 and made INVISIBLE for 3 and 4. Any
     * other type leaves these views as the layout sets them.
     */
    private void setType(String type, String amount) {
        if (type.equals("1")) {
            measure_a.setVisibility(View.VISIBLE);
            measure_r.setVisibility(View.GONE);
            bound.setVisibility(View.VISIBLE);

            // Unlike RecordDetailActivity, the amount is shown exactly as received, decimals
            // included.
            discount.setText(amount);
        } else if (type.equals("2")) {
            measure_a.setVisibility(View.GONE);
            measure_r.setVisibility(View.VISIBLE);
            bound.setVisibility(View.VISIBLE);
            String dis = amount;
            // Same rule as RecordDetailActivity: "85" becomes "8.5", "80" becomes "8" and "5"
            // becomes "0.5".
            if (dis.length() > 1 && !dis.endsWith("0")) {
                dis = dis.substring(0, 1) + "." + dis.substring(1);
            } else if (!dis.endsWith("0")) {
                dis = "0." + dis;
            } else {
                dis = dis.substring(0, 1);
            }
            discount.setText(dis);
        } else if(type.equals("3")) {
            measure_a.setVisibility(View.VISIBLE);
            measure_r.setVisibility(View.GONE);
            bound.setVisibility(View.INVISIBLE);
            discount.setText(amount);
        }else if(type.equals("4")){
            measure_a.setVisibility(View.GONE);
            measure_r.setVisibility(View.VISIBLE);
            bound.setVisibility(View.INVISIBLE);
            String dis = amount;
            // Same rate conversion as type 2.
            if(dis.length() > 1 && !dis.endsWith("0")){
                dis = dis.substring(0, 1) + "." + dis.substring(1);
            }else if(!dis.endsWith("0")){
                dis = "0." + dis;
            }else{
                dis = dis.substring(0, 1);
            }
            discount.setText(dis);
        }
    }
    private static class ScanHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The dialog is closed and the record list refreshed before the status is
                    // checked, so both happen on success and on failure.
                    INSTANCE.dialog.dismiss();
                    RecordFragment.refreshList();   //刷新记录页面
                    JSONObject jo = (JSONObject) msg.obj;
                    try {
                        // Compared after lowercasing, so "OK" and "ok" both count as success.
                        if (jo.getString("status").toLowerCase().equals("ok")) {

                            Intent intent = new Intent(
                                    INSTANCE, ScanResultActivity.class);
                            INSTANCE.startActivity(intent);
                            // Finishing means back from the result screen does not return to an
                            // already confirmed coupon.
                            INSTANCE.finish();
                        } else {
                            // On failure this screen stays open, so the user can read the message
                            // and press confirm again.
                            DialogUtil.show(INSTANCE,
                                    jo.getJSONObject("error").getString("message"), true).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
