/*
 * Claims a red packet for the user identified by the stored phone number and shows the result.
 * onCreate binds three TextViews and starts a background request. Its response reaches a UI-thread
 * Handler, which shows either the won amount or an already-claimed notice, plus the remaining
 * count. Separate click handlers open the details list, launch a ShareSDK share dialog or close
 * the screen.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brilatia.R;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的--红包
 * 
 */
public class RedpacketActivity extends Activity {
	private TextView redpackt_price_bg;
	private TextView redpackt_price;
	private TextView redpackt_count;
	protected JSONObject jsonObject1;
	protected int state = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket);
		initView();
		initData();
	}
	
	private void initView() {
		redpackt_price_bg = (TextView) findViewById(R.id.redpackt_price_bg);
		redpackt_price = (TextView) findViewById(R.id.redpackt_price);
		redpackt_count = (TextView) findViewById(R.id.redpackt_count);
	}

	private void initData() {
		Handler handler = new Handler() {
			private JSONObject datajson;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					JSONObject jsonObject = new JSONObject(CommonUtils.removeBOM((String)msg.obj));
					datajson = jsonObject.getJSONObject("data");
					// status 1 shows the amount in red HTML, and status 0 shows the weekly
					// already-claimed message. The count and amount lines below are set for any
					// status but need data.count and data.price.
					if(jsonObject.getInt("status")==1){
						// The #.00 pattern keeps two decimals and drops a leading zero, so a price
						// of 5 shows 5.00 and 0.5 shows .50.
						redpackt_price.setText(Html.fromHtml("恭喜获得"+"<font color=#F35248>"+new DecimalFormat("#.00").format(Double.parseDouble(datajson.getString("price")))+"元</font>"+"红包"));	
					}else if(jsonObject.getInt("status")==0){
						redpackt_price.setText("本周你已经领过红包，请下周再来");
					}
					
					
					// Html.fromHtml turns the font tag into coloured text, so the count appears in
					// red between plain words.
					redpackt_count.setText(Html.fromHtml("还有"+"<font color=#F35248>"+datajson.getString("count")+"</font>"+"个"+"红包未被抢走，可以继续分享"));				
					redpackt_price_bg.setText(new DecimalFormat("#.00").format(Double.parseDouble(datajson.getString("price")))+"元");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The claim request is keyed on the userphone preference, which is empty if unset.
				// It runs off the UI thread because it performs network I/O.
				String orderurl = "http://api.example/index.php/Interface/User_red/claim?user_mobile="+getSharedPreferences("user_id",Context.MODE_PRIVATE).getString("userphone","");
				handler.sendMessage(handler.obtainMessage(0, HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
		
	}

	// 跳转到红包明细界面
	public void redpacketdetails(View view){
		Intent intent = new Intent(this,RedpacketDetailsActivity.class);
		startActivity(intent);
		}
	
	// 分享
	public void showShare(View v) {
		// initSDK is called on every share. Silent mode and disabled SSO are set before show opens
		// the share UI with the fixed title, text and link.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		// 禁用SSO方式的授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// text是分享文本
		oks.setText("我是分享文本");
		// 分享链接
		oks.setUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}

	public void back(View view) {
		finish();
	}
}
