/*
 * Shows a merchant menu whose rows each open another activity. initView registers this fragment as
 * the click listener on every row, and onClick maps the clicked view's id to the activity it
 * starts.
 */
package com.brilatia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brilatia.R;
import com.brilatia.activity.AboutActivity;
import com.brilatia.activity.CheckVipActivity;
import com.brilatia.activity.MerchantEventActivity;
import com.brilatia.activity.OpenCardActivity;
import com.brilatia.activity.SwipingCardActivity;

public class CooperationMyFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//  Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_cooperation_my, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The rows are looked up only after the activity exists, when getView() returns the
		// inflated layout.
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	
	private void initView() {
		RelativeLayout cooperation_my_event = (RelativeLayout) getView().findViewById(R.id.cooperation_my_event);
		RelativeLayout cooperation_my_open_card = (RelativeLayout) getView().findViewById(R.id.cooperation_my_open_card);
		RelativeLayout cooperation_my_swiping_card = (RelativeLayout) getView().findViewById(R.id.cooperation_my_swiping_card);
		RelativeLayout cooperation_my_vip_list = (RelativeLayout) getView().findViewById(R.id.cooperation_my_vip_list);
		RelativeLayout cooperation_my_shop = (RelativeLayout) getView().findViewById(R.id.cooperation_my_shop);
		RelativeLayout cooperation_my_about = (RelativeLayout) getView().findViewById(R.id.cooperation_my_about);
		
		cooperation_my_event.setOnClickListener(this);
		cooperation_my_open_card.setOnClickListener(this);
		cooperation_my_swiping_card.setOnClickListener(this);
		cooperation_my_vip_list.setOnClickListener(this);
		cooperation_my_shop.setOnClickListener(this);
		cooperation_my_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch goes by view id, so a registered row whose id matches no branch starts nothing
		// when clicked.
		int id = v.getId();
		if (id == R.id.cooperation_my_event) {
			startActivity(new Intent(getActivity(),MerchantEventActivity.class));
		} else if (id == R.id.cooperation_my_open_card) {
			startActivity(new Intent(getActivity(),OpenCardActivity.class));
		} else if (id == R.id.cooperation_my_swiping_card) {
			startActivity(new Intent(getActivity(),SwipingCardActivity.class));
		} else if (id == R.id.cooperation_my_vip_list) {
			startActivity(new Intent(getActivity(),CheckVipActivity.class));
		} else if (id == R.id.cooperation_my_about) {
			startActivity(new Intent(getActivity(),AboutActivity.class));
			// About also finishes the host activity, so going back from AboutActivity does not
			// return to this menu.
			getActivity().finish();
		}
		
	}

	private void initData() {
		
	}
	
}
