/*
 * Shows the VIP card records in a list. onCreate finds the ListView, then initData fetches the
 * records on a background thread and posts the raw reply to a Handler created on the main thread.
 * The Handler strips a leading BOM, turns each entry of the "data" array into a map of baby_name,
 * user_mobile, card_time and head_thumb, and binds the maps through CheckVipAdapter.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilatia.R;
import com.brilatia.adapter.CheckVipAdapter;
import com.brilatia.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的vip
 */
public class CheckVipActivity extends Activity {

	private ListView checkvip_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_checkvip);
		initView();
		initData();
	}

	private void initView() {

		checkvip_list = (ListView) findViewById(R.id.checkvip_list);

	}

	private void initData() {

		final Handler mHandler = new Handler() {

			// Lives as long as the Handler and is appended to on every message, never cleared.
			ArrayList<HashMap<String, String>> checkviplist = new ArrayList<HashMap<String, String>>();

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					// A parse error is caught and logged, and the adapter is still set with the
					// rows added before the error, which may be none.
					parseJsonCheckviplist(getNoBOMStr((String) msg.obj));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				CheckVipAdapter checkviplistadapter = new CheckVipAdapter(
						CheckVipActivity.this, checkviplist);
				checkvip_list.setAdapter(checkviplistadapter);
				checkvip_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});

			}

			private void parseJsonCheckviplist(String orderjson) throws Throwable {

				JSONObject jsObj = new JSONObject(orderjson);
				// getJSONArray throws if "data" is missing or not an array; getString throws on
				// any missing key, which stops the loop at that entry.
				JSONArray orderarray = jsObj.getJSONArray("data");

				for (int i = 0; i < orderarray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jsonObj = orderarray.getJSONObject(i);

					String baby_name = jsonObj.getString("baby_name");
					map.put("baby_name", baby_name);

					String user_mobile = jsonObj.getString("user_mobile");
					map.put("user_mobile", user_mobile);

					String card_time = jsonObj.getString("card_time");
					map.put("card_time", card_time);

					String head_thumb = jsonObj.getString("head_thumb");
					map.put("head_thumb", head_thumb);

					checkviplist.add(map);
				}
			}

		};

		new Thread() {
			@Override
			public void run() {

				String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Card_record/storeList?store_id=21";
				mHandler.sendMessage(mHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}.start();

	}

	private String getNoBOMStr(String str) {
		if (str != null && str.startsWith("\uFEFF")) {
			return str.substring(1);
		}
		return str;
	}

	public void back(View view) {
		finish();
	}

}
