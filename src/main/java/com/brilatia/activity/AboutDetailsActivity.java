/*
 * Shows one server-provided text, such as the service agreement, under the title passed in the
 * intent. A background thread posts the raw response to a Handler built on the UI thread. That
 * Handler parses {"data":{"content":...}} and fills the content view.
 */
package com.brilatia.activity;

import android.app.Activity;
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
 * 协议等说明文字
 */
public class AboutDetailsActivity extends Activity {

	private TextView about_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_aboutdetails);
		((TextView) findViewById(R.id.about_title)).setText(getIntent()
				.getStringExtra("abouttitle"));
		about_content = (TextView) findViewById(R.id.about_content);
		initData();
	}

	private void initData() {
		// The Handler is created inside onCreate on the main thread, so handleMessage runs there
		// and may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// HttpUtil returns a non-JSON message on failure, so parsing throws here; the
				// exception is only printed and the content view stays empty.
				try {
					JSONObject jsonObject = new JSONObject(
							CommonUtils.removeBOM((String) msg.obj));
					about_content.setText(jsonObject.getJSONObject("data")
							.getString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The request runs off the main thread because Android forbids network calls on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/About/find?type="
						+ getIntent().getStringExtra("abouttype");
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

	public void back(View view) {
		finish();
	}
}
