/*
 * Shows a store's clearing balance and a list of card records, and opens a cash-out screen with
 * that balance. Once the view exists, initView wires the cash button and initData starts two
 * background requests. Each request posts its raw response to a Handler created on the calling
 * thread, which parses it and updates the views. The balance handler stores the response's data
 * object in jsondata, which the button then reads, so a tap before that reply arrives does
 * nothing.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.activity.ClearingCashActivity;
import com.brilatia.adapter.ClearingAdapter;
import com.brilatia.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperationClearingFragment extends Fragment {
	/**
	 * This field is null until the balance reply has been parsed and shared between the balance
	 * handler and the cash button.
	 */
	protected JSONObject jsondata;
	private TextView clearing_balance;
	private Button clearing_cash;
	private ListView clearing_list;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cooperation_clearing,
				container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();

	}
	/**
	 * This runs from onActivityCreated, after onCreateView, so getView returns the inflated layout
	 * here.
	 */
	private void initView(){
		
		clearing_balance=(TextView)getView().findViewById(R.id.clearing_balance);
		clearing_cash=(Button)getView().findViewById(R.id.clearing_cash);
		
		clearing_list=(ListView)getView().findViewById(R.id.clearing_list);
		
		
		
		//提现按钮
		clearing_cash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (jsondata == null) {
					return; // the balance has not come yet
				}
				Intent intent=new Intent(getActivity(),ClearingCashActivity.class);
				try {
					// The raw balance string is passed on without the ".00" suffix added for
					// display.
					intent.putExtra("balance", jsondata.getString("balance"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				startActivity(intent);
			}
		});
		
		
		
	}
	
	
	private void initData(){
		// 子线程用来获取到网络的数据
				Handler handler = new Handler(){
					 private JSONObject jsonObject;

					public void handleMessage(Message msg) {

							super.handleMessage(msg);
							try {
								jsonObject = new JSONObject(getNoBOMStr((String)msg.obj));
								
								// data is read before status is checked; if it is missing, the
								// JSONException skips the rest and jsondata keeps its earlier
								// value.
								jsondata = jsonObject.getJSONObject("data");
								
								if (jsonObject.getString("status")!= null && jsonObject.getString("status").equals("1")){
									
									// A balance of "120" is shown as "120.00"; any status other
									// than "1" leaves the text unchanged.
									clearing_balance.setText(jsondata.getString("balance")+".00");
									
								}else if (jsonObject.getString("status")!= null && jsonObject.getString("status").equals("0")) {
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
				};
				};



				new Thread(new Runnable() {
					
					@Override
					public void run() {
						final String orderurl = "http://www.shop-host.example/baby/index.php/Interface/Account_record/getByStore_id?store_id=21";
						// queryStringForPost runs on the new thread, and its result travels as
						// msg.obj to handleMessage.
						handler.sendMessage(handler.obtainMessage(0,
								HttpUtil.queryStringForPost(orderurl)));
					}
				}).start();
				
				
				
				Handler mHandler = new Handler(){
					// The rows collected by parseJsonClearinglist are held in this handler, and
					// the adapter is given this same list.
					ArrayList<HashMap<String, String>> clearinglist = new ArrayList<HashMap<String, String>>();
					public void handleMessage(Message msg) {
						
						super.handleMessage(msg);
						
						if (getActivity() == null) {
							return; // the merchant home was closed before the rows came
						}
						// Throwable is caught, so rows parsed before a failure are still shown.
						// For example, if the third element lacks card_time, getString throws and
						// the first two rows appear.
						try {
							parseJsonClearinglist(getNoBOMStr((String) msg.obj));
						} catch (Throwable e) {
							e.printStackTrace();
						}
						
						
						ClearingAdapter clearinglistadapter = new ClearingAdapter(getActivity(),
								clearinglist);
						clearing_list.setAdapter(clearinglistadapter);
						
						clearing_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								
								
							}
						});
					}
					
					
					// Each data element must carry baby_name, user_mobile, card_time and
					// head_thumb, because getString throws on a missing key.
					private void parseJsonClearinglist(String orderjson)
							throws Throwable {

						JSONObject jsonObject = new JSONObject(orderjson);
						JSONArray orderarray = jsonObject.getJSONArray("data");
							for (int i = 0; i < orderarray.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject jsonObj = orderarray.getJSONObject(i);
								
								
								map.put("baby_name", jsonObj.getString("baby_name"));
								map.put("user_mobile", jsonObj.getString("user_mobile"));
								map.put("card_time", jsonObj.getString("card_time"));
								map.put("head_thumb", jsonObj.getString("head_thumb"));
								clearinglist.add(map);

							}

					}

				};

				new Thread() {
					@Override
					public void run() {
						// This request also runs off the looper thread and posts its result to
						// mHandler, so the two replies may arrive in either order.
						final String orderurl = "http://www.shop-host.example/baby/index.php/Interface/Card_record/storeList?store_id=21";
						mHandler.sendMessage(mHandler.obtainMessage(0,
								HttpUtil.queryStringForPost(orderurl)));
					}
				}.start();
		
		
		
	}
	
	/**
	 * Removes a leading U+FEFF byte order mark, which JSONObject would not accept at the start,
	 * and returns null and other strings unchanged.
	 */
	private String  getNoBOMStr(String str){
		   
	    if (str!=null && str.startsWith("\uFEFF")) {
	        return str.substring(1);
	    }
	    return str;
	}

}
