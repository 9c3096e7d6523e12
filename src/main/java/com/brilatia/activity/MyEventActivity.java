/*
 * Shows the current user's events as a paged list, ten rows per page, requested with the "userid"
 * value from the "user_id" preferences. A background thread fetches each page and passes the
 * response to a main-thread Handler, which parses it into myeventlist. The Handler then builds a
 * MyEventAdapter for page 1 or notifies the existing adapter for later pages. Refresh clears the
 * list and resets the counter, load-more fetches the next page, and a tap opens
 * MerchantEventActivity for the chosen event.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.brilatia.R;
import com.brilatia.adapter.MyEventAdapter;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;
import com.brilatia.util.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEventActivity extends Activity implements XListView.IXListViewListener{

	private ArrayList<HashMap<String, String>> myeventlist = new ArrayList<HashMap<String, String>>();
	private XListView mmyeventlist;
	private Handler mHandler;
	/**
	 * Last page requested. It starts at 0 and each initData call increments it before use, so
	 * calls after onCreate request pages 1, 2, 3 until a refresh resets it.
	 */
	private int i = 0;
	protected MyEventAdapter myeventAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myevent);
		mHandler = new Handler();
		initView();
		initData();

	}

	private void initView() {
		mmyeventlist = (XListView) findViewById(R.id.myevent_list);
		mmyeventlist.setPullLoadEnable(true);
		mmyeventlist.setXListViewListener(this);
	}

	private void initData() {
		// Kept final so the background thread and the handler use the page number of this request
		// rather than a later value of i.
		final int page = ++i;
		Handler myevent = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					parseJsonMyeventlist(CommonUtils.removeBOM((String) msg.obj));// 解析json串
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The first page replaces the adapter, and later pages reuse it because parsing
				// only appends to myeventlist.
				if (page == 1) {
					myeventAdapter = new MyEventAdapter(
							MyEventActivity.this, myeventlist);
					mmyeventlist.setAdapter(myeventAdapter);
				} else {
					myeventAdapter.notifyDataSetChanged();
				}

				mmyeventlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MyEventActivity.this,
								MerchantEventActivity.class);
						// The row's store_id and its own id are passed together. position - 1 maps
						// list position 1 to myeventlist index 0.
						intent.putExtra("store_id", myeventlist.get(position - 1).get("store_id"));
						intent.putExtra("event_id", myeventlist.get(position - 1).get("id"));
						startActivity(intent);
					}
				});
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// If no userid is stored, the default "" makes the request carry an empty user_id.
				String orderurl = "http://www.merchant-service.example/baby/index.php/Interface/Goods/userActivityList"
						+ "?user_id="
						+ getSharedPreferences("user_id", MODE_PRIVATE).getString(
								"userid", "")
						+ "&page=" + page + "&rows=10";
				myevent.sendMessage(myevent.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

	protected void parseJsonMyeventlist(String myeventtlist)
			throws JSONException {
		// Any missing key among the ten read per row throws JSONException. The handler only logs
		// that exception, and rows parsed before it remain in the list.
		JSONObject jsonObject = new JSONObject(myeventtlist);
		JSONObject datajson = jsonObject.getJSONObject("data");
		JSONArray array = datajson.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			String id = jsonObj.getString("id");
			map.put("id", id);
			String store_id = jsonObj.getString("store_id");
			map.put("store_id", store_id);
			String store_name = jsonObj.getString("store_name");
			map.put("store_name", store_name);
			String detail = jsonObj.getString("detail");
			map.put("detail", detail);
			String activity_time_start = jsonObj.getString("activity_time_start");
			map.put("activity_time_start", activity_time_start);
			String activity_time_end = jsonObj.getString("activity_time_end");
			map.put("activity_time_end", activity_time_end);
			String head_thumb = jsonObj.getString("head_thumb");
			map.put("head_thumb", head_thumb);
			String activity_user_num = jsonObj.getString("activity_user_num");
			map.put("activity_user_num", activity_user_num);
			String store_order_sum = jsonObj.getString("store_order_sum"); 
			map.put("store_order_sum", store_order_sum);
			String store_score = jsonObj.getString("store_score");
			map.put("store_score", store_score);
			
			
			myeventlist.add(map);

		}
	}

	public void back(View view) {
		finish();
	}
	
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing the list and notifying the adapter before resetting i makes the
				// refreshed page 1 start from an empty list instead of appending to old rows.
				myeventlist.clear();
				if (myeventAdapter != null) {
					myeventAdapter.notifyDataSetChanged();
				}
				i=0;
				initData();
				onLoad();
			}
		}, 1000);
	}
	
	private void onLoad() {
		mmyeventlist.stopRefresh();
		mmyeventlist.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		mmyeventlist.setRefreshTime(current_time, timestr);
	}

	@Override
	public void onLoadMore() {
		// Each load-more asks for the next page after a one second delay. For example, after the
		// first load, two load-mores request pages 2 and 3.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {		
				initData();
				onLoad();		
			}
		}, 1000);
	}

}
