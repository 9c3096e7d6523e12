/*
 * Base for tabbed screens that switch between fragments in R.id.fragment_container. It hides the
 * visible fragment and shows the chosen one, adding it only on its first use, so fragments stay
 * attached with their views and state.
 */
package com.brilatia.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brilatia.R;

/**
 * 合作商家、直营店的分页首页：每页的 fragment 建一次后一直留在本页面上，请求回来时仍拿得到 getActivity()
 */
public abstract class TabsActivity extends FragmentActivity {

	/**
	 * The fragment currently visible; null until the first show().
	 */
	private Fragment shownFragment;

	/**
	 * 隐藏当前页、显示所按的页（第一次时加入）
	 */
	protected void show(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (shownFragment != null) {
			transaction.hide(shownFragment);
		}
		// A fragment already added is only un-hidden; adding it twice to the same manager would
		// throw.
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.fragment_container, fragment);
		}
		transaction.commit();
		// Runs the transaction now instead of on a later frame, so the fragment is attached when
		// show() returns.
		getSupportFragmentManager().executePendingTransactions();
		shownFragment = fragment;
	}
}
