/*
 * Wraps three server calls: a page of coupons, a page of used-coupon records, and one coupon's
 * details. Each call builds token-based form parameters, shows a loading dialog and runs a
 * BaseAsyncTask whose response goes to one of the three parser methods. The request methods store
 * the caller's callback and the dialog in fields, and the parsers read those fields back, so a
 * parser works only after its request method has set them. The list parsers always answer their
 * callback, with null on failure.
 */
package evrofen.com.redstar_business.control;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import evrofen.com.redstar_business.bean.AddressBean;
import evrofen.com.redstar_business.bean.CouponsBean;
import evrofen.com.redstar_business.bean.CouponsListBean;
import evrofen.com.redstar_business.bean.UsedTicketItem;
import evrofen.com.redstar_business.util.BaseAsyncTask;
import evrofen.com.redstar_business.util.ContentUtil;
import evrofen.com.redstar_business.util.DialogUtil;
import evrofen.com.redstar_business.util.GlobalConsts;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsListControl {

    /**
     * Context used for the loading dialogs, the BaseAsyncTask and the failure toasts.
     */
    private Context context;
    private List<NameValuePair> params;
    private String uri;
    /**
     * Shared by getCouponsList and getRecordList; each call replaces it, so a parser answers
     * whichever list request set it last.
     */
    private CouponsListCallBack listCallBack;
    /**
     * Replaced by every request method; the parsers dismiss whichever dialog is stored here.
     */
    private Dialog dialog;
    private CouponsCallBack callBack;

    public CouponsListControl(Context context) {
        this.context = context;
    }

    public void getCouponsList(String token, int page, String limit, final CouponsListCallBack callBacks) {
        listCallBack = callBacks;
        uri = GlobalConsts.URL_COUPONS_LIST;
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        // The page number is sent as text, so page 1 with limit "10" gives page=1 and size=10.
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("size", limit));
        dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
        dialog.show();
        new BaseAsyncTask(context, uri, params, new BaseAsyncTask.BaseAsynckCallBack() {
            @Override
            public void getBaseAsynck(JSONObject jsonObject) {
                getJsonList(jsonObject);
            }
        }).execute();
    }

    public void getRecordList(String token, int page, String limit, final CouponsListCallBack callBacks) {
        listCallBack = callBacks;
        // The record URL is formed by appending the path to the base URL rather than taken from a
        // ready-made constant.
        uri = GlobalConsts.URL + "coupon/usedlist?";
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("size", limit));
        dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
        dialog.show();
        new BaseAsyncTask(context, uri, params, new BaseAsyncTask.BaseAsynckCallBack() {
            @Override
            public void getBaseAsynck(JSONObject jsonObject) {
                getRecordJsonList(jsonObject);
            }
        }).execute();
    }

    public void getcoupons(String token, String id, final CouponsCallBack callBack) {
        this.callBack = callBack;
        uri = GlobalConsts.URL_COUPONS;
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("id", id));
        dialog = DialogUtil.createLoadingDialog(context, "正在努力加载");
        dialog.show();
        new BaseAsyncTask(context, uri, params, new BaseAsyncTask.BaseAsynckCallBack() {
            @Override
            public void getBaseAsynck(JSONObject jsonObject) {
                getJson(jsonObject);
            }
        }).execute();
    }

    /**
     * Expects a response whose status is "ok" and whose "data" is an array; Gson maps that array's
     * JSON text to CouponsListBean objects.
     */
    public void getJsonList(JSONObject data) {
        if (data != null) {
            try {
                if ("ok".equals(data.getString("status"))) {
                    // Dismissed before parsing because the success path returns early and never
                    // reaches the shared dismiss below.
                    dialog.dismiss();
                    Gson gson = new Gson();
                    // An anonymous TypeToken subclass keeps the generic element type, which a
                    // plain List.class would lose for Gson.
                    Type type = new TypeToken<List<CouponsListBean>>() {
                    }.getType();
                    List<CouponsListBean> list = gson.fromJson(data.getJSONArray("data").toString(), type);
                    ContentUtil.makeLog("lzz", "list:" + list);
                    listCallBack.getcouponslist(list);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached on a null response, a status other than "ok", or a JSONException while reading
        // status or data; the caller receives null so it can tell a failure from an empty list.
        dialog.dismiss();
        ContentUtil.makeToast(context, "获取数据失败");
        listCallBack.getcouponslist(null);
    }

    /**
     * Same flow as getJsonList, but each array element goes to the UsedTicketItem constructor
     * instead of Gson, which is why the callback takes List<?>.
     */
    public void getRecordJsonList(JSONObject data) {
        if (data != null) {
            try {
                if ("ok".equals(data.getString("status"))) {
                    dialog.dismiss();
                    JSONArray jrecords = data.getJSONArray("data");
                    List<UsedTicketItem> items = new ArrayList<>();
                    for (int i = 0; i < jrecords.length(); i++) {
                        JSONObject jrecord = jrecords.getJSONObject(i);
                        items.add(new UsedTicketItem(jrecord));
                    }
                    listCallBack.getcouponslist(items);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dialog.dismiss();
        ContentUtil.makeToast(context, "获取数据失败");
        listCallBack.getcouponslist(null);
    }

    /**
     * Reads the "data" object twice: once whole as a CouponsBean and once for its "more_shop"
     * array, which is mapped to AddressBean entries.
     */
    public void getJson(JSONObject data) {
        if (data != null) {
            try {
                if ("ok".equals(data.getString("status"))) {
                    dialog.dismiss();
                    Gson gson = new Gson();
                    CouponsBean bean = gson.fromJson(data.getJSONObject("data").toString(), CouponsBean.class);
                    ContentUtil.makeLog("lzz", "bean:" + bean);
                    Type type = new TypeToken<List<AddressBean>>() {
                    }.getType();
                    List<AddressBean> list = gson.fromJson(data.getJSONObject("data").getJSONArray("more_shop").toString(), type);
                    ContentUtil.makeLog("lzz", "list:" + list);
                    callBack.getcoupons(bean, list);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Unlike the list parsers, a failure here only shows a toast, and the CouponsCallBack is
        // not called.
        dialog.dismiss();
        ContentUtil.makeToast(context, "请求失败");
    }

    public interface CouponsListCallBack {
        /**
         * The wildcard lets one callback receive either CouponsListBean or UsedTicketItem lists;
         * callers cast to the type their request returns.
         */
        public void getcouponslist(List<?> list);
    }

    public interface CouponsCallBack {
        public void getcoupons(CouponsBean bean, List<AddressBean> list);
    }
}
