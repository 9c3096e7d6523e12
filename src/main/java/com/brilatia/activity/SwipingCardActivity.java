/*
 * A merchant screen that records a card use for the phone number typed in. It shows the remaining
 * count or a no-such-user message. swipingcard() posts the request on a background thread, and a
 * main-thread Handler strips any BOM and fills three text views. A separate row opens
 * VipListActivity.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷卡界面
 *
 */
public class SwipingCardActivity extends Activity{

	private RelativeLayout merchantevent_publish;
	private EditText lswipingcard_user_mobile;
	private TextView lswipingcard_remain_count;
	private TextView lswipingcard_remain_count_l;
	private TextView lswipingcard_remain_count_r;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_swipingcard);
		initView();
	}

	private void initView() {
		
		lswipingcard_user_mobile = (EditText)findViewById(R.id.lswipingcard_user_mobile);
		lswipingcard_remain_count_l = (TextView)findViewById(R.id.lswipingcard_remain_count_l);
		lswipingcard_remain_count = (TextView)findViewById(R.id.lswipingcard_remain_count);
		lswipingcard_remain_count_r = (TextView)findViewById(R.id.lswipingcard_remain_count_r);
		
		/**
		 * 跳转至用户卡列表
		 */
		merchantevent_publish = (RelativeLayout)findViewById(R.id.merchantevent_publish);
		// Opens VipListActivity without extras and does not close this screen.
		merchantevent_publish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(
						SwipingCardActivity.this,
						VipListActivity.class));
			}
		});
	}

	/**
	 * 刷卡
	 */
	public void swipingcard(View view) {
		
		// Created on the main thread by the click, so handleMessage can update the three text
		// views directly.
		final Handler handler = new Handler() {

			private JSONObject jsonObject;
			private JSONObject jsondata;
			@Override
			public void handleMessage(Message swipingcard) {
				
				super.handleMessage(swipingcard);
				try {
					jsonObject = new JSONObject(getNoBOMStr((String)swipingcard.obj));
					// "data" is read before the status is checked, so a reply without it throws
					// JSONException and leaves the text views unchanged even when the status is 0.
					jsondata = jsonObject.getJSONObject("data");
					// getString turns a numeric status into text, so both 1 and "1" match here.
					if (jsonObject.getString("status") != null
							&& jsonObject.getString("status").equals("1")) {
						
						// The three views together read, for example, "消费提醒已发出(剩余次数：5)" when
						// remain_count is 5.
						lswipingcard_remain_count_l.setText("消费提醒已发出(");
						lswipingcard_remain_count.setText("剩余次数："+jsondata.getString("remain_count"));
						lswipingcard_remain_count_r.setText(")");
					}else if(jsonObject.getString("status") != null
							&& jsonObject.getString("status").equals("0")){
						// Clearing the count views removes any earlier success text, so only the
						// "无此用户" message remains.
						lswipingcard_remain_count_l.setText("无此用户");
						lswipingcard_remain_count.setText("");
						lswipingcard_remain_count_r.setText("");
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// store_id is fixed in the URL, and the mobile field's text is appended as typed,
				// without encoding.
				String orderurl = "http://www.portal.example/app/index.php/"
						+ "Interface/Card_record/add?store_id=21"+"&user_mobile="+lswipingcard_user_mobile.getText();
				handler.sendMessage(handler.obtainMessage(0,HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}
	
	/** 去除BOM标识位 **/
	private String getNoBOMStr(String str) {
		if (str != null && str.startsWith("\uFEFF")) {
			return str.substring(1);
		}
		return str;
	}
	/**
	 * 关闭当前Activity
	 */
	public void back(View view) {
		// Public and taking a View, so a layout onClick attribute can call it; it only finishes
		// this activity.
		this.finish();
	}
}
