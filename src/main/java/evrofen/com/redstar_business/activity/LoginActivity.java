/*
 * Login screen. onCreate shows a loading dialog and tries to rebuild the stored user. With a user
 * it sends a token check; without one it builds the form. Network results and countdown ticks all
 * arrive at the static HANDLER, which switches on msg.what: 0 is the login result, 1 a countdown
 * tick, 2 the token check and 3 the verification-code result. The views only exist after setViews
 * has run, either in the no-user path or after a failed token check. Static INSTANCE, sf and
 * loadingDialog let HANDLER reach the live activity.
 */
package evrofen.com.redstar_business.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import evrofen.com.redstar_business.R;
import evrofen.com.redstar_business.application.MyApplication;
import evrofen.com.redstar_business.bean.BusinessUser;
import evrofen.com.redstar_business.selfview.MiddleDialog;
import evrofen.com.redstar_business.util.DialogUtil;
import evrofen.com.redstar_business.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Overwritten by every new LoginActivity in onCreate, so HANDLER always acts on the most
	 * recently created one.
	 */
	private static LoginActivity INSTANCE;
	private static Dialog loadingDialog;
	/**
	 * Copy of MyApplication.sf taken in onCreate; the successful login branch writes the login
	 * flag and the user through it.
	 */
	private static SharedPreferences sf;
	private EditText username_et, password_et;
	private TextView code;
	private TextView login;
	private View business;
	private String username, password;
	private MiddleDialog middleDialog;
	/**
	 * Set by countdown ticks: true while seconds remain, false once the tick with 0 arrives.
	 */
	private static boolean Status;
	/**
	 * Target of end() in the failure branch of the what==3 result.
	 */
	private CountDownThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		INSTANCE = this;
		sf = MyApplication.sf;

		// Shown at once; dismissed in the no-user path below or in the finally blocks of the what
		// 0 and 2 branches.
		loadingDialog = DialogUtil.createLoadingDialog(LoginActivity.this,"正在努力加载");
		loadingDialog.show();
		
		if (sf != null) {
			String sfUser = sf.getString("login_user", null);
			try {
				// A parse failure is logged, and MyApplication.user keeps whatever value it
				// already had.
				MyApplication.user = new BusinessUser(new JSONObject(sfUser));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (MyApplication.user != null) {
			// The answer returns to HANDLER with what 2, which either opens MainActivity or builds
			// the login form.
			HttpUtils.getResultToHandler(this, "user", "checktoken", checkTokenParams(),
					HANDLER, 2);
		}else{
			setViews();
			setListeners();
			loadingDialog.dismiss();
		}
	}

	/**
	 * Reads MyApplication.user.token, so it must only be called while a user exists, as the check
	 * in onCreate ensures. Coordinates are added only when a location is known.
	 */
	private List<NameValuePair> checkTokenParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", MyApplication.user.token));
		if (MyApplication.location != null) {
			params.add(new BasicNameValuePair("lng", Double
					.toString(MyApplication.location.getLongitude())));
			params.add(new BasicNameValuePair("lat", Double
					.toString(MyApplication.location.getLatitude())));
		}
		return params;
	}

	/**
	 * Reads username_et, so setViews must have run. The mobile number comes from the username
	 * field.
	 */
	private List<NameValuePair> codeParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", username_et.getText()
				.toString()));
		params.add(new BasicNameValuePair("type", "2"));
		return params;
	}

	/**
	 * Can run from onCreate or from the what 2 branch of HANDLER, and creates the views and dialog
	 * again on each call.
	 */
	private void setViews() {
		username_et = (EditText) findViewById(R.id.login_username);
		password_et = (EditText) findViewById(R.id.login_password);
		code = (TextView) findViewById(R.id.login_code);
		login = (TextView) findViewById(R.id.login);
		business = findViewById(R.id.login_business);

		// dialog
		String content = "请联系客服人员:\n010-55501234";
		middleDialog = new MiddleDialog<>(INSTANCE, content,
				new MiddleDialog.onButtonCLickListener() {

					@Override
					public void onActivieButtonClick(Object bean, int position) {
						// ACTION_CALL dials immediately instead of opening the dialer, which
						// requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:010-55501234"));
						startActivity(intent);
					}

				}, R.style.registDialog);

	}

	private void setListeners() {
		// Only the password field drives the button state; an empty username is caught at click
		// time instead.
		password_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing the first character turns the button orange and enables it; clearing the
				// field greys it out and disables it again.
				if (s != null && s.length() > 0) {
					login.setBackgroundColor(0xffff6600);
					login.setTextColor(0xffffffff);
					login.setEnabled(true);
				} else {
					login.setBackgroundColor(0xffdcdcdc);
					login.setTextColor(0xffb4b4b4);
					login.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code button only opens the contact dialog.
				middleDialog.show();
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If either field is empty, no request is sent and the button stays enabled. Once a
				// request goes out, only the what==0 result re-enables it.
				username = username_et.getText().toString();
				password = password_et.getText().toString();

				if (!username.isEmpty() && !password.isEmpty()) {
					// Disabled so repeated taps cannot send duplicate requests while one is in
					// flight.
					login.setEnabled(false);
					loadingDialog.show();
					HttpUtils.getResultToHandler(LoginActivity.this, "login",
							"shoplogin", params(), HANDLER, 0);
				}
			}
		});

		business.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,BusinessActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Uses the username and password captured at click time, not the live field contents.
	 */
	private List<NameValuePair> params() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", username));
		params.add(new BasicNameValuePair("password", password));
		if (MyApplication.location != null) {
			params.add(new BasicNameValuePair("lng", Double
					.toString(MyApplication.location.getLongitude())));
			params.add(new BasicNameValuePair("lat", Double
					.toString(MyApplication.location.getLatitude())));
		}
		return params;
	}

	/**
	 * Static, so it outlives any single activity and reaches the current one through INSTANCE.
	 */
	private static Handler HANDLER = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Re-enabled before parsing, so success, an error status and an exception all
				// leave the button usable.
				INSTANCE.login.setEnabled(true);
				JSONObject jo = (JSONObject) msg.obj;
				try {
					// The status is lowercased first, so "OK" and "ok" both count as success.
					if (jo.getString("status").toLowerCase().equals("ok")) {
						MyApplication.user = 
								new BusinessUser(jo.getJSONObject("data"));
						// Stores the login flag before the user is saved and MainActivity is
						// opened.
						sf.edit().putBoolean("islogin", true).commit();
						MyApplication.user.saveUser(sf);
						Intent intent = new Intent(INSTANCE,MainActivity.class);
						INSTANCE.startActivity(intent);
						INSTANCE.finish();
					} else {
						// A reply without error.message throws a JSONException, which is only
						// logged; the finally block still dismisses the loading dialog.
						Dialog dialog = DialogUtil.show(INSTANCE, jo
								.getJSONObject("error").getString("message"),
								false);
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					loadingDialog.dismiss();
				}
			}else if(msg.what == 1){
				// arg1 is the number of seconds left. For example, arg1 30 greys out and disables
				// the code button and shows 30 with the retry suffix, while 0 restores the orange,
				// enabled button.
				if(msg.arg1>0){
				INSTANCE.code.setBackgroundColor(0xffdcdcdc);
				INSTANCE.code.setTextColor(0xffb4b4b4);
				INSTANCE.code.setEnabled(false);
				INSTANCE.code.setText(msg.arg1+"秒后重发");
				Status = true;
				}else{
					//可获取code
					Status = false;
					INSTANCE.code.setBackgroundColor(0xffff6600);
					INSTANCE.code.setTextColor(0xffffffff);
					INSTANCE.code.setEnabled(true);
					INSTANCE.code.setText("重新获取验证码");
				}
			}else if(msg.what==2){
				// A non-ok status or a parse failure both show the expiry dialog and then build
				// the form, because onCreate skipped setViews on the token path.
				JSONObject obj = (JSONObject)msg.obj;
				try{
					if(obj.getString("status").toLowerCase().equals("ok")){
						Intent intent = new Intent(INSTANCE,MainActivity.class);
						INSTANCE.startActivity(intent);
						INSTANCE.finish();
					}else{
						DialogUtil.show(INSTANCE, "Token已过期，请重新登录", false);
						INSTANCE.setViews();
						INSTANCE.setListeners();
					}
				}catch(Exception e){
					e.printStackTrace();
					DialogUtil.show(INSTANCE, "Token已过期，请重新登录", false);
					INSTANCE.setViews();
					INSTANCE.setListeners();
				}finally{
					loadingDialog.dismiss();
				}
			}else if(msg.what == 3){
				JSONObject jo = (JSONObject)msg.obj;
				try{
					if(jo.getString("status").toLowerCase().equals("ok")){
						//成功获取
						jo.getJSONObject("data").getInt("code");
						Log.i("code", "verification code received");
					}else{
						//计时终止
						INSTANCE.thread.end();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}
	};
	
	/**
	 * Counts from 30 down to 0 inclusive, sending one what==1 message about every second, 31 ticks
	 * in all.
	 */
	private static class CountDownThread extends Thread{
		private int i;
		
		public void run(){
			i = 30;
			while(i>=0){
				try{
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = i;
					HANDLER.sendMessage(msg);
					Thread.sleep(1000);
				}catch(InterruptedException e){
					// An interruption is only logged; the count still decreases, so the loop ends
					// on schedule.
					e.printStackTrace();
				}
				i--;
			}
		}
		
		public void end(){
			// Setting i to 0 makes the running loop exit after at most one more tick, and the 0
			// tick sent here re-enables the code button immediately.
			i = 0;
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = i;
			HANDLER.sendMessage(msg);
		}
	}

}
