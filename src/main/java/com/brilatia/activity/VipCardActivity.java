/*
 * Shows one of two server lists for the saved user, and two tab buttons switch between them: state
 * 0 fills mfind_list with card rows and state 1 fills mfind_elselist with user rows. Each load
 * makes fresh lists and fetches the JSON on a background thread. The thread posts the reply to a
 * Handler on the main thread, which parses it into string maps and sets a new adapter on the
 * matching ListView. Both the thread and the Handler read the state field when they run, so a tab
 * tap must set state before reloading.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brilatia.R;
import com.brilatia.adapter.UserListAdapter;
import com.brilatia.adapter.VipCardAdapter;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCardActivity extends Activity implements View.OnClickListener {

	private RelativeLayout find_;
	private RelativeLayout find_else;
	private Button find_over;
	private Button find_start;
	private ListView mfind_list;
	private ListView mfind_elselist;
	private ArrayList<HashMap<String, String>> vipcardlist;
	private ArrayList<HashMap<String, String>> userlist;
	/**
	 * Tab selector read by the fetch thread and the Handler. 0 picks userCardList and mfind_list,
	 * 1 picks userList and mfind_elselist, and any other value makes the Handler touch neither
	 * list.
	 */
	private int state = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcard);
		// findView must run before initData, because the Handler writes to the ListViews that
		// findView looks up.
		findView();
		initData();
	}

	private void findView() {
		find_start = (Button) findViewById(R.id.find_start);
		find_over = (Button) findViewById(R.id.find_over);
		mfind_list = (ListView) findViewById(R.id.find_list);
		mfind_elselist = (ListView) findViewById(R.id.find_elselist);
		find_ = (RelativeLayout) findViewById(R.id.find_);
		find_else = (RelativeLayout) findViewById(R.id.find_else);
		find_start.setOnClickListener(this);
		find_over.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each tap sets state first and then reloads, so the new request and its Handler both
		// follow the chosen tab. The chosen panel is shown, the other is hidden, and the two
		// buttons swap text colour and background.
		if (id == R.id.find_start) {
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
		} else if (id == R.id.find_over) {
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
		}
	}

	private void initData() {
		// New lists on every load stop rows from an earlier load from piling up. The parse methods
		// append to whatever lists these fields hold when the reply arrives.
		vipcardlist = new ArrayList<HashMap<String, String>>();
		userlist = new ArrayList<HashMap<String, String>>();
		// The Handler is built here on the main thread, so handleMessage runs there and may touch
		// the ListViews. A parse failure is caught before setAdapter, which leaves the visible
		// list as it was.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					if (state == 0) {
						parseJsonVipcard(CommonUtils
								.removeBOM((String) msg.obj));
						VipCardAdapter findadapter = new VipCardAdapter(
								VipCardActivity.this, vipcardlist);
						mfind_list.setAdapter(findadapter);
					} else if (state == 1) {
						parseJsonUserList(CommonUtils.removeBOM((String) msg.obj));
						UserListAdapter findadapter = new UserListAdapter(
								VipCardActivity.this, userlist);
						mfind_elselist.setAdapter(findadapter);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		};
		// The network call runs off the main thread. The user id comes from the user_id
		// preferences file under key userid, and is an empty string when nothing was saved.
		new Thread() {
			private String findurl;

			@Override
			public void run() {
				if (state == 0) {
					findurl = "http://www.service.example/baby/index.php/Interface/Card/userCardList?user_id="
							+ getSharedPreferences("user_id", MODE_PRIVATE).getString(
									"userid", "");
				} else if (state == 1) {
					findurl = "http://www.service.example/baby/index.php/Interface/Card_record/userList?user_id="
							+ getSharedPreferences("user_id", MODE_PRIVATE).getString(
									"userid", "");
				}

				// The raw response string travels as msg.obj. The what code 0 is never checked by
				// the Handler.
				mHandler.sendMessage(mHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(findurl)));
			};
		}.start();
	}

	/**
	 * 解析网络上获取的json串
	 * 
	 * @param vipcard
	 * @throws JSONException
	 */
	protected void parseJsonVipcard(String vipcard) throws JSONException {
		// Expects an object whose data array holds one object per row. getString throws
		// JSONException on any missing key, which ends the loop and keeps the rows already added.
		JSONObject jsonStr = new JSONObject(vipcard);
		JSONArray todayjson = jsonStr.getJSONArray("data");
		for (int i = 0; i < todayjson.length(); i++) { // 解析map
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = todayjson.getJSONObject(i);
			String store_name = jsonObj.getString("store_name");
			map.put("store_name", store_name);
			// This local state shadows the activity field, so parsing a row never changes the
			// selected tab.
			String state = jsonObj.getString("state");
			map.put("state", state);
			String head_thumb = jsonObj.getString("head_thumb");
			map.put("head_thumb", head_thumb);
			String remain_count = jsonObj.getString("remain_count");
			map.put("remain_count", remain_count);
			String num = jsonObj.getString("num");
			map.put("num", num);
			String store_address = jsonObj.getString("store_address");
			map.put("store_address", store_address);

			vipcardlist.add(map);

		}
	}

	/**
	 * 解析网络上获取的json串
	 * 
	 * @param user
	 * @throws JSONException
	 */
	protected void parseJsonUserList(String user) throws JSONException {
		JSONObject jsonStr = new JSONObject(user);
		JSONArray todayjson = jsonStr.getJSONArray("data");
		for (int i = 0; i < todayjson.length(); i++) { // 解析map
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject jsonObj = todayjson.getJSONObject(i);
			String store_name = jsonObj.getString("store_name");
			map.put("store_name", store_name);
			String user_mobile = jsonObj.getString("user_mobile");
			map.put("user_mobile", user_mobile);
			String baby_name = jsonObj.getString("baby_name");
			map.put("baby_name", baby_name);
			// card_time arrives as Unix seconds and is multiplied by 1000 because Date takes
			// milliseconds. For example, 60 becomes 60000 ms and formats as 1970-01-01 00:01:00
			// when the default time zone is UTC.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String card_time = sdf
					.format(new Date(jsonObj.getLong("card_time") * 1000L));
			map.put("card_time", card_time);
			userlist.add(map);

		}
	}

	/**
	 * 去除json串首的BOM
	 * 
	 * @param str
	 * @return
	 */
	private String getNoBOMStr(String str) {
		// Removes one leading U+FEFF byte order mark, which JSONObject would otherwise reject.
		// Null and unmarked strings are returned unchanged.
		return ((str != null) && (str.startsWith("\uFEFF"))) ? str
				.substring(1) : str;
	}
}
