/*
 * Summary of one redemption record, read from three nested objects: coupon for the title and
 * terms, user_coupon for the serial code, and user for the redeeming mobile number.
 */
package evrofen.com.redstar_business.bean;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UsedTicketItem {

    /* 兑换记录ID */
    public String id;

    /* 运营方优惠券标题 */
    public String title;

    /* 兑换类型 */
    public String type;

    /* 兑换范围 */
    public String scope;

    /* 兑换限制 */
    public String amount;

    /* 折扣率 */
    public String discount;

    /* 兑换所需积分 */
    public String price_m;

    /* 兑换时间 */
    public Date created;
    public String serial;

    /* 兑换用户 */
    public String user;

    public UsedTicketItem(JSONObject jrecord) {
        try {
            // All three nested objects are fetched before any field is set, so if one is missing
            // every field, id included, stays null.
            JSONObject jticket = jrecord.getJSONObject("coupon");
            JSONObject jserial = jrecord.getJSONObject("user_coupon");
            JSONObject juser = jrecord.getJSONObject("user");
            id = jrecord.getString("id");
            title = jticket.getString("title");
            type = jticket.getString("type");
            scope = jticket.getString("use_range");
            amount = jticket.getString("use_limit");
            discount = jticket.getString("discount");
            price_m = jticket.getString("point");
            // created is in seconds; 1500 becomes 1500000 ms.
            created = new Date(jrecord.getLong("created") * 1000);
            serial = jserial.getString("code");
            user = juser.getString("mobile");
        } catch( JSONException e ) {
            e.printStackTrace();
        }
    }

}
