/*
 * Shows a paged list of merchants near the latitude and longitude stored in the "user_id"
 * preferences, ten rows per page. initData advances the page counter, starts a background thread
 * that calls HttpUtil.queryStringForPost, and hands the response to a Handler on the main thread.
 * That Handler parses the rows into merchantlist and either installs a new MerchantAdapter for
 * page 1 or notifies the existing one. Pull-to-refresh clears the list and starts again from page
 * 1, load-more requests the next page, and tapping a row opens OrderdetailActivity with that
 * merchant's id.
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
import com.brilatia.adapter.MerchantAdapter;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;
import com.brilatia.util.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantListActivity extends Activity implements XListView.IXListViewListener{

	private ArrayList<HashMap<String, String>> merchantlist = new ArrayList<HashMap<String, String>>();
	private XListView mmerchantlist;
	private Handler mHandler;
	/**
	 * Holds the last page requested. initData pre-increments it, so 0 means nothing has been
	 * requested yet and the first request asks for page 1.
	 */
	private int i = 0;
	protected MerchantAdapter merchantAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchantlist);
		mHandler = new Handler();
		initView();
		initData();

	}

	private void initView() {
		mmerchantlist = (XListView) findViewById(R.id.merchant_list);
		mmerchantlist.setPullLoadEnable(true);
		mmerchantlist.setXListViewListener(this);
	}

	private void initData() {
		// The incremented counter is copied into a final local so the thread and the handler both
		// see this request's page, even if i changes before the response arrives.
		final int page = ++i;
		// A no-argument Handler binds to the calling thread's looper. initData is only called from
		// onCreate or from mHandler runnables, so handleMessage runs on the main thread, where
		// touching views is allowed.
		Handler merchant = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					parseJsonMerchanttlist(CommonUtils.removeBOM((String) msg.obj));// 解析json串
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Page 1, whether the first load or a load after refresh, builds a new adapter
				// over the same merchantlist. Later pages only append to that list, so notifying
				// the adapter is enough.
				if (page == 1) {
					merchantAdapter = new MerchantAdapter(
							MerchantListActivity.this, merchantlist);
					mmerchantlist.setAdapter(merchantAdapter);
				} else {
					merchantAdapter.notifyDataSetChanged();
				}

				mmerchantlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MerchantListActivity.this,
								OrderdetailActivity.class);
						// List positions are one ahead of merchantlist indexes, so the row at
						// position 1 reads merchantlist.get(0).
						intent.putExtra("store_id", merchantlist.get(position - 1).get("id"));
						startActivity(intent);
					}
				});
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				String orderurl = "http://www.merchant-service.example/baby/index.php/Interface/Store/storeList"
						+ "?lat="
						+ getSharedPreferences("user_id", MODE_PRIVATE).getString(
								"latitude", "")
						+ "&lng="
						+ getSharedPreferences("user_id", MODE_PRIVATE).getString(
								"longitude", "") + "&page=" + page + "&rows=10";
				merchant.sendMessage(merchant.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

	protected void parseJsonMerchanttlist(String merchanttlist)
			throws JSONException {
		// The response must hold data.rows as an array. getJSONObject, getJSONArray and every
		// getString throw JSONException when a key is missing, which stops the loop at that row.
		// Rows added before the failure stay in the list.
		JSONObject jsonObject = new JSONObject(merchanttlist);
		JSONObject datajson = jsonObject.getJSONObject("data");
		JSONArray array = datajson.getJSONArray("rows");
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = array.getJSONObject(i);
			String id = jsonObj.getString("id");
			map.put("id", id);
			String lat = jsonObj.getString("lat");
			map.put("lat", lat);
			String lng = jsonObj.getString("lng");
			map.put("lng", lng);
			String name = jsonObj.getString("name");
			map.put("name", name);
			String order_sum = jsonObj.getString("order_sum");
			map.put("order_sum", order_sum);
			String goods_special_price = jsonObj.getString("goods_special_price");
			map.put("goods_special_price", goods_special_price);
			String goods_price = jsonObj.getString("goods_price");
			map.put("goods_price", goods_price);
			String head_thumb = jsonObj.getString("head_thumb");
			map.put("head_thumb", head_thumb);
			String address = jsonObj.getString("address");
			map.put("address", address);
			String distance = jsonObj.getString("distance");
			map.put("distance", distance);
			String score = jsonObj.getString("score"); 
			map.put("score", score);
			String business_time = jsonObj.getString("business_time");
			map.put("business_time", business_time);
			String phone = jsonObj.getString("phone");
			map.put("phone", phone);
			String business_desc = jsonObj.getString("business_desc");
			map.put("business_desc", business_desc);
			String business_detail = jsonObj.getString("business_detail");
			map.put("business_detail", business_detail);
			
			merchantlist.add(map);

		}
	}

	public void back(View view) {
		finish();
	}
	
	@Override
	public void onRefresh() {
		// After a one second delay the list is emptied and the adapter notified, so no stale rows
		// stay on screen. i is then reset so that initData asks for page 1 again.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				merchantlist.clear();
				if (merchantAdapter != null) {
					merchantAdapter.notifyDataSetChanged();
				}
				i=0;
				initData();
				// onLoad runs right after initData starts its thread, so the refresh and load-more
				// indicators stop before the response is handled.
				onLoad();
			}
		}, 1000);
	}
	
	private void onLoad() {
		mmerchantlist.stopRefresh();
		mmerchantlist.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		long timestr = System.currentTimeMillis();
		String current_time = sdf.format(timestr);
		mmerchantlist.setRefreshTime(current_time, timestr);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {		
				initData();
				onLoad();		
			}
		}, 1000);
	}

}
