/*
 * Lets the user type a coupon code by hand and verify it. After a 500 ms delay on a background
 * thread, KeyboardHandler focuses the input and forces the soft keyboard open. Confirm hides the
 * keyboard, and getTicketInfo sends the code with the user token to coupon/verification.
 * SerialInputHandler then passes the raw reply and the typed code to ScanConfirmActivity and
 * finishes, or shows the error message. The static input, imm and INSTANCE fields are how the
 * static handlers reach this screen.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.util.DialogUtil;
import evrofen.com.redstar_business.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 手动输入验证码页面,[条码验证信息请求]其他参数编号模式
 */
public class SerialInputActivity extends Activity {
    /**
     * Public so ScanResultActivity can finish this screen. It is set at the start of onCreate,
     * before any request can be made.
     */
    public static SerialInputActivity INSTANCE;

    private View back;          //返回键
    private View confirm;
    /**
     * Static so both static handlers can use it; it is reassigned each time onCreate runs.
     */
    private static EditText input;
    private static InputMethodManager imm;  //点击后弹出输入方式
    private Dialog dialog;
    private SerialInputHandler handler = new SerialInputHandler();
    private KeyboardHandler keyboardHandler = new KeyboardHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INSTANCE = this;
        setContentView(R.layout.activity_serialinput);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        back = findViewById(R.id.si_back);
        confirm = findViewById(R.id.si_confirm);
        input = (EditText) findViewById(R.id.si_input);
        dialog = DialogUtil.createLoadingDialog(this,"正在努力加载");
        input.setText("");
        // Waits 500 ms on a background thread before asking for the keyboard, so the UI thread is
        // never blocked. The focus and keyboard calls themselves run on the main thread through
        // KeyboardHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                    keyboardHandler.sendEmptyMessage(0);       //自动弹出
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if(imm != null) {
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确认，通过input获取到验证码[code],再解析
                if(imm != null) {
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
                // The text is sent as typed, with no trimming and no check for an empty value.
                getTicketInfo(input.getText().toString());
            }
        });
    }

    private void getTicketInfo(String serial) {
        // Closed in SerialInputHandler's finally block.
        dialog.show();      //show加载
        //从code中获取验证信息 serialIn->confirm跳转
        HttpUtils.getResultToHandler(this, "coupon", "verification", params(serial), handler, 0);
    }

    /**
     * 验证接口参数(token/code)
     */
    public static List<NameValuePair> params(String serial){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        //token,code
        params.add(new BasicNameValuePair("token", MyApplication.user.token));
        params.add(new BasicNameValuePair("code", serial));  //生成code-参数，key_code
        return params;
    }

    /**
     * 自动跳转弹出,聚焦编辑框[editText]
     */
    private static class KeyboardHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, which is where the EditText and the keyboard may be
            // touched.
            if(msg.what==0) {
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                // SHOW_FORCED asks for the keyboard even though the user did not tap the field.
                imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * 处理验证结果,成功则跳转到确认页面 SerialIn->[confirm]
     */
    private static class SerialInputHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Acts on every message whatever its what value; getTicketInfo sends 0.
            JSONObject jo = (JSONObject) msg.obj;
            try {
                if (jo.getString("status").toLowerCase().equals("ok")) {  //status正常
                    //SerialInput->Intent(ScanConfirm.class)
                    Intent intent = new Intent(
                            INSTANCE, ScanConfirmActivity.class);
                    //传递返回数据和验证码
                    intent.putExtra("data", msg.obj.toString());
                    // The whole reply is passed as a string, which ScanConfirmActivity parses
                    // again. The code is read from the input at reply time, not taken from the
                    // request.
                    intent.putExtra("serial", input.getText().toString());
                    INSTANCE.startActivity(intent);
                    // Finished on success, so this screen does not stay below the confirm screen.
                    INSTANCE.finish();
                } else {
                    DialogUtil.show(INSTANCE,
                            jo.getJSONObject("error").getString("message"), false).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after finish too, so the dialog closes on success, on an error reply and on
                // a parse failure.
                INSTANCE.dialog.dismiss();  //关闭加载
            }
        }
    }
}
