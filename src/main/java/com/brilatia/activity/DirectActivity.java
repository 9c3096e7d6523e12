/*
 * Direct store screen with two tabs, opening a card and swiping a card, switched through
 * TabsActivity.show. The layout's confirm button calls back into the activity, which forwards the
 * click to the open-card fragment.
 */
package com.brilatia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brilatia.R;
import com.brilatia.fragment.DirectOpenCardFragment;
import com.brilatia.fragment.DirectSwipingCardFragment;

/**
 * 直营店：开卡、刷卡
 */
public class DirectActivity extends TabsActivity implements
		View.OnClickListener {

	/**
	 * Typed as DirectOpenCardFragment rather than Fragment so confirm() can call its confirm
	 * method directly.
	 */
	private final DirectOpenCardFragment openCardFragment = new DirectOpenCardFragment();
	private final Fragment swipingCardFragment = new DirectSwipingCardFragment();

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
		// android:onClick looks the method up on the hosting Activity, not the fragment, so the
		// call has to be forwarded here.
		openCardFragment.confirm(view);
	}
}
