package com.brilatia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilatia.R;
import com.brilatia.fragment.DirectOpenCardFragment;
import com.brilatia.fragment.DirectSwipingCardFragment;

/**
 * 直营店：开卡、刷卡
 */
public class DirectActivity extends FragmentActivity implements
		View.OnClickListener {

	private final DirectOpenCardFragment openCardFragment = new DirectOpenCardFragment();
	private final Fragment swipingCardFragment = new DirectSwipingCardFragment();
	private Fragment shownFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct);
		findViewById(R.id.btn_open_card).setOnClickListener(this);
		findViewById(R.id.btn_swiping_card).setOnClickListener(this);
		show(openCardFragment);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_open_card) {
			show(openCardFragment);
		} else if (v.getId() == R.id.btn_swiping_card) {
			show(swipingCardFragment);
		}
	}

	/**
	 * fragment_opencard 的确认按钮 android:onClick="confirm" 调到这里，交给开卡页
	 */
	public void confirm(View view) {
		openCardFragment.confirm(view);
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
