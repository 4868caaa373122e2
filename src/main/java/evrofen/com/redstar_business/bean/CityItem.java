/*
 * City id and name read from JSON; a missing key logs a warning and leaves that field and any
 * later one null.
 */
package evrofen.com.redstar_business.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CityItem {

    /* 城市ID */
    public String id;

    /* 城市名称 */
    public String name;

    public CityItem(JSONObject jcity) {
        try {
            id = jcity.getString("id");
            name = jcity.getString("name");
        } catch( JSONException e ) {
            e.printStackTrace();
            Log.w("Parse JSON", "INVALID JSON Object!");
        }
    }

}
