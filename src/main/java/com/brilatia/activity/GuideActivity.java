/*
 * First-run guide screen. Its start button records in the "first_install" preferences that the
 * guide has been seen, then opens the member home screen.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.brilatia.R;

/**
 * 引导界面（首次安装时显示）
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.iv_start_brilatia).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 以后启动不再显示引导界面
						SharedPreferences.Editor spEd = getSharedPreferences(
								"first_install", MODE_PRIVATE).edit();
						// Setting "isFirstIn" to false is what suppresses this guide on later
						// launches.
						spEd.putBoolean("isFirstIn", false);
						spEd.commit();
						startActivity(new Intent(GuideActivity.this,
								MainActivity.class));
						// Finishing removes the guide from the back stack, so Back from the home
						// screen does not return here.
						finish();
					}
				});
	}
}
