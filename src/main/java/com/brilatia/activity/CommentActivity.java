/*
 * Shows the feedback entries for the store named by the "store_id" extra. onCreate finds the
 * ListView; initData fetches the entries on a background thread and posts the reply to a
 * main-thread Handler. The Handler strips a leading BOM and parses "data.rows" into maps of
 * comment, score, user_mobile, the date part of add_time_ and head_thumb. It then binds the maps
 * through CommentAdapter.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilatia.R;
import com.brilatia.adapter.CommentAdapter;
import com.brilatia.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见
 */
public class CommentActivity extends Activity {

	private ListView comment_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
		initData();
	}

	private void initView() {

		comment_list = (ListView) findViewById(R.id.comment_list);

	}

	private void initData() {

		final Handler mHandler = new Handler() {

			// Held by the Handler and only appended to, so every message adds rows.
			ArrayList<HashMap<String, String>> commentlist = new ArrayList<HashMap<String, String>>();

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					// On a parse error the exception is logged and the adapter is still set with
					// the rows parsed so far.
					parseJsonCommentlist(getNoBOMStr((String) msg.obj));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				CommentAdapter commentdapter = new CommentAdapter(
						CommentActivity.this, commentlist);
				comment_list.setAdapter(commentdapter);

				comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});

			}

			private void parseJsonCommentlist(String orderjson) throws Throwable {

				JSONObject jsObj = new JSONObject(orderjson);
				JSONObject jsObj1 = jsObj.getJSONObject("data");
				JSONArray commentrray = jsObj1
						.getJSONArray("rows");

				for (int i = 0; i < commentrray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jsonObj = commentrray.getJSONObject(i);

					String comment = jsonObj.getString("comment");
					map.put("comment", comment);

					String score = jsonObj.getString("score");
					map.put("score", score);

					String user_mobile = jsonObj.getString("user_mobile");
					map.put("user_mobile", user_mobile);

					// Keeps the text before the first space, so "A B" becomes "A"; a value with no
					// space is kept whole.
					String add_time_ = jsonObj.getString("add_time_").split(" ")[0];
					map.put("add_time_", add_time_);

					String head_thumb = jsonObj.getString("head_thumb");
					map.put("head_thumb", head_thumb);

					commentlist.add(map);
				}
			}

		};

		new Thread() {
			@Override
			public void run() {

				String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Feedback/find?store_id="
						+ getIntent().getStringExtra("store_id");
				mHandler.sendMessage(mHandler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}.start();

	}

	/**
	 * Removes one leading U+FEFF so JSONObject can parse the reply; null passes through unchanged.
	 */
	protected String getNoBOMStr(String str) {
		if (str != null && str.startsWith("\uFEFF")) {
			return str.substring(1);
		}
		return str;
	}

	public void back(View view) {
		finish();
	}
}
