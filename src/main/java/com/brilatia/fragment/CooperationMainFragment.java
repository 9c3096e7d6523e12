/*
 * Shows one store's profile header and its order list. Once the activity exists, onActivityCreated
 * binds the views, and initData then starts two worker threads. Each thread posts to a fixed
 * endpoint through HttpUtil and hands the response string to its own main-thread Handler. The
 * store Handler parses the data object, fills the header and keeps that object in datajson, which
 * the button clicks later read to build Intent extras. The order Handler turns data.rows into maps
 * for CooperationMainAdapter. The two requests run independently, so either reply may arrive
 * first.
 */
package com.brilatia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.CommentActivity;
import com.brilatia.activity.GPSActivity;
import com.brilatia.activity.MerchantDetailsActivity;
import com.brilatia.activity.MerchantEventActivity;
import com.brilatia.adapter.CooperationMainAdapter;
import com.brilatia.util.HttpUtil;
import com.brilatia.util.NetImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperationMainFragment extends Fragment implements
		View.OnClickListener {

	private ListView cooperationmainlist;
	private TextView cooperation_main_name;
	private TextView cooperation_main_address;
	private TextView cooperation_main_business_time;
	private TextView cooperation_main_score;
	private TextView cooperation_main_score1;
	private TextView cooperation_main_order_sum;
	private NetImageView cooperation_main_head_thumb;
	private RatingBar mSmallRatingBar;
	
	/**
	 * Raw store response text, kept so Details can forward it without parsing it again.
	 */
	protected String jsonstr;
	/**
	 * The store's data object. Only the store Handler assigns it, so onClick reads whatever the
	 * last parsed response held.
	 */
	protected JSONObject datajson;

	private BroadcastReceiver broadcastReceiver;
	/**
	 * Longitude and Latitude are filled by the location broadcast receiver from its longitude and
	 * latitude extras, as strings.
	 */
	protected String Longitude;
	protected String Latitude;
	protected List list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_cooperation_main, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		initView();
		initData();
	}

	private void initView() {
		cooperationmainlist = (ListView) getView().findViewById(
				R.id.cooperation_main_list);
		cooperation_main_name = (TextView) getView().findViewById(
				R.id.cooperation_main_name);
		cooperation_main_address = (TextView) getView().findViewById(
				R.id.cooperation_main_address);
		cooperation_main_business_time = (TextView) getView().findViewById(
				R.id.cooperation_main_business_time);
		cooperation_main_score = (TextView) getView().findViewById(
				R.id.cooperation_main_score);
		cooperation_main_score1 = (TextView) getView().findViewById(
				R.id.cooperation_main_score1);
		cooperation_main_order_sum = (TextView) getView().findViewById(
				R.id.cooperation_main_order_sum);
		cooperation_main_head_thumb = (NetImageView) getView().findViewById(
				R.id.cooperation_main_head_thumb);
		mSmallRatingBar = (RatingBar)getView().findViewById(R.id.ratingbar_Small);
		
		Button cooperation_main_details = (Button) getView().findViewById(
				R.id.cooperation_main_details);

		Button cooperation_main_gps = (Button) getView().findViewById(
				R.id.cooperation_main_gps);

		Button cooperation_main_event = (Button) getView().findViewById(
				R.id.cooperation_main_event);

		Button cooperation_main_comment = (Button) getView().findViewById(
				R.id.cooperation_main_comment);

		cooperation_main_details.setOnClickListener(this);
		cooperation_main_gps.setOnClickListener(this);
		cooperation_main_event.setOnClickListener(this);
		cooperation_main_comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cooperation_main_details) {
			Intent intent = new Intent(getActivity(),
					MerchantDetailsActivity.class);
			// Passes the whole data object as JSON text, plus its begin_activity value; optString
			// gives a default instead of throwing when a key is missing.
			intent.putExtra("orderdetail", datajson.toString());
			intent.putExtra("beginActivity", datajson.optString("begin_activity"));
			startActivity(intent);
		} else if (id == R.id.cooperation_main_gps) {
			Intent intent1 = new Intent(getActivity(), GPSActivity.class);
			// Copies these four values under the same key names they have in datajson.
			for (String key : new String[] { "lat", "lng", "name", "address" }) {
				intent1.putExtra(key, datajson.optString(key));
			}
			startActivity(intent1);
		} else if (id == R.id.cooperation_main_event) {
			Intent intent2 = new Intent(getActivity(),
					MerchantEventActivity.class);
			startActivity(intent2);
		} else if (id == R.id.cooperation_main_comment) {
			Intent intent3 = new Intent(getActivity(), CommentActivity.class);
			// The store's own id is passed as store_id.
			intent3.putExtra("store_id", datajson.optString("id"));
			startActivity(intent3);
		}
	}

	private void initData() {
		// Created on the main thread, so handleMessage runs there and may touch views; the worker
		// thread below only posts to it.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// A null body, a missing key or a non-numeric score throws here. The Throwable
					// catch only prints it, and the header keeps whatever was set before the
					// failure.
					jsonstr = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(jsonstr);
					datajson = jsonObject.getJSONObject("data");
					// 头像显示
					cooperation_main_head_thumb
							.setImageUrl("http://www.shop.example/baby/Public/uploads/img/"
									+ datajson.getString("head_thumb"));
					// 商家名称显示
					cooperation_main_name.setText(datajson.getString("name"));
					// 商家地址显示
					cooperation_main_address.setText(datajson
							.getString("address"));
					// 营业时间显示
					cooperation_main_business_time.setText(datajson
							.getString("business_time"));
					// The score feeds three views. For example, "4.5" shows as "4.5分" and "❤4.5",
					// and getDouble parses the same string so the RatingBar gets 4.5f.
					cooperation_main_score.setText(datajson.getString("score")
							+ "分"); // 显示分数的
					mSmallRatingBar.setRating((float)datajson.getDouble("score")); //显示心形分数的
					cooperation_main_score1.setText("❤"
							+ datajson.getString("score"));
					// 订单量显示
					cooperation_main_order_sum.setText(datajson
							.getString("order_sum") + "单");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		// The network call stays off the main thread; obtainMessage(0, result) carries the
		// response string as msg.obj.
		new Thread() {
			public void run() {
				String orderurl = "http://www.shop.example/baby/index.php/Interface/Store/getByID?id=21";
				String result = HttpUtil.queryStringForPost(orderurl);
				mHandler.sendMessage(mHandler.obtainMessage(0, result));
			}
		}.start();
		Handler mHandler2 = new Handler() {
			// Collects one map per order row; the adapter below is built from this field.
			ArrayList<HashMap<String, String>> orderlist = new ArrayList<HashMap<String, String>>();

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getActivity() == null) {
					return; // the merchant home was closed before the orders came
				}
				try {
					String orderjson = (String) msg.obj;
					// If parsing fails partway, the rows added before the failure stay in the list
					// and are still shown. For example, if the third row lacks price, two rows
					// appear.
					parseJsonOrderlist(orderjson); // 解析数据
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// 列表显示
				CooperationMainAdapter orderadapter = new CooperationMainAdapter(
						getActivity(), orderlist);
				// The adapter above was built from the orderlist field, while this local ListView
				// of the same name shadows it from here on. The list is looked up through the
				// activity rather than getView().
				ListView orderlist = (ListView) getActivity().findViewById(
						R.id.cooperation_main_list);
				orderlist.setAdapter(orderadapter);

				orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
			}

			// Reads data.rows and copies seven string fields from each row into a map. getString
			// throws on any missing field, which ends the loop with the earlier rows already
			// appended.
			private void parseJsonOrderlist(String orderjson) throws Throwable {

				// 获取data下面“rows”；
				JSONObject orderdata = new JSONObject(orderjson)
						.getJSONObject("data");

				JSONArray orderarray = orderdata.getJSONArray("rows");

				for (int i = 0; i < orderarray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jsonObj = orderarray.getJSONObject(i);
					String id = jsonObj.getString("id");
					map.put("id", id);
					String baby_name = jsonObj.getString("baby_name");
					map.put("baby_name", baby_name);
					String user_head_thumb = jsonObj.getString("user_head_thumb");
					map.put("user_head_thumb", user_head_thumb);
					String orders_time = jsonObj.getString("orders_time");
					map.put("orders_time", orders_time);
					String price = jsonObj.getString("price");
					map.put("price", price);
					String user_mobile = jsonObj.getString("user_mobile");
					map.put("user_mobile", user_mobile);
					String business_detail = jsonObj.getString("business_detail");
					map.put("business_detail", business_detail);
					orderlist.add(map);
				}

			}

		};
		new Thread() {
			public void run() {
				String orderurl = "http://www.shop.example/baby/index.php/Interface/Orders/ordersList?user_id=10";
				String result = HttpUtil.queryStringForPost(orderurl);
				// The message is obtained from mHandler but sent through mHandler2, which becomes
				// its target, so it is handled by the order Handler.
				mHandler2.sendMessage(mHandler.obtainMessage(0, result));

			}
		}.start();
	}

	/**
	 * Listens for the location_bcr action on the host activity and stores the longitude and
	 * latitude extras it carries.
	 */
	private void registerBroadCastReceiver() {

		// 实例化广播
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Longitude = intent.getStringExtra("longitude");
				Latitude = intent.getStringExtra("latitude");
			}
		};
		// 实例化IntentFilter对象
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("location_bcr");
		getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);

	}

	public void GPS(View view) {// 地图
		

	}

	/**
	 * Forwards the unparsed response under jsonstr, unlike the details button, which sends
	 * datajson under orderdetail.
	 */
	public void Details(View view) throws JSONException {// 商家详情
		Intent intent = new Intent(getActivity(), MerchantDetailsActivity.class);
		intent.putExtra("jsonstr", jsonstr);
		startActivity(intent);
	}

	public void Event(View view) {// 商家活动
		

	}

	public void Comment(View view) {// 商家评论
		

	}

}
