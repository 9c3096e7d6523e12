/*
 * Member home screen. It binds each entry view to the screen it opens through two parallel arrays.
 * On creation it saves the device's last known position into the "user_id" preferences for the
 * screens that read it later.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.brilatia.R;

/**
 * 会员首页：各功能入口
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Parallel to SCREENS: the view id at index i opens the activity at index i. Both arrays must
	 * stay the same length and order; for example, index 7 maps home_menu_about to AboutActivity.
	 */
	private static final int[] ENTRIES = { R.id.home_today,
			R.id.home_merchant_seeall, R.id.home_menu_order,
			R.id.home_menu_events, R.id.home_redpacket, R.id.home_menu_hand,
			R.id.home_menu_personal, R.id.home_menu_about, R.id.hoem_login_no };
	private static final Class<?>[] SCREENS = { FindActivity.class,
			MerchantListActivity.class, OrderActivity.class,
			MyEventActivity.class, RedpacketActivity.class,
			VipCardActivity.class, PersonaldetailsActivity.class,
			AboutActivity.class, LoginActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
		saveLocation();
	}

	/**
	 * 保存设备最近的位置，活动、商家列表和地图从 "user_id" 里读取
	 */
	private void saveLocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = null;
		try {
			// GPS is tried first and the network provider only when GPS has no cached fix. Neither
			// call starts a new location request.
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// Without location permission, getLastKnownLocation throws SecurityException; the
			// position stays null and any previously saved coordinates are left unchanged.
			e.printStackTrace();
		}
		if (location != null) {
			SharedPreferences.Editor spEd = getSharedPreferences("user_id", MODE_PRIVATE)
					.edit();
			// Coordinates are stored as decimal strings, since SharedPreferences has no double
			// type.
			spEd.putString("latitude", String.valueOf(location.getLatitude()));
			spEd.putString("longitude", String.valueOf(location.getLongitude()));
			spEd.commit();
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ENTRIES.length; i++) {
			// A linear scan over the nine entries; the matching index selects the screen class.
			if (v.getId() == ENTRIES[i]) {
				startActivity(new Intent(this, SCREENS[i]));
			}
		}
	}
}
