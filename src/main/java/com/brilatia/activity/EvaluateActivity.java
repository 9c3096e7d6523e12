/*
 * Collects a feedback message and submits it. A TextWatcher keeps the counter at "(n/400)" and
 * removes a character typed beyond num. posting rejects empty text and otherwise calls initData,
 * which sends the encoded text with the stored user id on a background thread. A main-thread
 * Handler closes the screen on status 1 and asks the user to retry on status 0.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.util.CommonUtils;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见
 */
public class EvaluateActivity extends Activity {

	private EditText evaluate_content;
	TextView evaluate_content_num;
	/**
	 * Character limit used both for the counter text and the trimming check.
	 */
	int num = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_evaluate);
		initView();
	}

	private void initView() {

		evaluate_content = (EditText) findViewById(R.id.evaluate_content);
		evaluate_content_num = (TextView) findViewById(R.id.evaluate_content_num);

		// shows the character count and cuts input beyond num characters
		evaluate_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the full text after the edit for the length check in afterTextChanged.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				evaluate_content_num.setText("(" + s.length() + "/" + num + ")");
				selectionStart = evaluate_content.getSelectionStart();
				selectionEnd = evaluate_content.getSelectionEnd();
				// Over the limit, this deletes from one before the cursor to the selection end;
				// for example 401 characters with the cursor at 401 become 400 after delete(400,
				// 401).
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					evaluate_content.setText(s);
					evaluate_content.setSelection(tempSelection);
				}
			}
		});
	}

	/**
	 * Sends the current field text; called only from posting after the empty check.
	 */
	private void initData() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
				    // The BOM is stripped before parsing; a status other than 0 or 1 shows
				    // nothing, and a non-JSON reply is only logged.
				    JSONObject	jsonObject = new JSONObject(CommonUtils.removeBOM((String)msg.obj));
				    
				    if(jsonObject.getInt("status") == 1){
						Toast.makeText(EvaluateActivity.this.getApplicationContext(), "提交成功，感谢您的宝贵意见", Toast.LENGTH_LONG).show();
						EvaluateActivity.this.finish();
					}else if(jsonObject.getInt("status") == 0){
						Toast.makeText(EvaluateActivity.this.getApplicationContext(), "提交失败，请稍后再试", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/Msg/add?user_id="
						+ getSharedPreferences("user_id", MODE_PRIVATE).getString(
								"userid", "")+"&content="+Uri.encode(evaluate_content.getText().toString());
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

	public void back(View view) {
		finish();
	}

	public void posting(View view) {
		// The text is not trimmed, so whitespace-only input passes this check and is sent.
		if (TextUtils.isEmpty(evaluate_content.getText().toString())) {
			Toast.makeText(getBaseContext(), "意见内容不能为空", Toast.LENGTH_SHORT)
					.show();
			evaluate_content.requestFocus();
		} else {
			initData();
		}
	}
}
