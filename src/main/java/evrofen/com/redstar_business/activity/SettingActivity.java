/*
 * Settings screen with four buttons. Back closes it, submit sends the feedback text with the
 * user's token through FeedBackControl, and update asks MyApplication for the latest version.
 * Logout works on shared static state: it removes the saved login keys from MyApplication.sf,
 * clears user and isLogin, starts LoginActivity, and finishes both MainActivity.INSTANCE and this
 * screen. Afterwards no logged-in screen is left open.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.control.FeedBackControl;
import evrofen.com.redstar_business.util.GlobalConsts;

/**
 * 设置页面:意见反馈、检查更新、退出登录
 */
public class SettingActivity extends Activity {

    private EditText feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        feedback = (EditText) findViewById(R.id.setting_feedback);

        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.setting_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read from MyApplication.user at click time, so a user must be set
                // while this screen is open. The text is sent as typed, including an empty string.
                new FeedBackControl(SettingActivity.this).setfeedback(MyApplication.user.token,
                        feedback.getText().toString(), "2");
            }
        });
        findViewById(R.id.setting_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getLatestVersion(SettingActivity.this);
            }
        });
        findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys are removed in one edit. commit() writes synchronously, so the saved
                // login is gone before LoginActivity starts.
                MyApplication.sf.edit().remove(GlobalConsts.ISLOGIN).remove(GlobalConsts.LOGIN_USER).commit();
                // Clears the in-memory login as well, since the static fields would otherwise
                // outlive the stored keys.
                MyApplication.user = null;
                MyApplication.isLogin = false;
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                // Requires that the main screen was created before settings opened, because
                // INSTANCE is used without a null check.
                MainActivity.INSTANCE.finish();
                finish();
            }
        });
    }
}
