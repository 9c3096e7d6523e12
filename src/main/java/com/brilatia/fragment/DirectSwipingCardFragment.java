/*
 * Records one use of a customer's card, found by mobile number, and shows the count left. initView
 * binds the mobile input, three result labels and the buttons. The OK button calls swipingcard,
 * which posts the number on a worker thread. A main-thread Handler then strips any leading byte
 * order mark, parses the reply and fills the labels.
 */
package com.brilatia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.AboutActivity;
import com.brilatia.activity.VipListActivity;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectSwipingCardFragment extends Fragment implements View.OnClickListener {

	/**
	 * Three labels read as one line: the prefix text, the count, then a closing parenthesis.
	 */
	private TextView lswipingcard_remain_count_l;
	private TextView lswipingcard_remain_count;
	private TextView lswipingcard_remain_count_r;
	private EditText lswipingcard_user_mobile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			return inflater.inflate(R.layout.fragment_swipingcard, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		
		lswipingcard_user_mobile = (EditText) getView().findViewById(R.id.lswipingcard_user_mobile);
		lswipingcard_remain_count_l = (TextView) getView().findViewById(R.id.lswipingcard_remain_count_l);
		lswipingcard_remain_count = (TextView) getView().findViewById(R.id.lswipingcard_remain_count);
		lswipingcard_remain_count_r = (TextView) getView().findViewById(R.id.lswipingcard_remain_count_r);
		
		RelativeLayout merchantevent_publish = (RelativeLayout) getView().findViewById(R.id.merchantevent_publish);
		RelativeLayout merchantevent_about = (RelativeLayout) getView().findViewById(R.id.merchantevent_about);
		Button swipingcard_ok = (Button) getView().findViewById(R.id.swipingcard_ok);
		
		merchantevent_publish.setOnClickListener(this);
		merchantevent_about.setOnClickListener(this);
		swipingcard_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.merchantevent_publish) {
			startActivity(new Intent(getActivity(),VipListActivity.class));
		} else if (id == R.id.merchantevent_about) {
			startActivity(new Intent(getActivity(),AboutActivity.class));
			// Finishing the host activity means going back from AboutActivity does not return
			// here.
			getActivity().finish();
		} else if (id == R.id.swipingcard_ok) {
			swipingcard();
		}
	}
	
	public void swipingcard() {
		Handler mHandler = new Handler(){
			private JSONObject jsonObject;
			private JSONObject jsondata;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// The mark is removed before parsing so the text starts with the JSON itself.
					jsonObject = new JSONObject(getNoBOMStr((String)msg.obj));
					// data is read before status is checked, so a reply without a data object
					// throws here. Both branches are then skipped and the labels keep their
					// previous text.
					jsondata = jsonObject.getJSONObject("data");

					// With status "1" and remain_count "3", the labels read together as
					// "消费提醒已发出(剩余次数：3)". Status "0" shows only "无此用户", and any other status
					// changes nothing.
					if (jsonObject.getString("status") != null && jsonObject.getString("status").equals("1")) {
						lswipingcard_remain_count_l.setText("消费提醒已发出(");
						lswipingcard_remain_count.setText("剩余次数：" + jsondata.getString("remain_count"));
						lswipingcard_remain_count_r.setText(")");
					} else if (jsonObject.getString("status") != null && jsonObject.getString("status").equals("0")) {
						lswipingcard_remain_count_l.setText("无此用户");
						lswipingcard_remain_count.setText("");
						lswipingcard_remain_count_r.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		};
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The typed mobile number is appended unencoded, and store_id is fixed.
				String orderurl = ("http://www.shop.example/baby/index.php/Interface/Card_record/add?store_id=21&user_mobile="+lswipingcard_user_mobile.getText());
				String result = HttpUtil.queryStringForPost(orderurl);
				mHandler.sendMessage(mHandler.obtainMessage(0,result));
			}
		}).start();
	}
	
	// Strips a leading byte order mark from the response
	private String getNoBOMStr(String str) {
		if (str != null && str.startsWith("\uFEFF")) {

			return str.substring(1);

		}

		return str;
	}
}
