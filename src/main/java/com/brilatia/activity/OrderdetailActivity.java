/*
 * Store home page: fetches a store by the "store_id" extra and shows its name, address, hours,
 * score, order count and prices. The parsed "data" object is kept in a field. The details row
 * passes it as a JSON string to MerchantDetailsActivity, so that screen needs no second request.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brilatia.R;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家主页
 */
public class OrderdetailActivity extends Activity {

	/**
	 * Null until the response is parsed on the UI thread; written and read only on that thread.
	 */
	private JSONObject datajson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_orderdetail);
		findViewById(R.id.orderdetail_details).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps before the response arrives, or after a failed parse, are ignored
						// because there is nothing to pass on.
						if (datajson == null) {
							return;
						}
						Intent intent = new Intent(OrderdetailActivity.this,
								MerchantDetailsActivity.class);
						intent.putExtra("orderdetail", datajson.toString());
						// optString returns an empty string when "begin_activity" is absent, so
						// the extra is never null.
						intent.putExtra("beginActivity",
								datajson.optString("begin_activity"));
						startActivity(intent);
					}
				});
		initData();
	}

	private void initData() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Assigned before the setText calls, so a later missing key still leaves
					// datajson set and the details row usable.
					datajson = new JSONObject(
							CommonUtils.removeBOM((String) msg.obj))
							.getJSONObject("data");
					setText(R.id.orderdetail_name, datajson.getString("name"));
					setText(R.id.orderdetail_address, datajson.getString("address"));
					setText(R.id.orderdetail_business_time, "营业时间："
							+ datajson.getString("business_time"));
					setText(R.id.orderdetail_score, datajson.getString("score") + "分");
					setText(R.id.orderdetail_order_sum, datajson.getString("order_sum") + "单");
					setText(R.id.orderdetail_price, "门市价:"
							+ datajson.getString("goods_price") + "元");
					// org.json's getString turns a JSON null into the text "null"; that case
					// clears the special price line instead of printing "null元".
					setText(R.id.orderdetail_preferential, "null".equals(datajson.getString("goods_special_price")) ? ""
							: "特惠价:" + datajson.getString("goods_special_price") + "元");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Store/getByID?id="
						+ getIntent().getStringExtra("store_id");
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	public void back(View view) {
		finish();
	}
}
