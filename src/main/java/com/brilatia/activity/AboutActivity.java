/*
 * About screen: shows the installed version name and offers three actions. The actions are the
 * service agreement text (through AboutDetailsActivity), the feedback screen, and logging out to
 * the login screen.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilatia.R;

/**
 * 关于
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_about);
		TextView about_version = (TextView) findViewById(R.id.about_version);
		// getPackageInfo on this app's own package name reads the versionName from the installed
		// manifest; if the lookup fails, a fixed error string is shown instead.
		try {
			about_version.setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			about_version.setText(R.string.Version_number_is_wrong);
		}
		findViewById(R.id.about_agreement).setOnClickListener(this);
		findViewById(R.id.about_opinion).setOnClickListener(this);
		findViewById(R.id.about_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.about_agreement) {
			Intent intent = new Intent(this, AboutDetailsActivity.class);
			// AboutDetailsActivity appends "abouttype" to its request query to pick the text, and
			// shows "abouttitle" as its heading.
			intent.putExtra("abouttype", "fwxy");
			intent.putExtra("abouttitle", "服务协议");
			startActivity(intent);
		} else if (id == R.id.about_opinion) {
			startActivity(new Intent(this, EvaluateActivity.class));
		} else if (id == R.id.about_exit) {
			// 退出登录
			SharedPreferences.Editor spEd = getSharedPreferences("user_id", MODE_PRIVATE)
					.edit();
			// Clearing "state" in the "user_id" preferences logs the user out. commit() writes
			// synchronously, so LoginActivity already sees the new value when it starts.
			spEd.putBoolean("state", false);
			spEd.commit();
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing here keeps Back on the login screen from returning to this logged-out
			// page.
			finish();
		}
	}

	public void back(View view) {
		finish();
	}
}
