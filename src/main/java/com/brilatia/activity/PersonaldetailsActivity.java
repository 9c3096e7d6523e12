/*
 * Personal details screen: loads the logged-in user's baby name, sex, birthday and phone by the
 * "userid" stored in the "user_id" preferences, and shows them. Tapping name, sex or birthday
 * opens ChangeinfoActivity with a title, the current text and an info id.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情
 */
public class PersonaldetailsActivity extends Activity implements
		View.OnClickListener {

	private TextView personaldetails_nameshow, personaldetails_gendershow,
			personaldetails_birthdayshow, personaldetails_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldetails);
		personaldetails_nameshow = (TextView) findViewById(R.id.personaldetails_nameshow);
		personaldetails_gendershow = (TextView) findViewById(R.id.personaldetails_gendershow);
		personaldetails_birthdayshow = (TextView) findViewById(R.id.personaldetails_birthdayshow);
		personaldetails_phone = (TextView) findViewById(R.id.personaldetails_phone);
		findViewById(R.id.personaldetails_name).setOnClickListener(this);
		findViewById(R.id.personaldetails_gender).setOnClickListener(this);
		findViewById(R.id.personaldetails_birthday).setOnClickListener(this);
		initData();
	}

	private void initData() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					JSONObject datajson = new JSONObject(
							CommonUtils.removeBOM((String) msg.obj))
							.getJSONObject("data");
					personaldetails_nameshow.setText(datajson
							.getString("baby_name"));
					// Only the string "1" maps to the female label; any other value, including
					// empty, shows male.
					personaldetails_gendershow.setText("1".equals(datajson
							.getString("baby_sex")) ? "女" : "男");
					personaldetails_birthdayshow.setText(datajson
							.getString("baby_birthday"));
					personaldetails_phone.setText(datajson.getString("tel"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If no "userid" was ever saved, the id parameter is empty and the response will
				// not parse, leaving the fields blank.
				String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/User/getByID?id="
						+ getSharedPreferences("user_id", MODE_PRIVATE).getString(
								"userid", "");
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ChangeinfoActivity.class);
		int id = v.getId();
		// Info ids: "1" for name, "2" for sex, "3" for birthday. The values passed are the
		// on-screen texts, so the sex is sent as its label, not as "0"/"1".
		if (id == R.id.personaldetails_name) {
			intent.putExtra("changeinfotitle", "宝宝小名");
			intent.putExtra("changeinfocontent", personaldetails_nameshow.getText().toString());
			intent.putExtra("infoid", "1");
		} else if (id == R.id.personaldetails_gender) {
			intent.putExtra("changeinfotitle", "宝宝性别");
			intent.putExtra("changeinfocontent", personaldetails_gendershow.getText().toString());
			intent.putExtra("infoid", "2");
		} else {
			intent.putExtra("changeinfotitle", "宝宝生日");
			intent.putExtra("changeinfocontent", personaldetails_birthdayshow.getText().toString());
			intent.putExtra("infoid", "3");
		}
		startActivity(intent);
		// This screen is closed, so it is not on the back stack behind ChangeinfoActivity.
		finish();
	}

	public void back(View view) {
		finish();
	}
}
