/*
 * Builds two kinds of dialog. One is a loading dialog (spinner plus text, registDialog style),
 * returned unshown so callers show and dismiss it themselves. The other is an alert with one
 * confirm button, shown at once, that can finish its activity when it goes away.
 */
package evrofen.com.redstar_business.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import evrofen.com.redstar_business.R;

/**
 * 对话框工具类
 */
public class DialogUtil {

    /**
     * 加载中对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // The layout is built in code: a LinearLayout in its default horizontal orientation
        // holding spinner then text. Padding values are pixels, not dp.
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(20, 0, 0, 0);
        layout.addView(text);
        Dialog dialog = new Dialog(context, R.style.registDialog);
        dialog.setContentView(layout);
        // Returned unshown; the caller owns show() and dismiss().
        return dialog;
    }

    /**
     * 显示提示信息,finish为true时关闭对话框也关闭显示它的Activity
     */
    public static Dialog show(final Context context, String msg, final boolean finish) {
        // The button has no listener of its own. Tapping it still dismisses the alert, which runs
        // the dismiss listener below.
        Dialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on any dismiss (button, back key or touch outside), and only when the
                // context is an Activity. With a non-Activity context and finish true, only the
                // dialog closes.
                if (finish && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
