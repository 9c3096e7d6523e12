/*
 * Collects a baby's nickname, sex, birthday and, when the checkbox is ticked, a guardian name and
 * ID card number, then registers the account and logs it straight in. onCreate runs initView and
 * then initData, which attaches listeners to the views initView looked up. The save button checks
 * the fields in a fixed order and calls register(). register() posts the form on a background
 * thread and hands the reply to a main-thread Handler. On success that Handler calls login(),
 * which posts again and routes by the returned account type, storing the user in the "user_id"
 * preferences only for "hy".
 */
package com.brilatia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.util.DateTimePickDialogUtil;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterActivity extends Activity {

	/**
	 * Set to 1 by the "女" button and 2 by the "男" button in showDialog, and sent as baby_sex; it
	 * stays 0 until one of them is pressed.
	 */
	protected int user_sex;
	protected String strnumcode;

	private Dialog dialog;
	private EditText endDateTime;
	/**
	 * Handed to DateTimePickDialogUtil as its starting date each time the birthday field is
	 * clicked.
	 */
	private String initEndDateTime = "2014年8月23日"; // 初始化结束时间

	private CheckBox register_issafe;
	private TextView register_getvoicecode;
	private Button register_save;
	private TextView register_agreement;
	private EditText register_user_name;
	/**
	 * Mirrors the checkbox (1 checked, 0 unchecked); it is sent as issafe and decides whether the
	 * guardian and ID card fields are validated.
	 */
	protected int issafe = 0;
	private EditText register_user_birthday;
	private EditText register_user_sex;
	private EditText register_user_guardian;
	private EditText register_user_idcard;
	private TextView TextView1;
	private EditText register_user_phone;
	private EditText register_phone;
	private Button register_getverificationcode;
	private EditText register_verificationcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acticity_register);
		// Must run before initData, because initData attaches listeners to the views that initView
		// looks up; otherwise those fields would still be null.
		initView(); // 初始化控件
		initData(); // 初始化数据
	}

	private void initView() {

		register_save = (Button) findViewById(R.id.register_save);
		register_issafe = (CheckBox) findViewById(R.id.register_issafe);
		register_agreement = (TextView) findViewById(R.id.register_agreement);
		register_user_name = (EditText) findViewById(R.id.register_user_name);
		register_user_sex = (EditText) findViewById(R.id.register_user_sex);
		register_user_birthday = (EditText) findViewById(R.id.register_user_birthday);
		register_user_guardian = (EditText) findViewById(R.id.register_user_guardian);
		register_user_idcard = (EditText) findViewById(R.id.register_user_idcard);
	}

	private void initData() {

		register_agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						AboutDetailsActivity.class);
				intent.putExtra("abouttype", "fwxy");
				intent.putExtra("abouttitle", "服务协议");
				startActivity(intent);
			}
		});

		// 选择性别
		register_user_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// 选择生日
		register_user_birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						RegisterActivity.this, initEndDateTime);
				// The picker is given the birthday field as its target, and that field's text is
				// what register() later sends as baby_birthday.
				dateTimePicKDialog.dateTimePicKDialog(register_user_birthday);
			}
		});

		// 是否添加监护人
		register_issafe
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// When checked, the guardian and ID card fields get a darker hint and
						// become focusable again, and focus moves to the guardian field so it can
						// be typed into at once.
						if (isChecked == true) {
							issafe = 1;
							register_user_guardian.setHintTextColor(Color
									.parseColor("#808080"));
							register_user_idcard.setHintTextColor(Color
									.parseColor("#808080"));
							register_user_guardian
									.setFocusableInTouchMode(true);
							register_user_guardian.setFocusable(true);
							register_user_guardian.requestFocus();
							register_user_idcard.setFocusableInTouchMode(true);
							register_user_idcard.setFocusable(true);

						} else {
							// register() sends the guardian and ID card text whatever issafe is,
							// so clearing them here means empty values go to the server when the
							// box is unchecked.
							issafe = 0;
							register_user_guardian.setHintTextColor(Color
									.parseColor("#c7c7c7"));
							register_user_guardian.setText("");
							register_user_guardian.setHint("监护人 或 宝宝姓名");
							register_user_idcard.setHintTextColor(Color
									.parseColor("#c7c7c7"));
							register_user_idcard.setText("");
							register_user_idcard.setHint("身份证号");
							register_user_guardian.setFocusable(false);
							register_user_guardian
									.setFocusableInTouchMode(false);
							register_user_idcard.setFocusable(false);
							register_user_idcard.setFocusableInTouchMode(false);
						}
					}
				});
		// 保存注册信息
		register_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks run in order: name, sex, birthday, then the guardian and ID card only
				// if issafe is 1. The first empty field shows a toast and takes focus, and no
				// request is made.
				if (TextUtils.isEmpty(register_user_name.getText().toString())) {
					Toast.makeText(getBaseContext(), "宝宝小名不能为空", Toast.LENGTH_SHORT).show();
					register_user_name.requestFocus();
				} else if (TextUtils.isEmpty(register_user_sex.getText()
						.toString())) {
					Toast.makeText(getBaseContext(), "请选择宝宝性别", Toast.LENGTH_SHORT).show();
					register_user_sex.requestFocus();
				} else if (TextUtils.isEmpty(register_user_birthday.getText()
						.toString())) {
					Toast.makeText(getBaseContext(), "请设置宝宝生日", Toast.LENGTH_SHORT).show();
					register_user_birthday.requestFocus();
				} else if (issafe == 1) {
					if (TextUtils.isEmpty(register_user_guardian.getText()
							.toString())) {
						Toast.makeText(getBaseContext(), "监护人 或 宝宝姓名不能为空", Toast.LENGTH_SHORT)
								.show();
						register_user_guardian.requestFocus();
					} else if (TextUtils.isEmpty(register_user_idcard.getText()
							.toString())) {
						Toast.makeText(getBaseContext(), "身份证不能为空", Toast.LENGTH_SHORT).show();
						register_user_idcard.requestFocus();
					} else {
						// 注册用户信息
						register();
					}
				} else {
					// 注册用户信息
					register();
				}
			}
		});
	}

	// 注册用户信息
	protected void register() {

		// This Handler is created on the main thread, because register() is reached from a click
		// listener, so handleMessage runs where Toast and finish() may be called.
		final Handler register = new Handler() {
			@Override
			public void handleMessage(Message register) {
				super.handleMessage(register);
				try {
					JSONObject jsonObject = new JSONObject((String)register.obj);
					// Only status 1 and 0 are handled; any other status, or a reply without
					// "status", does nothing apart from printing a JSONException.
					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(getApplicationContext(), "注册成功！正在登录...",
								Toast.LENGTH_LONG).show();
						// 注册成功之后保存用户信息自动登录
						login();
						// login() only starts its thread and returns, so this activity is finished
						// before the login reply arrives; that reply is still delivered to login's
						// own main-looper Handler.
						finish();
					} else if (jsonObject.getInt("status") == 0) {
						Toast.makeText(getApplicationContext(),
								jsonObject.getString("info"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The HTTP call runs off the main thread, and its result comes back to the main thread
		// only through the Handler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The phone comes from the "user_phone" intent extra and is used for both mobile
				// and tel. Only the guardian and baby names go through Uri.encode; the ID card and
				// birthday text are appended as typed.
				String orderurl = "http://www.portal.example/app/index.php/"
						+ "Interface/User/reg?mobile="
						+ getIntent().getStringExtra("user_phone") + "&issafe="
						+ issafe + "&fullname="
						+ Uri.encode(register_user_guardian.getText().toString())
						+ "&tel="
						+ getIntent().getStringExtra("user_phone")
						+ "&idcard="
						+ register_user_idcard.getText().toString()
						+ "&baby_name="
						+ Uri.encode(register_user_name.getText().toString())
						+ "&baby_sex=" + user_sex + "&baby_birthday="
						+ register_user_birthday.getText().toString()
						+ "&type=hy";
				// what is 0 and obj is the raw response, which handleMessage casts back to String.
				register.sendMessage(register.obtainMessage(0, HttpUtil
						.queryStringForPost(orderurl)));
			}
		}).start();
	}
	
	// 注册成功之后保存用户信息自动登录
	protected void login() {

		final Handler login = new Handler() {
			@Override
			public void handleMessage(Message login) {
				super.handleMessage(login);
				try {
					JSONObject jsonObject = new JSONObject((String)login.obj);
					// The branch depends on data.type: only "hy" saves the user locally before
					// opening MainActivity, while "hz" and "zy" just open their own activities.
					// Any other type leaves this screen open.
					if (jsonObject.getInt("status") == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.getString("type") != null && data.getString("type").equals("hy")) {
							// The same file and "state" key are reset to false by SplashActivity
							// on every launch, so "state" is true only after a login in this run.
							SharedPreferences id = getSharedPreferences("user_id", MODE_PRIVATE);
							SharedPreferences.Editor spEd = id.edit();
							spEd.putBoolean("state", true);
							spEd.putString("userid", data.getString("id"));
							spEd.putString("usertype", data.getString("type"));
							spEd.putString("head_thumb",
									data.getString("head_thumb"));
							spEd.putString("baby_name",
									data.getString("baby_name"));
							spEd.putString("userphone",
									data.getString("tel"));
							spEd.putString("score_total",
									data.getString("score_total"));
							// commit() writes synchronously, so these values are stored before
							// MainActivity is started on the next line.
							spEd.commit();
							startActivity(new Intent(RegisterActivity.this,
									MainActivity.class));
							Toast.makeText(getApplicationContext(), "登录成功",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (data.getString("type") != null && data.getString("type").equals("hz")) {
							startActivity(new Intent(RegisterActivity.this,
									CooperationActivity.class));
							Toast.makeText(getApplicationContext(), "登录成功",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (data.getString("type") != null && data.getString("type").equals("zy")) {
							startActivity(new Intent(RegisterActivity.this,
									DirectActivity.class));
							Toast.makeText(getApplicationContext(), "登录成功",
									Toast.LENGTH_LONG).show();
							finish();
						}
					} else if (jsonObject.getInt("status") == 0) {
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Only the mobile number from the "user_phone" extra is sent; no other credential
				// is added to this request.
				String orderurl = "http://www.portal.example/app/index.php/"
						+ "Interface/Login/login?mobile="
						+ getIntent().getStringExtra("user_phone");
				login.sendMessage(login.obtainMessage(0, HttpUtil
						.queryStringForPost(orderurl)));
			}
		}).start();
	}

	// 选择性别弹出框
	private void showDialog() {

		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		Button sex_nvi = (Button) view.findViewById(R.id.sex_nvi);
		Button sex_nan = (Button) view.findViewById(R.id.sex_nan);

		// A new Dialog is built on every call and replaces the field, so the buttons below always
		// dismiss the one just shown.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Together with the MATCH_PARENT width, this sizes the dialog to the screen width and its
		// content height.
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		// Showing the dialog before the listeners are set is fine, because no click can arrive
		// until this method returns to the main thread.
		dialog.show();

		// 女性
		sex_nvi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register_user_sex.setText("女");
				// The text and user_sex are set together, so the non-empty check on the sex field
				// also guarantees user_sex is no longer 0.
				user_sex = 1;
				dialog.dismiss();
			}
		});

		// 男性
		sex_nan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register_user_sex.setText("男");
				user_sex = 2;
				dialog.dismiss();
			}
		});
	}

	/**
	 * 关闭当前Activity
	 */
	public void back(View view) {
		// Public and taking a View, so a layout onClick attribute can call it; it only closes the
		// screen.
		this.finish();
	}
}
