/*
 * Static helpers that write an info-level log line under a tag and show a short-duration toast.
 */
package evrofen.com.redstar_business.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志与提示工具类
 */
public class ContentUtil {

    public static void makeLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void makeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
