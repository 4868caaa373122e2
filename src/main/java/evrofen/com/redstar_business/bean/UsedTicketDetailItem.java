/*
 * Full record of one redeemed coupon, adding to the summary parsed by UsedTicketItem the coupon's
 * validity dates, per-user, per-day and per-month limits, rule text and the shops where it can be
 * used. The superclass constructor parses the shared fields first, then this one reads the same
 * coupon object again. getLimit formats the limits the same way CouponsBean does.
 */
package evrofen.com.redstar_business.bean;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsedTicketDetailItem extends UsedTicketItem {

    /* 商户自定义名称 */
    public String shop;

    /* 有效期——开始 */
    public Date start;

    /* 有效期——结束 */
    public Date end;

    /* 使用限制 */
    public int limit_user;
    public int limit_day;
    public int limit_month;
    public String rule;

    /* 可使用商户 */
    public AddressBean main;
    public AddressBean[] more;

    public UsedTicketDetailItem(JSONObject jrecord) {
        super(jrecord);
        try {
            JSONObject jticket = jrecord.getJSONObject("coupon");
            // shop holds the coupon title, the same value the superclass stores in title.
            shop = jticket.getString("title");
            // The dates are epoch seconds, multiplied by 1000 for Date; for example 86400 becomes
            // 86400000 ms, one day after the epoch.
            start = new Date(jticket.getLong("start_date") * 1000);
            end = new Date(jticket.getLong("end_date") * 1000);
            limit_user = jticket.getInt("limit_user");
            limit_day = jticket.getInt("limit_day");
            limit_month = jticket.getInt("limit_month");
            rule = jticket.getString("note");
            // main is created before main_shop is read, so a missing main_shop leaves it non-null
            // with null fields.
            main = new AddressBean();
            JSONObject jmain = jticket.getJSONObject("main_shop");
            main.name = jmain.getString("name");
            main.address = jmain.getString("address");
            main.lat = jmain.getString("lat");
            main.lng = jmain.getString("lng");
            JSONArray jmore = jticket.getJSONArray("more_shop");
            // Each entry becomes an AddressBean; a failure part way through leaves the later slots
            // null.
            more = new AddressBean[jmore.length()];
            for( int i = 0; i < jmore.length(); i++ ) {
                more[i] = new AddressBean();
                JSONObject jshop = jmore.getJSONObject(i);
                more[i].name = jshop.getString("name");
                more[i].address = jshop.getString("address");
                more[i].lat = jshop.getString("lat");
                more[i].lng = jshop.getString("lng");
            }
        } catch( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Example: limit_user 1 with the other two 0 gives the single per-user line; as in
     * CouponsBean, at least one positive limit is needed before substring runs.
     */
    public String getLimit() {
        String s;
        if( limit_user == 0 && limit_day == 0 && limit_month == 0 ) {
            s = "不限";
        } else {
            String l = "";
            if( limit_user > 0 ) l += "每人限购" + limit_user + "张\n";
            if( limit_day > 0 ) l += "每日限购" + limit_day + "张\n";
            if( limit_month > 0 ) l += "每月限购" + limit_month + "张\n";
            s = l.substring(0, l.length() - 1);
        }
        return s;
    }

    public static class SimpleShop {

        /* 商户名称 */
        public String name;

        /* 商户地址 */
        public String address;

        /* 商户地址（经纬度） */
        public String lat;
        public String lng;

    }

}
