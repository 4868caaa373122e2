/*
 * Scan tab of the main screen. One button launches an external barcode scanner through the zxing
 * SCAN intent, and the other opens SerialInputActivity for typed codes. A scanned code comes back
 * in onActivityResult, is stored in serial, and is sent to coupon/verification on a background
 * thread while a loading dialog shows. The handler then either opens ScanConfirmActivity with the
 * reply and the code, or shows the server's error message. It dismisses the dialog in every case.
 */
package evrofen.com.redstar_business.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.activity.ScanConfirmActivity;
import evrofen.com.redstar_business.activity.SerialInputActivity;
import evrofen.com.redstar_business.util.DialogUtil;
import evrofen.com.redstar_business.util.HttpUtils;

import org.json.JSONObject;

/**
 * 扫码页面:扫码或手动输入券码
 */
public class ScansFragment extends Fragment {
    /**
     * Kept so onActivityCreated can find the buttons inside the inflated layout.
     */
    private View view;
    /**
     * Holds the code between the request and its reply so the handler can pass the same code on. A
     * second scan before the first reply arrives overwrites it.
     */
    private String serial;
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_scan, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created once when the activity is ready and reused for every request. It must exist
        // before any scan result arrives.
        dialog = DialogUtil.createLoadingDialog(getActivity(), "正在努力加载");
        view.findViewById(R.id.scan_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用扫码应用
                startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
            }
        });
        view.findViewById(R.id.scan_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SerialInputActivity.class));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and results without data do nothing, so no dialog is shown.
        if (resultCode == Activity.RESULT_OK && data != null) {
            serial = data.getStringExtra("SCAN_RESULT");
            dialog.show();
            // Uses the same parameter builder as the typed-code path, so both send the same
            // request. The reply arrives on handler with what 0.
            HttpUtils.getResultToHandler(getActivity(), "coupon", "verification",
                    SerialInputActivity.params(serial), handler, 0);
        }
    }

    /**
     * 验证成功跳转到确认页面,否则显示错误信息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is null when the request or JSON parsing failed. jo.getString then throws
            // NullPointerException, which the catch absorbs, so the only visible effect is the
            // dialog closing.
            JSONObject jo = (JSONObject) msg.obj;
            try {
                // The status comparison ignores case, so "OK" and "ok" both count as success.
                if (jo.getString("status").toLowerCase().equals("ok")) {
                    Intent intent = new Intent(getActivity(), ScanConfirmActivity.class);
                    // The reply travels as its JSON text, because an intent extra can't carry a
                    // JSONObject.
                    intent.putExtra("data", jo.toString());
                    intent.putExtra("serial", serial);
                    startActivity(intent);
                } else {
                    // Any other status expects an error.message field. A reply without it throws
                    // JSONException, which is caught.
                    DialogUtil.show(getActivity(), jo.getJSONObject("error").getString("message"), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally, so the loading dialog closes after success, after an error message
                // and after exceptions alike.
                dialog.dismiss();
            }
        }
    };
}
