/*
 * Merchant partner home screen with three tabs: home, clearing and mine. Each tab is one fragment
 * created with the activity. Switching tabs goes through TabsActivity.show, which hides the
 * current fragment and shows or adds the chosen one, so a tab keeps its state between switches.
 */
package com.brilatia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brilatia.R;
import com.brilatia.fragment.CooperationClearingFragment;
import com.brilatia.fragment.CooperationMainFragment;
import com.brilatia.fragment.CooperationMyFragment;

/**
 * 合作商家：首页、结算、我的
 */
public class CooperationActivity extends TabsActivity implements
		View.OnClickListener {

	/**
	 * Created once per activity instance, so show() reuses the same fragment object and only adds
	 * it the first time.
	 */
	private final Fragment mainFragment = new CooperationMainFragment();
	private final Fragment clearingFragment = new CooperationClearingFragment();
	private final Fragment myFragment = new CooperationMyFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperation);
		findViewById(R.id.btn_main).setOnClickListener(this);
		findViewById(R.id.btn_clearing).setOnClickListener(this);
		findViewById(R.id.btn_my).setOnClickListener(this);
		// The home tab is shown first; the other tabs are not added until they are pressed.
		show(mainFragment);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_main) {
			show(mainFragment);
		} else if (id == R.id.btn_clearing) {
			show(clearingFragment);
		} else if (id == R.id.btn_my) {
			show(myFragment);
		}
	}
}
