/*
 * Loads a fixed store's record list from the server and shows it in vip_list. initData starts a
 * thread that fetches the JSON and posts it to a Handler created on the main thread. The Handler
 * strips a leading byte order mark and parses each data entry into a map of four strings held in
 * its own list, then binds a new VipListAdapter. back simply finishes the activity.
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
import com.brilatia.adapter.VipListAdapter;
import com.brilatia.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipListActivity extends Activity {
	private ListView vip_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_viplist);
		initView();
		initData();
	}

	private void initView() {
		vip_list = (ListView) findViewById(R.id.vip_list);
	}

	private void initData() {
		final Handler mHandler = new Handler() {
			// This list belongs to the Handler, so it exists once per initData call, and every
			// parsed row is appended to it.
			ArrayList<HashMap<String, String>> viplist = new ArrayList<HashMap<String, String>>();

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					parseJsonViplist(getNoBOMStr((String) msg.obj));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// The adapter is set even when parsing throws. It then shows the rows added before
				// the failure, or an empty list.
				VipListAdapter viplistadapter = new VipListAdapter(
						VipListActivity.this, viplist);
				vip_list.setAdapter(viplistadapter);
				vip_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

			}

			/**
			 * 解析网络上获取的json串
			 * 
			 * @param orderjson
			 * @throws Throwable
			 */
			private void parseJsonViplist(String orderjson) throws Throwable {
				JSONObject jsonStr = new JSONObject(orderjson);
				JSONArray orderarray = jsonStr.getJSONArray("data");

				for (int i = 0; i < orderarray.length(); i++) { // 解析map
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jsonObj = orderarray.getJSONObject(i);
					String baby_name = jsonObj.getString("baby_name");
					map.put("baby_name", baby_name);
					String user_mobile = jsonObj.getString("user_mobile");
					map.put("user_mobile", user_mobile);
					// card_time is stored exactly as the server sends it, with no date formatting.
					String card_time = jsonObj.getString("card_time");
					map.put("card_time", card_time);
					String head_thumb = jsonObj.getString("head_thumb");
					map.put("head_thumb", head_thumb);
					viplist.add(map);
				}

			}

		};
		new Thread() {
			@Override
			public void run() {

				String orderurl = "http://www.service.example/baby/index.php/Interface/Card_record/storeList?store_id=21";
				mHandler.sendMessage(mHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			};
		}.start();
	}

	/**
	 * 去除json串首的BOM
	 * 
	 * @param str
	 * @return
	 */
	private String getNoBOMStr(String str) {
		return ((str != null) && (str.startsWith("\uFEFF"))) ? str
				.substring(1) : str;
	}

	/**
	 * The View parameter matches the signature of an android:onClick handler. The method only
	 * finishes the activity.
	 */
	public void back(View v) {
		finish();
	}
}
