/*
 * Sends the user's feedback (token, content and type) to the feedback URL through BaseAsyncTask.
 * When the response status is "ok" it shows a confirmation dialog; there is no loading dialog and
 * no callback, so the caller gets no result back.
 */
package evrofen.com.redstar_business.control;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import evrofen.com.redstar_business.util.BaseAsyncTask;
import evrofen.com.redstar_business.util.DialogUtil;
import evrofen.com.redstar_business.util.GlobalConsts;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackControl {

    private Context context;
    /**
     * uri and params are rebuilt on every setfeedback call.
     */
    private String uri;
    private List<NameValuePair> params;

    public FeedBackControl(Context context) {
        this.context = context;
    }

    public void setfeedback(String token, String content, String type){
        uri = GlobalConsts.URL_FEEDBACK;
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("type", type));
        new BaseAsyncTask(context, uri, params, new BaseAsyncTask.BaseAsynckCallBack() {
            @Override
            public void getBaseAsynck(JSONObject jsonObject) {
                Log.i("lzz","\u05b5\ufffd\ufffd"+jsonObject);
                // A null response, a status other than "ok", or a JSONException while reading the
                // status leaves the screen unchanged; the exception is only printed.
                if(jsonObject != null){
                    try {
                        if("ok".equals(jsonObject.getString("status"))){
                            // The dialog is built from the constructor's context at the moment the
                            // response arrives.
                            Dialog dialog = DialogUtil.show(context, "提交成功", false);
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

}
