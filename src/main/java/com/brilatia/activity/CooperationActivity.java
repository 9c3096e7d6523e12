package com.brilatia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilatia.R;
import com.brilatia.fragment.CooperationClearingFragment;
import com.brilatia.fragment.CooperationMainFragment;
import com.brilatia.fragment.CooperationMyFragment;

/**
 * 合作商家：首页、结算、我的
 */
public class CooperationActivity extends FragmentActivity implements
		View.OnClickListener {

	private final Fragment mainFragment = new CooperationMainFragment();
	private final Fragment clearingFragment = new CooperationClearingFragment();
	private final Fragment myFragment = new CooperationMyFragment();
	private Fragment shownFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperation);
		findViewById(R.id.btn_main).setOnClickListener(this);
		findViewById(R.id.btn_clearing).setOnClickListener(this);
		findViewById(R.id.btn_my).setOnClickListener(this);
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

	/**
	 * 隐藏当前页、显示所按的页（第一次时加入），各页一直留在本页面上，请求回来时仍拿得到 getActivity()
	 */
	private void show(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (shownFragment != null) {
			transaction.hide(shownFragment);
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.fragment_container, fragment);
		}
		transaction.commit();
		getSupportFragmentManager().executePendingTransactions();
		shownFragment = fragment;
	}
}
