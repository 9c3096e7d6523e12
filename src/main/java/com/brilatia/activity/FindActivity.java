/*
 * Shows a paged list of current activities and a one-shot list of past activities, switching
 * between two layouts with a pair of tab buttons. initData opens a progress dialog, builds a
 * request URL from the stored latitude and longitude plus a page counter, and fetches it on a
 * background thread. The thread hands the response string to a main-thread Handler, which strips a
 * leading BOM and parses the rows into findlist. That Handler then either binds a fresh
 * FindAdapter for page 1 or notifies the existing adapter for later pages. The shared counter i
 * must be reset to 0 before a first-page load; onClick and onRefresh do this, while onLoadMore
 * only advances it.
 */
package com.brilatia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.adapter.FindAdapter;
import com.brilatia.util.HttpUtil;
import com.brilatia.util.ProgressDialogUtils;
import com.brilatia.util.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindActivity extends FragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private Button find_start;// 开始的活动按钮
	private Button find_over;// 结束的活动按钮
	private XListView mfind_list;// 活动数据list列表
	/**
	 * Replaced on every first-page load and reused when later pages are appended, so it stays
	 * bound to whichever list the last page-1 load chose.
	 */
	protected FindAdapter findadapter;
	private ListView mfind_elselist;// 往期活动列表
	private RelativeLayout find_;// 活动布局
	private RelativeLayout find_else;// 往期布局
	/**
	 * Rows for both list views, each mapping JSON field names to strings; parsing appends to it,
	 * so callers clear it before loading page 1 again.
	 */
	ArrayList<HashMap<String, String>> findlist = new ArrayList<HashMap<String, String>>();
	protected Bundle bbslist;
	/**
	 * Used only for the one-second delays in onRefresh and onLoadMore; initData declares its own
	 * local handler with the same name.
	 */
	private Handler mHandler;
	/**
	 * 0 selects current activities and the pull-to-refresh list, 1 selects past activities and the
	 * plain list; it decides both the URL and which list gets the adapter.
	 */
	private int state = 0;
	/**
	 * Last page requested; initData pre-increments it, so after a reset to 0 the next request asks
	 * for page 1.
	 */
	private int i = 0;
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		// Created before initData so onRefresh and onLoadMore always have a handler to post to.
		mHandler = new Handler();
		findView();
		initData();
	}

	private void findView() {
		find_start = (Button) findViewById(R.id.find_start);
		find_over = (Button) findViewById(R.id.find_over);
		mfind_list = (XListView) findViewById(R.id.find_list);
		// Enables the footer that triggers onLoadMore; only this list pages, and the past list is
		// fetched once.
		mfind_list.setPullLoadEnable(true);
		mfind_list.setXListViewListener(this);
		find_ = (RelativeLayout) findViewById(R.id.find_);
		find_else = (RelativeLayout) findViewById(R.id.find_else);
		mfind_elselist = (ListView) findViewById(R.id.find_elselist);
	}

	@Override
	public void onClick(View v) {
		// Resetting the counter and clearing rows makes the following initData request page 1 and
		// rebuild the adapter instead of appending.
		i = 0;
		findlist.clear();
		switch (v.getId()) {
		case R.id.find_start:
			// Set before initData because the background thread reads state to pick the URL.
			state = 0;
			initData();
			find_.setVisibility(View.VISIBLE);
			find_else.setVisibility(View.GONE);
			find_start.setTextColor(Color.parseColor("#ffffff"));
			find_start.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rect_rad));
			find_over.setTextColor(Color.parseColor("#F35248"));
			find_over.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rect_rad1));
			break;
		case R.id.find_over:
			state = 1;
			initData();
			find_.setVisibility(View.GONE);
			find_else.setVisibility(View.VISIBLE);
			find_start.setTextColor(Color.parseColor("#F35248"));
			find_start.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rect_rad2));
			find_over.setTextColor(Color.parseColor("#ffffff"));
			find_over.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rect_rad3));
			break;
		}
	}

	private void initData() {
		// Captured as final so the thread and the handler both see this call's page even if i
		// changes before the response arrives; e.g. i at 2 gives page 3, which appends rows and
		// only notifies the adapter.
		final int page = ++i;
		// 显示进度条
		ProgressDialogUtils.showProgressDialog(this, "活动加载中...");
		// 该handler用于处理网络返回的数据并刷新列表
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message findjson) {
				super.handleMessage(findjson);
				try {
					// A parse failure is logged and swallowed, so the dialog is still dismissed
					// and the rows already in findlist are shown.
					parseJsonFindlist(getNoBOMStr((String) findjson.obj));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				ProgressDialogUtils.dismissProgressDialog();
				// 只在首页或尚无适配器时新建，加载更多时复用已绑定的适配器
				if (page == 1 || findadapter == null) {
					findadapter = new FindAdapter(FindActivity.this, findlist);
				}
				if (page == 1) {
					if (FindActivity.this.state == 0) {
						mfind_list.setAdapter(findadapter);
						mfind_list
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Passes the tapped row's store_id and id as the store_id
										// and event_id extras, reading the row at position minus
										// one.
										Intent intent = new Intent(
												FindActivity.this,
												MerchantEventActivity.class);
										intent.putExtra("store_id",
												findlist.get(position - 1).get(
														"store_id"));
										intent.putExtra("event_id",
												findlist.get(position - 1).get(
														"id"));
										startActivity(intent);
									}

								});
					} else if (FindActivity.this.state == 1) {
						mfind_elselist.setAdapter(findadapter);
						mfind_elselist
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												FindActivity.this,
												MerchantEventActivity.class);
										intent.putExtra("store_id",
												findlist.get(position - 1).get(
														"store_id"));
										intent.putExtra("event_id",
												findlist.get(position - 1).get(
														"id"));
										startActivity(intent);
									}

								});
					}
				}else
				{
					// New rows went into the same findlist the adapter already holds, so a notify
					// is enough to show them.
					findadapter.notifyDataSetChanged();
				}
			}

			/**
			 * 解析网络返回值
			 * 
			 * @param findjson
			 * @throws Throwable
			 */
			private void parseJsonFindlist(String findjson) throws Throwable {
				// Expects an object whose data.rows array holds one object per activity; a missing
				// field throws out of the loop, leaving earlier rows of this page already added.
				JSONObject jsonObject = new JSONObject(findjson);
				JSONArray findarray = jsonObject.getJSONObject("data")
						.getJSONArray("rows");
				for (int i = 0; i < findarray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();

					JSONObject jsonObj = findarray.getJSONObject(i);

					String id = jsonObj.getString("id");
					map.put("id", id);

					String store_score = jsonObj.getString("store_score");
					map.put("store_score", store_score);

					String activity_user_num = jsonObj
							.getString("activity_user_num");
					map.put("activity_user_num", activity_user_num);

					String store_name = jsonObj.getString("store_name");
					map.put("store_name", store_name);

					String store_id = jsonObj.getString("store_id");
					map.put("store_id", store_id);

					String detail = jsonObj.getString("detail");
					map.put("detail", detail);

					// Start and end times arrive as Unix seconds and are multiplied by 1000 for
					// Date; e.g. 60 gives 60000 ms, formatted in the device's default time zone.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String activity_time_start = sdf.format(new Date(jsonObj
							.getLong("activity_time_start") * 1000));
					map.put("activity_time_start", activity_time_start);

					String activity_time_end = sdf.format(new Date(jsonObj
							.getLong("activity_time_end") * 1000));
					map.put("activity_time_end", activity_time_end);

					String distance = jsonObj.getString("distance");
					map.put("distance", distance);

					String age_group = jsonObj.getString("age_group");
					map.put("age_group", age_group);

					String store_address = jsonObj.getString("store_address");
					map.put("store_address", store_address);

					String head_thumb = jsonObj.getString("head_thumb");
					map.put("head_thumb", head_thumb);

					String store_business_time = jsonObj
							.getString("store_business_time");
					map.put("store_business_time", store_business_time);
					
					String goods_name = jsonObj.getString("goods_name");
					map.put("goods_name", goods_name);
					
					String name = jsonObj.getString("name");
					map.put("name", name);
					
					findlist.add(map);
				}
			}
		};

		// 子线程不能更改UI进程，通过handler传值回去
		new Thread() {
			private String findurl;

			public void run() {
				// state is read when this thread runs; page is the one initData asked for.
				if (state == 0) {
					// 设置请求数据的url
					findurl = "http://www.shop.example/app/index.php/Interface/Goods/ActivityList?lat="
							+ getSharedPreferences("user_id", MODE_PRIVATE).getString("latitude", "")
							+ "&lng="
							+ getSharedPreferences("user_id", MODE_PRIVATE).getString("longitude", "")
							+ "&page=" + page + "&rows=10";
				} else if (state == 1) {
					// The past list always asks for page 1 with 20 rows and ignores the counter.
					findurl = "http://www.shop.example/app/index.php/Interface/Goods/otherActivityList"
							+ "?lat="
							+ getSharedPreferences("user_id", MODE_PRIVATE).getString("latitude", "")
							+ "&lng="
							+ getSharedPreferences("user_id", MODE_PRIVATE).getString("longitude", "")
							+ "&page=1&rows=20";
				}
				// The response travels as the message obj so parsing and all UI changes run on the
				// main thread.
				mHandler.sendMessage(mHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(findurl)));
			}
		}.start();

	}

	/**
	 * 去除BOM
	 * 
	 * @param str
	 * @return 去除BOM后的字符串
	 */
	private String getNoBOMStr(String str) {
		// A leading U+FEFF would make JSONObject reject the text; null and unmarked strings are
		// returned unchanged.
		if (str != null && str.startsWith("\uFEFF")) {
			return str.substring(1);
		}
		return str;
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clears rows and resets the counter so initData refetches page 1 and binds a new
				// adapter.
				findlist.clear();
				if (findadapter != null) {
					findadapter.notifyDataSetChanged();
				}
				FindActivity.this.i = 0;
				initData();
				// Stops the header right away; the reload itself finishes later on its own thread.
				onLoad();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// initData advances i, so each load-more requests the next page and appends to
				// findlist.
				initData();
				onLoad();
			}
		}, 1000);

	}

	private void onLoad() {
		// Both are stopped because onLoad serves refresh and load-more alike.
		mfind_list.stopRefresh();
		mfind_list.stopLoadMore();
	
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		mfind_list.setRefreshTime(current_time, timestr);
	}

	/**
	 * 通过两次点击BACK关闭应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {// 表示按返回键时的操作
			// A press more than two seconds after the last one only shows the toast and records
			// the time; a second press within two seconds finishes and ends the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show(); // 提示用户退出提示
				exitTime = System.currentTimeMillis(); // 更新exitTime
			} else {
				finish();
				System.exit(0); // 否则退出程序
			}
			return true; // 返回true表示后面不用执行系统按键
		}
		return super.onKeyDown(keyCode, event);
	}
}
