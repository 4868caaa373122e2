/*
 * Minimal HTTP client. get builds a query string from name/value pairs, performs a GET with
 * 10-second connect and read timeouts, and parses the body as a JSON object, returning null
 * instead of throwing. getResultToHandler runs get on a new thread against GlobalConsts.URL plus
 * controller/action and posts the result to a Handler. That is how screens receive replies on the
 * handler's own thread.
 */
package evrofen.com.redstar_business.util;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class HttpUtils {

    /**
     * 后台线程请求 GlobalConsts.URL + controller/action,结果(JSONObject,失败为null)以what发给handler
     */
    public static void getResultToHandler(Context context, final String controller, final String action,
                                          final List<NameValuePair> params, final Handler handler, final int what) {
        // Each call starts its own thread; nothing pools or cancels them.
        new Thread() {
            @Override
            public void run() {
                // The path ends with "?" so get can append the pairs directly. For example,
                // "coupon" and "verification" give GlobalConsts.URL + "coupon/verification?"
                // followed by the encoded pairs.
                JSONObject result = get(GlobalConsts.URL + controller + "/" + action + "?", params);
                // what lets one handler tell request kinds apart, and obj is null on failure.
                handler.obtainMessage(what, result).sendToTarget();
            }
        }.start();
    }

    /**
     * GET uri + 编码后的参数,返回解析的JSONObject,请求或解析失败返回null
     */
    public static JSONObject get(String uri, List<NameValuePair> params) {
        try {
            StringBuilder url = new StringBuilder(uri);
            // The first pair gets no leading "&" and the rest do. With pairs a=1 and b="x y" the
            // query becomes a=1&b=x+y, since URLEncoder turns spaces into +. An empty list leaves
            // the URL ending in "?".
            for (int i = 0; i < params.size(); i++) {
                NameValuePair pair = params.get(i);
                // A null value is sent as an empty value ("name=") rather than the text "null".
                String value = pair.getValue() == null ? "" : pair.getValue();
                url.append(i == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getInputStream throws for HTTP statuses of 400 and up, which lands in the catch and
            // returns null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until end of stream. Decoding waits until all bytes are in, so
            // UTF-8 characters split across chunks stay intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object, such as an array or an HTML page, throws
            // JSONException and also returns null.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            // Logs only the URI and the exception class.
            ContentUtil.makeLog("HttpUtils", uri + " " + e.getClass().getName());
            return null;
        }
    }
}
