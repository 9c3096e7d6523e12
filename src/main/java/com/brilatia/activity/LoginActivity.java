/*
 * Runs phone-number login with a six-digit code that the app creates itself. The code button makes
 * strnumcode and sends it with the phone number to an SMS endpoint, and the voice link sends the
 * same code by voice. login(View) compares the typed code with strnumcode before login() asks the
 * server about the phone. Each request runs on a worker thread and posts the raw response to a
 * Handler on the main thread, which shows toasts or moves to the next screen. TimeCount locks the
 * code button for 30 seconds and reveals the voice link near the end.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends Activity {
	private EditText login_phone, login_verificationcode;
	private Button login_getverificationcode;
	private TextView login_getvoicecode;
	private TimeCount time;
	private RelativeLayout login_register;
	/**
	 * Holds the latest code made by the SMS button. The voice request and the check in login(View)
	 * both read it, so each new SMS click replaces the code the user must type.
	 */
	protected String strnumcode;
	public Object mDialog;
	protected String phone;
	protected String captcha;
	private Handler login, register;
	/**
	 * Holds the trimmed phone number, set by login() before its worker thread starts; that thread
	 * builds the login URL from it.
	 */
	protected String userphone;
	public String strcaptcha;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
		initData();

	}

	/**
	 * 初始view
	 */
	private void initView() {
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_verificationcode = (EditText) findViewById(R.id.login_verificationcode);
		login_getverificationcode = (Button) findViewById(R.id.login_getverificationcode);
		login_getvoicecode = (TextView) findViewById(R.id.login_getvoicecode);
	}

	/**
	 * 初始data
	 */
	private void initData() {
		// Counts 30 seconds in 1-second ticks. Only the SMS request starts it, not the voice
		// request.
		time = new TimeCount(30000, 1000);//构造CountDownTimer对象

		// 获取验证码
		login_getverificationcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 六位随机验证码
				strnumcode = String.valueOf(100000 + new SecureRandom().nextInt(900000));
				// strnumcode is set again before this check, so even a click with an empty phone
				// field replaces the stored code. nextInt(900000) gives 0..899999, so the sum is
				// always 100000..999999 and has six digits.
				if (TextUtils.isEmpty(login_phone.getText().toString())) {
					Toast.makeText(getBaseContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
					login_phone.requestFocus();
				} else {
					login_verificationcode.requestFocus();

					getverificationcode();
				}
			}
		});
		// 获取语音验证码
		login_getvoicecode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No new code is made here. The voice call carries whatever strnumcode the SMS
				// button last set, and the countdown is not restarted.
				if (TextUtils.isEmpty(login_phone.getText().toString())) {
					Toast.makeText(getBaseContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
					login_phone.requestFocus();
				} else {
					login_verificationcode.requestFocus();

					getvoicecode();// 获取语音验证码
				}
			}
		});

	}

	// 获取语音验证码
	protected void getvoicecode() {
		// Created from a click on the main thread, so handleMessage runs there and can show
		// toasts. The worker thread only posts the response string as msg.obj.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {

					String removeBOM = CommonUtils.removeBOM((String) msg.obj);
					JSONObject jsonObject = new JSONObject(removeBOM);
					// Status 1 and status 0 each show a toast. Any other status, or text that
					// can't be parsed, shows nothing beyond the printed stack trace.
					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(getBaseContext(), "获取语音验证码请求提交成功", Toast.LENGTH_SHORT).show();
					} else if (jsonObject.getInt("status") == 0) {
						Toast.makeText(getBaseContext(), "获取语音验证码请求提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		// Android forbids network calls on the main thread, so the request runs here. The phone
		// field is read when this thread runs, not at the click.
		new Thread(new Runnable() {
			public void run() {
				String orderurl;
				// 生成url路径
				orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Mobile_msg/send_voice_msg?mobile="
						+ login_phone.getText().toString() + "&verify_code="
						+ strnumcode + "&type=login";
				// 将url路径传给查询工具类
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			};
		}).start();
	}

	/**
	 * 获取验证码
	 */
	private void getverificationcode() {
		// Follows the same pattern as getvoicecode: a main-thread handler for toasts and a worker
		// thread that posts the response.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {

					String removeBOM = CommonUtils.removeBOM((String) msg.obj);
					JSONObject jsonObject = new JSONObject(removeBOM);
					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(getBaseContext(), "获取验证码请求提交成功", Toast.LENGTH_SHORT).show();
					} else if (jsonObject.getInt("status") == 0) {
						Toast.makeText(getBaseContext(), "获取验证码请求提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		new Thread(new Runnable() {
			public void run() {
				String orderurl;
				// 生成url路径
				orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Mobile_msg/send_mobile_msg?mobile="
						+ login_phone.getText().toString() + "&verify_code="
						+ strnumcode + "&type=login";
				// 将url路径传给查询工具类
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));

			};
		}).start();

		// Starts the lockout right after the request is launched, without waiting for the server's
		// reply.
		time.start();// 开始计时
	}

	/**
	 * 跳转 > 登录
	 * 
	 * @param view
	 */
	public void login(View view) {
		// Checks run in order: network, empty phone, empty code, then an exact match with
		// strnumcode. The first check that fails shows its toast and stops the rest.
		if (!CommonUtils.isNetWorkConnected(LoginActivity.this)) {
			Toast.makeText(LoginActivity.this, "网络无法连接", Toast.LENGTH_SHORT).show();
		} else {
			String username = login_phone.getText().toString().trim();
			String verificationcode = login_verificationcode.getText()
					.toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				login_phone.requestFocus();
			} else if (TextUtils.isEmpty(verificationcode)) {
				Toast.makeText(LoginActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				login_verificationcode.requestFocus();
			} else if (!verificationcode.equals(strnumcode)) {
				Toast.makeText(LoginActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
			} else {
				// 登录
				if (!TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(verificationcode)) {

					// Reached only when the phone is non-empty and the typed code matches the
					// stored one.
					login();

				}
			}
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		// Saved in a field so the worker thread below can build the URL from it.
		userphone = login_phone.getText().toString().trim();
		// The handler is kept in the login field. It parses msg.obj directly as JSON, without the
		// removeBOM step the code requests use.
		login = new Handler() {
			private JSONObject jsonObject;

			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {

					jsonObject = new JSONObject((String) msg.obj);
					// With status 1, data.type picks the next screen: "hy", "hz" or "zy". Only
					// "hy" saves user data. Any other type leaves the user on this screen.
					if (jsonObject.getInt("status") == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.getString("type") != null
								&& data.getString("type").equals("hy")) {
							// Stores the logged-in state and profile fields in the private
							// "user_id" preferences file. The stored phone is the field's raw
							// text, not the trimmed userphone.
							SharedPreferences id = getSharedPreferences(
									"user_id", MODE_PRIVATE);
							SharedPreferences.Editor spEd = id.edit();
							spEd.putBoolean("state", true);
							spEd.putString("userid", data.getString("id"));
							spEd.putString("usertype", data.getString("type"));
							spEd.putString("head_thumb",
									data.getString("head_thumb"));
							spEd.putString("baby_name",
									data.getString("baby_name"));
							spEd.putString("userphone", login_phone.getText()
									.toString());
							spEd.putString("score_total",
									data.getString("score_total"));
							// commit writes synchronously, so the values are saved before
							// MainActivity starts.
							spEd.commit();
							startActivity(new Intent(LoginActivity.this,
									MainActivity.class));
							Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG)
									.show();
							// finish removes this screen, so Back from the next screen does not
							// return to login.
							finish();
						} else if (data.getString("type") != null
								&& data.getString("type").equals("hz")) {
							startActivity(new Intent(LoginActivity.this,
									CooperationActivity.class));
							Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG)
									.show();
							finish();
						} else if (data.getString("type") != null
								&& data.getString("type").equals("zy")) {
							startActivity(new Intent(LoginActivity.this,
									DirectActivity.class));
							Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG)
									.show();
							finish();
						}
					} else if (jsonObject.getInt("status") == 0) {
						// Status 0 opens RegisterActivity with the entered phone and closes this
						// screen. Other status values do nothing.
						Intent intent = new Intent(LoginActivity.this,
								RegisterActivity.class);
						intent.putExtra("user_phone", login_phone.getText()
								.toString());
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		new Thread(new Runnable() {
			public void run() {
				String orderurl;
				// 生成url路径
				orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Login/login?mobile="
						+ userphone;
				// 将url路径传给查询工具类
				login.sendMessage(login.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			};
		}).start();
	}

	/**
	 * Ties the countdown to the code button: every tick greys and disables it, and finishing
	 * enables it again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,以及计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			login_getverificationcode.setText("重新获取");
			login_getverificationcode.setClickable(true);
			login_getverificationcode.setTextColor(Color.parseColor("#2EAEF7"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			login_getverificationcode.setTextColor(Color.parseColor("#808080"));
			login_getverificationcode.setClickable(false);
			// Seconds come from integer division, so 9500 ms remaining shows 9.
			login_getverificationcode.setText("重新获取("
					+ millisUntilFinished / 1000 + "秒)");
			// Shows the voice link once fewer than 10 whole seconds remain (9999 / 1000 = 9).
			// Nothing here hides it again.
			if (millisUntilFinished / 1000 < 10) {
				login_getvoicecode.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Closes this screen without logging in.
	 */
	public void back(View view) {
		finish();
	}
}
