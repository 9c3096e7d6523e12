package com.brilatia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperation);
		findViewById(R.id.btn_main).setOnClickListener(this);
		findViewById(R.id.btn_clearing).setOnClickListener(this);
		findViewById(R.id.btn_my).setOnClickListener(this);
		show(new CooperationMainFragment());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_main) {
			show(new CooperationMainFragment());
		} else if (id == R.id.btn_clearing) {
			show(new CooperationClearingFragment());
		} else if (id == R.id.btn_my) {
			show(new CooperationMyFragment());
		}
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment).commit();
	}
}
