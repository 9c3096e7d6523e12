/*
 * Withdrawal screen. On start, intiData fetches the payee account in the background and shows the
 * name, bank and account number from the first entry of "data.rows"; the balance comes from the
 * "balance" extra. The code button makes a six-digit code, shows it in a toast and runs a
 * 30-second TimeCount that keeps the button disabled. clearingcash checks the network, the amount
 * and the entered code against strnumcode, then posts the amount and finishes the screen on status
 * 1. All replies reach the main thread through Handlers.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class ClearingCashActivity extends Activity {

	private TextView clearingcash_name, clearingcash_bank, clearingcash_account,
			clearingcash_balance;
	private EditText clearingcash_money, clearingcash_verificationcode;
	/**
	 * Countdown for the code button; started on each accepted code request and cancelled in
	 * onDestroy.
	 */
	private TimeCount time;
	private Button clearingcash_getverificationcode;
	/**
	 * Most recently generated code; it stays null until the button is pressed, so any code entered
	 * before that fails the equals check as "验证码错误".
	 */
	protected String strnumcode;
	/**
	 * Set by the code button; clearingcash declares its own local cashmoney and does not read this
	 * field.
	 */
	protected String cashmoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_clearingcash);
		initView();
		intiData();
	}

	private void initView() {

		clearingcash_name = (TextView) findViewById(R.id.clearingcash_name);
		clearingcash_bank = (TextView) findViewById(R.id.clearingcash_bank);
		clearingcash_account = (TextView) findViewById(R.id.clearingcash_account);
		clearingcash_balance = (TextView) findViewById(R.id.clearingcash_balance);
		clearingcash_money = (EditText) findViewById(R.id.clearingcash_money);
		clearingcash_verificationcode = (EditText) findViewById(R.id.clearingcash_verificationcode);

		// Appends ".00" to the extra as given, so "100" is shown as "100.00".
		clearingcash_balance.setText(getIntent().getStringExtra(
				"balance")
				+ ".00");
		clearingcash_getverificationcode = (Button) findViewById(R.id.clearingcash_getverificationcode);

		time = new TimeCount(30000L, 1000L);// 参数依次为总时长,和计时的时间间隔
		clearingcash_getverificationcode.setOnClickListener(new View.OnClickListener() {
			
			
			private Handler handler;

			@Override
			public void onClick(View v) {
				// A new code is made on every press, even when the amount is empty;
				// nextInt(900000) gives 0 to 899999, so adding 100000 keeps the code between
				// 100000 and 999999.
				cashmoney = clearingcash_money
						.getText().toString().trim();
				// six-digit verification code
				strnumcode = String
						.valueOf(100000 + new SecureRandom().nextInt(900000));
				if (TextUtils.isEmpty(cashmoney)) {
					Toast.makeText(getBaseContext(), "提现金额不能为空",
							Toast.LENGTH_SHORT).show();
					clearingcash_money.requestFocus();
				} else {
					// The code is shown and the countdown started only once an amount has been
					// entered.
					Toast.makeText(getBaseContext(), strnumcode, Toast.LENGTH_LONG)
							.show();
					time.start();
				}
			}
		});
	}

	private void intiData() {

		final Handler handler = new Handler() {
			private JSONObject jsonObject;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					jsonObject = new JSONObject((String) msg.obj);

					JSONObject jsObj = jsonObject
							.getJSONObject("data");
					JSONArray bannnerarray = jsObj
							.getJSONArray("rows");

					// getJSONObject(0) throws when "rows" is empty; the exception is caught and
					// the labels keep their layout text.
					JSONObject jsonObj = bannnerarray.getJSONObject(0);

					// 用户姓名
					String name = jsonObj
							.getString("name");
					clearingcash_name.setText(name);

					// 银行名称
					String bank = jsonObj.getString("bank");
					clearingcash_bank.setText(bank);

					// 卡号
					String account = jsonObj
							.getString("account");
					clearingcash_account.setText(account);

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Account/findByStore_id?store_id=58";

				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));

			}
		}).start();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			clearingcash_getverificationcode.setText("重新获取");
			clearingcash_getverificationcode.setClickable(true);
			clearingcash_getverificationcode.setTextColor(Color
					.parseColor("#2EAEF7"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			clearingcash_getverificationcode.setTextColor(Color
					.parseColor("#808080"));
			clearingcash_getverificationcode.setClickable(false);
			clearingcash_getverificationcode.setText("重新获取("
					+ millisUntilFinished / 1000 + "秒)");

		}
	}

	/**
	 * 金额提现
	 * 
	 * @param view
	 */
	public void clearingcash(View view) {

		// Checked first, so no field is validated while offline.
		if (!CommonUtils.isNetWorkConnected(ClearingCashActivity.this)) {
			Toast.makeText(ClearingCashActivity.this,
					"网络无法连接", Toast.LENGTH_SHORT).show();
			return;
		} else {

			String cashmoney = clearingcash_money.getText()
					.toString().trim();
			String verificationcode = clearingcash_verificationcode.getText()
					.toString().trim();

			if (TextUtils.isEmpty(cashmoney)) {
				Toast.makeText(ClearingCashActivity.this, "提现金额不能为空",
						Toast.LENGTH_SHORT).show();
				clearingcash_money.requestFocus();
			} else if (TextUtils.isEmpty(verificationcode)) {
				Toast.makeText(ClearingCashActivity.this, "验证码不能为空",
						Toast.LENGTH_SHORT).show();
				clearingcash_verificationcode.requestFocus();
			} else if (!verificationcode.equals(strnumcode)) {
				Toast.makeText(ClearingCashActivity.this, "验证码错误",
						Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(cashmoney)
					&& !TextUtils.isEmpty(verificationcode)) {

				final Handler clearingcash = new Handler() {

					private JSONObject jsonObject;

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						try {
							jsonObject = new JSONObject((String) msg.obj);
							// Status 1 closes the screen; any other status, or a reply that is not
							// JSON, shows the failure toast and keeps it open.
							if (jsonObject.getInt("status") == 1) {
								Toast.makeText(getApplicationContext(), "提现申请已提交", Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "提现申请失败", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "提现申请失败", Toast.LENGTH_LONG).show();
						}

					}

				};
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Uses the local cashmoney read when the user submits, appended to the
						// query as typed.
						String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Apply/addCashApply?store_id=58&money=" + cashmoney;
						clearingcash
								.sendMessage(clearingcash.obtainMessage(0,
										HttpUtil.queryStringForPost(orderurl)));
					}
				}).start();

			}
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

}
