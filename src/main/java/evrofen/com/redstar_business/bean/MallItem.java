/*
 * Mall id and name read from JSON; a missing key logs a warning and leaves that field and any
 * later one null.
 */
package evrofen.com.redstar_business.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MallItem {

    /* 商场ID */
    public String id;

    /* 商场名称 */
    public String name;

    public MallItem(JSONObject jmall) {
        try {
            id = jmall.getString("id");
            name = jmall.getString("name");
        } catch( JSONException e ) {
            e.printStackTrace();
            Log.w("Parse JSON", "INVALID JSON Object!");
        }
    }

}
