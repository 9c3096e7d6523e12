/*
 * Shows a fading splash screen, asks the server for the latest app version, records whether an
 * update exists, and then moves on. On each start, initData marks the user as logged out in
 * "user_id" and reads the first-install flag. It then starts the version request, whose
 * main-thread Handler stores the result in "app_version" and always calls updata(). updata() waits
 * four seconds on a new thread and then opens MainActivity, or GuideActivity on a first install.
 * The wait begins only after the version reply, or its parse failure, is handled.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏欢迎界面
 */
public class SplashActivity extends Activity {

	private LinearLayout rootLayout;
	// 界面停留的时间
	private static final int sleepTime = 4000;
	protected boolean first_install;
	private SharedPreferences preferences;
	private boolean isFirstIn;
	private TextView versionText;
	private TextView app_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * 根据SharedPreferences判断是否第一次安装程序,否->主界面,是->引导界面
	 */
	private void initData() {

		// Every launch resets "state" to false in the same preferences that RegisterActivity's
		// login sets to true.
		SharedPreferences id = getSharedPreferences("user_id", MODE_PRIVATE);
		SharedPreferences.Editor spEd = id.edit();
		spEd.putBoolean("state", false);
		spEd.commit();

		preferences = getSharedPreferences("first_install", MODE_PRIVATE);
		// Defaults to true when the key is absent; it is not written in this class, so it decides
		// between the guide and the main screen.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		
		// 获取服务器版本号
		getServerVersion();

		versionText.setText(getVersion());
		// 设置欢迎界面的透明度渐变动画
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		// The root layout fades from 30% to full opacity over 1.5 seconds, while the version
		// request runs in parallel.
		animation.setDuration(1500);
		rootLayout.startAnimation(animation);

	}
	
	/**
	 * 停留后跳转至主界面或引导界面
	 */
	private void updata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The sleep runs on its own thread, so the splash animation and UI are not
					// blocked while it waits.
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 非第一次安装进入主界面,否则进入引导界面
				if (!isFirstIn) {
					// 在4秒之后执行这段代码
					startActivity(new Intent(SplashActivity.this,
							MainActivity.class));
					finish();
				} else {
					// 在4秒之后执行这段代码
					startActivity(new Intent(SplashActivity.this,
							GuideActivity.class));
					finish();
				}
			}
		}).start();
	}
	private void initView() {

		rootLayout = (LinearLayout) findViewById(R.id.splash_root);
		versionText = (TextView) findViewById(R.id.tv_version);
		app_type = (TextView) findViewById(R.id.app_type);
	}

	// 获取服务器版本号
	private void getServerVersion() {
		
		final Handler handler = new Handler() {

			private JSONObject jsonObject;
			private SharedPreferences.Editor spEd;

			@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				try {
					// A leading byte order mark is removed first, because JSONObject would
					// otherwise reject the reply.
					jsonObject = new JSONObject(CommonUtils.removeBOM((String) msg.obj));
					JSONObject datajson = jsonObject
							.getJSONObject("data");

					SharedPreferences appinfo = getSharedPreferences(
							"app_version", MODE_PRIVATE);
					SharedPreferences.Editor spEd = appinfo.edit();
					// If the installed versionCode equals the server's "version", only
					// updata=false is stored. Otherwise the server's version, name, comment and
					// download URL are saved for later use.
					if (getVersionCode() == datajson.getInt("version")) {
						spEd.putBoolean("updata", false);
						spEd.commit();
						updata();
					} else {
						spEd.putBoolean("updata", true);
						spEd.putInt("versioncode", datajson.getInt("version"));
						spEd.putString("version_name",
								datajson.getString("version_name"));
						spEd.putString("comment", datajson.getString("comment"));
						spEd.putString("downloadurl",
								datajson.getString("downloadurl"));
						spEd.commit();
						updata();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed still leads to updata(), so the app always
					// leaves the splash screen.
					updata();
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				String orderurl = "http://www.portal.example/app/index.php/"
						+ "Interface/Version/find";
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 获取当前版本号
	 */
	private int getVersionCode() {
		// Stays 0 if the package lookup fails, so that result is compared with the server version.
		int i = 0;
		// 获取包管理者
		PackageManager pm = this.getPackageManager();
		try {
			// 获取包的基本信息
			PackageInfo packinfo = pm.getPackageInfo(this.getPackageName(), 0);
			i = packinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	private String getVersion() {
		// The version_number_is_wrong string is shown if the package's versionName cannot be read.
		String st = getResources().getString(R.string.Version_number_is_wrong);
		// 获取包管理者
		PackageManager pm = this.getPackageManager();
		try {
			// 获取包的基本信息
			PackageInfo packinfo = pm.getPackageInfo(this.getPackageName(), 0);
			st = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return st;
	}
}
