/*
 * Collects card details from eight text fields and, when confirm is called, sends them in one
 * query string to the addCard endpoint from a background thread. The response is passed to a
 * main-thread Handler, which reads its status field and shows a success or failure toast. back
 * only finishes the activity.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenCardActivity extends Activity {

	private EditText opencard_card_num;
	private EditText opencard_baby_name;
	private EditText opencard_baby_birthday;
	private EditText opencard_user_mobile;
	private EditText opencard_price;
	private EditText opencard_num;
	private EditText opencard_effect_time;
	private EditText opencard_expire_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_opencard);
		initView();
	}

	private void initView() {
		opencard_card_num = (EditText) findViewById(R.id.opencard_card_num);
		opencard_baby_name = (EditText) findViewById(R.id.opencard_baby_name);
		opencard_baby_birthday = (EditText) findViewById(R.id.opencard_baby_birthday);
		opencard_user_mobile = (EditText) findViewById(R.id.opencard_user_mobile);
		opencard_price = (EditText) findViewById(R.id.opencard_price);
		// The opencard_num field is bound to the view opencard_remain_count and supplies both the
		// num and the remain_count parameters.
		opencard_num = (EditText) findViewById(R.id.opencard_remain_count);
		opencard_effect_time = (EditText) findViewById(R.id.opencard_effect_time);
		opencard_expire_time = (EditText) findViewById(R.id.opencard_expire_time);
	}

	public void back(View view) {
		finish();
	}

	public void confirm(View view) {
		// This Handler is created on the main thread when confirm runs, so the toast is shown on
		// the main thread once the background request posts its result.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// getString throws JSONException when status is absent, and that case is only
					// logged. "1" shows one toast and "false" shows the other, while any other
					// value shows nothing.
					if (jsonObject.getString("status") != null
							&& jsonObject.getString("status").equals("1")) {
						Toast.makeText(OpenCardActivity.this.getBaseContext(),"建卡成功", Toast.LENGTH_SHORT)
								.show();
					} else if (jsonObject.getString("status") != null
							&& jsonObject.getString("status").equals("false")) {
						Toast.makeText(OpenCardActivity.this.getBaseContext(),"建卡失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Field values are appended as their raw text, and only baby_name goes through
				// Uri.encode. store_id and create_type are fixed values, not read from the form.
				String orderurl = "http://www.merchant-service.example/baby/index.php/Interface/Card/addCard"
						+ "?card_num=" + opencard_card_num.getText()
						+ "&price=" + opencard_price.getText()
						+ "&num=" + opencard_num.getText()
						+ "&remain_count=" + opencard_num.getText()
						+ "&user_mobile=" + opencard_user_mobile.getText()
						+ "&baby_name=" + Uri.encode(opencard_baby_name.getText().toString())
						+ "&baby_birthday=" + opencard_baby_birthday.getText()
						+ "&store_id=21"
						+ "&effect_time=" + opencard_effect_time.getText()
						+ "&expire_time=" + opencard_expire_time.getText()
						+ "&create_type=sh";
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

}
