/*
 * Collects a new card's details in EditTexts and submits them to a card-creation endpoint.
 * initView binds the inputs. confirm reads them on a worker thread, builds one query string and
 * passes the reply to a main-thread Handler, which shows a toast with the outcome.
 */
package com.brilatia.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectOpenCardFragment extends Fragment {

	private EditText opencard_card_num;
	private EditText opencard_baby_name;
	private EditText opencard_baby_birthday;
	private EditText opencard_user_mobile;
	private EditText opencard_price;
	private EditText opencard_num;
	private EditText opencard_effect_time;
	private EditText opencard_expire_time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			return inflater.inflate(R.layout.fragment_opencard, container, false);		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		
		opencard_card_num = (EditText) getView().findViewById(R.id.opencard_card_num);
		opencard_baby_name = (EditText) getView().findViewById(R.id.opencard_baby_name);
		opencard_baby_birthday = (EditText) getView().findViewById(R.id.opencard_baby_birthday);
		opencard_user_mobile = (EditText) getView().findViewById(R.id.opencard_user_mobile);
		opencard_price = (EditText) getView().findViewById(R.id.opencard_price);
		// This field is bound to the opencard_remain_count view.
		opencard_num = (EditText) getView().findViewById(R.id.opencard_remain_count);
		opencard_effect_time = (EditText) getView().findViewById(R.id.opencard_effect_time);
		opencard_expire_time = (EditText) getView().findViewById(R.id.opencard_expire_time);

	}
	
	/**
	 * Has the View parameter of a click handler. Each call creates a new Handler and thread, so
	 * repeated taps send repeated requests.
	 */
	public void confirm(View view) {
		Handler mhandler = new Handler(){
			private JSONObject jsonObject;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The reply can arrive after the fragment has detached, and the Toast needs the
				// activity as its context.
				if (getActivity() == null) {
					return; // the direct home was closed before the answer came
				}
				try {
					jsonObject = new JSONObject((String)msg.obj);
					// getString throws when status is absent, and the catch below absorbs that
					// with no toast. A status other than "1" or "false" also shows nothing.
					if (jsonObject.getString("status") != null && jsonObject.getString("status").equals("1")) {
						Toast.makeText(getActivity(), "建卡成功", Toast.LENGTH_SHORT).show();
					} else if (jsonObject.getString("status") != null && jsonObject.getString("status").equals("false")) {
						Toast.makeText(getActivity(), "建卡失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		};
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Only baby_name is URL-encoded; the other inputs are appended exactly as typed.
				// The same opencard_num text fills both num and remain_count, and store_id and
				// create_type are fixed.
				String orderurl = "http://www.shop.example/baby/index.php/Interface/Card/addCard?card_num="+opencard_card_num.getText()+"&price="+opencard_price.getText()+"&num="+opencard_num.getText()+"&remain_count="+opencard_num.getText()+"&user_mobile="
						+opencard_user_mobile.getText()+"&baby_name="+Uri.encode(opencard_baby_name.getText().toString())+"&baby_birthday="+opencard_baby_birthday.getText()+"&store_id=21"+"&effect_time="+opencard_effect_time.getText()+"&expire_time="+opencard_expire_time.getText()+"&create_type=sh";
				String result = HttpUtil.queryStringForPost(orderurl);
				mhandler.sendMessage(mhandler.obtainMessage(0,result));
			}
		}).start();
	}
}
