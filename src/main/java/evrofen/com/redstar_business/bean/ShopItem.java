/*
 * Shop record parsed from JSON, including its nested city and mall. Keys are read in order; the
 * first missing or mistyped key logs a warning and leaves that field and every later one null.
 */
package evrofen.com.redstar_business.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItem {

    /* 商户ID */
    public String id;

    /* 商户名称 */
    public String name;

    /* 供应商 */
    public String supplier;

    /* 商户类型 */
    public String type;

    /* 商户编号 */
    public String number;

    /* 商户地址 */
    public String address;

    /* 商户所在城市 */
    public CityItem city;

    /* 商户商场 */
    public MallItem mall;

    public ShopItem(JSONObject jshop) {
        try {
            id = jshop.getString("id");
            name = jshop.getString("name");
            supplier = jshop.getString("supplier");
            type = jshop.getString("type");
            number = jshop.getString("number");
            address = jshop.getString("address");
            // A nested object that lacks its own keys still yields a CityItem or MallItem with
            // null fields, because those constructors catch their errors.
            city = new CityItem(jshop.getJSONObject("city"));
            mall = new MallItem(jshop.getJSONObject("mall"));
        } catch( JSONException e ) {
            e.printStackTrace();
            Log.w("Parse JSON", "INVALID JSON Object!");
        }
    }
}
