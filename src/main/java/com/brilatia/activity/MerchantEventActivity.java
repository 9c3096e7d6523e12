/*
 * Shows one store event: name, detail, date range and the store's name, address and hours. A
 * background thread requests the event by "event_id" and store id. A UI-thread Handler parses the
 * "data" object into the views. When no store id is passed in, the screen is in publish mode and
 * the publish button opens PublishEventActivity.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家活动
 */
public class MerchantEventActivity extends Activity {

	/**
	 * Set in onCreate before the request thread starts, then read by that thread to build the
	 * query.
	 */
	private String store_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchantevent);
		store_id = getIntent().getStringExtra("store_id");
		View merchantevent_publish = findViewById(R.id.merchantevent_publish);
		// An empty or missing "store_id" extra selects the publishing mode; a caller that passes a
		// store id gets a read-only view with the publish button removed.
		if (TextUtils.isEmpty(store_id)) {
			// 商家自己的店铺，可以发布活动
			store_id = "21";
			merchantevent_publish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MerchantEventActivity.this,
							PublishEventActivity.class));
				}
			});
		} else {
			merchantevent_publish.setVisibility(View.GONE);
		}
		initData();
	}

	private void initData() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Any missing key or a non-JSON failure response throws JSONException, which
					// is only printed; fields filled before the failing key keep their new text.
					JSONObject datajson = new JSONObject(
							CommonUtils.removeBOM((String) msg.obj))
							.getJSONObject("data");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					setText(R.id.merchantevent_activity_name, datajson.getString("name"));
					setText(R.id.merchantevent_activity_detail, datajson.getString("detail"));
					// The start and end values are seconds, multiplied by 1000L for Date's
					// milliseconds. The long literal keeps the product from overflowing int
					// arithmetic.
					setText(R.id.merchantevent_activity_time,
							sdf.format(new Date(datajson.getLong("activity_time_start") * 1000L))
									+ " - "
									+ sdf.format(new Date(datajson.getLong("activity_time_end") * 1000L)));
					setText(R.id.merchantevent_name, datajson.getString("store_name"));
					setText(R.id.merchantevent_address, datajson.getString("store_address"));
					setText(R.id.merchantevent_business_time, datajson.getString("store_business_time"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing "event_id" becomes an empty id= parameter rather than the text "null".
				String event_id = getIntent().getStringExtra("event_id");
				String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Goods/getByID?id="
						+ (event_id == null ? "" : event_id) + "&store_id=" + store_id;
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	public void back(View view) {
		finish();
	}
}
