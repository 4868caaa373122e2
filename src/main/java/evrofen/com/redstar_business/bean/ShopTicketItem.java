/*
 * Shop-side coupon parsed from one JSON object, together with its main shop and any further shops
 * where it can be used. Limits, counts and prices stay strings, while the start and end dates are
 * parsed from year.month.day text into Date values.
 */
package evrofen.com.redstar_business.bean;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopTicketItem {

    /* 券ID */
    public String id;

    /* 优惠券标题 */
    public String title;

    /* 每人上限 */
    public String limit_user;

    /* 每日上限 */
    public String limit_day;

    /* 每月上限 */
    public String limit_month;

    /* 优惠券开始时间 */
    public Date start;

    /* 优惠券结束时间 */
    public Date end;

    /* 库存 */
    public String amount;

    /* 剩余 */
    public String remain;

    /* 积分 */
    public String point;

    /* 兑换原价 */
    public String price;

    /* 兑换类型 */
    public String type;

    /* 兑换范围 */
    public String scope;

    /* 兑换限制 */
    public String limit;

    /* 折扣率 */
    public String discount;

    /* 所属商户（主） */
    public ShopItem shop;

    /* 所属商户群 */
    public ShopItem[] more;

    @SuppressLint("SimpleDateFormat")
    public ShopTicketItem(JSONObject jo) {
        try {
            id = jo.getString("id");
            title = jo.getString("title");
            limit_user = jo.getString("limit_user");
            limit_day = jo.getString("limit_day");
            limit_month = jo.getString("limit_month");
            // The pattern uses dots as separators; text in another layout throws ParseException,
            // which is caught along with JSON errors and leaves this field and every later one
            // null.
            start = new SimpleDateFormat("yyyy.MM.dd").parse(jo.getString("start_date"));
            end = new SimpleDateFormat("yyyy.MM.dd").parse(jo.getString("end_date"));
            amount = jo.getString("amount");
            // The field names differ from the keys here: remain reads remaind, and scope below
            // reads type_limit.
            remain = jo.getString("remaind");
            point = jo.getString("point");
            price = jo.getString("price");
            type = jo.getString("type");
            scope = jo.getString("type_limit");
            limit = jo.getString("use_limit");
            discount = jo.getString("discount");
            shop = new ShopItem(jo.getJSONObject("main_shop"));
            // more gets one slot per entry, so an empty more_shop gives a zero-length array; an
            // entry that is not an object stops the loop and leaves the remaining slots null.
            JSONArray jmore = jo.getJSONArray("more_shop");
            more = new ShopItem[jmore.length()];
            for( int i = 0; i < jmore.length(); i++ ) {
                more[i] = new ShopItem(jmore.getJSONObject(i));
            }
        } catch( JSONException | ParseException e ) {
            e.printStackTrace();
        }
    }
}
