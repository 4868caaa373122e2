/*
 * Logged-in user with their shop, built from a JSON object and stored in shared preferences as
 * JSON. saveUser writes the public fields with Gson under login_user, and loadUser reads that
 * string back through the JSONObject constructor, which works because Gson emits the same field
 * names the constructors read.
 */
package evrofen.com.redstar_business.bean;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessUser {

    /* 用户ID */
    public String id;

    /* 用户角色 */
    public String role;

    /* 手机号 */
    public String mobile;

    /* token */
    public String token;

    /* 用户所属商户 */
    public ShopItem shop;

    public BusinessUser() {}

    /**
     * Keys are read in order, so a missing key stops parsing there: earlier fields keep their
     * values, later ones stay null, and only a warning is logged.
     */
    public BusinessUser(JSONObject juser) {
        try {
            id = juser.getString("id");
            role = juser.getString("role");
            mobile = juser.getString("mobile");
            token = juser.getString("token");
            shop = new ShopItem(juser.getJSONObject("shop"));
        } catch( JSONException e ) {
            e.printStackTrace();
            Log.w("Parse JSON", "INVALID JSON Object!");
        }
    }

    /**
     * 保存用户信息方法
     * @param sp SharedPreferences实例
     */
    public void saveUser(final SharedPreferences sp) {
        Gson gson = new Gson();
        final String juser = gson.toJson(this);
        Log.i("Gson Test", "saved user " + id);
        sp.edit().putString("login_user", juser).commit();
    }

    /**
     * 取出用户信息方法
     * @param sp SharedPreferences实例
     * @return 取出的用户信息
     */
    public static BusinessUser loadUser(final SharedPreferences sp) {
        BusinessUser user = null;
        String saved = sp.getString("login_user", null);
        // No saved string gives null; text that is not a JSON object also gives null because user
        // is never assigned.
        if( saved == null ) return null;
        try {
            user = new BusinessUser(new JSONObject(saved));
        } catch( JSONException e ) {
            e.printStackTrace();
        }
        return user;
    }

}
