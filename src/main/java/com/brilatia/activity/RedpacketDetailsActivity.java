/*
 * Lists the user's red packets with their validity dates and amounts. initData starts a background
 * request keyed on the stored phone number. A Handler created on the UI thread parses the data
 * array into rows it owns and binds a new RedpacketDetailsAdapter to the ListView.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.adapter.RedpacketDetailsAdapter;
import com.brilatia.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的--红包--红包明细
 * 
 */
public class RedpacketDetailsActivity extends Activity {

	private TextView redpacketdetails_total;
	private ListView redpacketdetails_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacketdetails);
		initView();
		initData();
	}

	private void initView() {
		redpacketdetails_total = (TextView) findViewById(R.id.redpacketdetails_total);
		redpacketdetails_list = (ListView) findViewById(R.id.redpacketdetails_list);
	}
	
	private void initData() {
		final Handler mHandler = new Handler() {
			// Rows live in the Handler, so each message appends to the same list and a new adapter
			// is built over it.
			ArrayList<HashMap<String, String>> redpacketdetailslist = new ArrayList<HashMap<String, String>>();
			@Override
			public void handleMessage(Message redpacketdetailsjson) {
				super.handleMessage(redpacketdetailsjson);
				// Unlike the other screens, this response is parsed without removeBOM. Any parse
				// error is printed, and the adapter is still set with the rows gathered so far, or
				// none.
				try {
					parseJsonRedpacketdetailslist((String)redpacketdetailsjson.obj);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				RedpacketDetailsAdapter redpacketdetailsadapter = new RedpacketDetailsAdapter(RedpacketDetailsActivity.this, redpacketdetailslist);
				redpacketdetails_list.setAdapter(redpacketdetailsadapter);
				redpacketdetails_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
					}
				});

			}
			//加载json数据
			private void parseJsonRedpacketdetailslist(String redpacketdetailsjson) throws Throwable {
				// Expects data to be an array directly, not an object holding rows.
				JSONArray redpacketdetailsarray = new JSONObject(redpacketdetailsjson).getJSONArray("data");
				for(int i=0;i<redpacketdetailsarray.length();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jsonObj = redpacketdetailsarray.getJSONObject(i);
					// Only the text before the first space is kept, dropping a time part, so "d
					// 10:00:00" becomes "d".
					String effect_time = jsonObj.getString("effect_time").split(" ")[0];
					map.put("effect_time", effect_time);
					String expire_time = jsonObj.getString("expire_time").split(" ")[0];
					map.put("expire_time", expire_time);
					String price = jsonObj.getString("price");
					map.put("price", price);
					redpacketdetailslist.add(map);
				}
				
			}
		};
        new Thread(){
            public void run() {
            	// 按用户手机号查询
            	String redpacketdetailsurl = "http://api.example/index.php/Interface/User_red/user_redList?user_mobile="+
            			getSharedPreferences("user_id",Context.MODE_PRIVATE).getString("userphone","");
            	// Runs off the UI thread, and the response string travels as the Message obj with
            	// what 0.
            	mHandler.sendMessage(mHandler.obtainMessage(0,HttpUtil.queryStringForPost(redpacketdetailsurl)));          	
            };
        }.start();

	}
	
	public void back(View view){
		finish();
	}
}
