/*
 * Runs one GET through HttpUtils.get on the AsyncTask background thread. It hands the parsed
 * JSONObject to the callback on the main thread, or null when the request or parsing failed.
 */
package evrofen.com.redstar_business.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 异步GET请求,结果在主线程交给回调(失败为null)
 */
public class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    private String uri;
    private List<NameValuePair> params;
    /**
     * onPostExecute calls it unconditionally, including for a null result, so it must be non-null.
     */
    private BaseAsynckCallBack callBack;

    public BaseAsyncTask(Context context, String uri, List<NameValuePair> params, BaseAsynckCallBack callBack) {
        this.uri = uri;
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return HttpUtils.get(uri, params);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // Runs on the main thread, so the callback may update views. It must handle jsonObject
        // being null.
        callBack.getBaseAsynck(jsonObject);
    }

    public interface BaseAsynckCallBack {
        public void getBaseAsynck(JSONObject jsonObject);
    }
}
