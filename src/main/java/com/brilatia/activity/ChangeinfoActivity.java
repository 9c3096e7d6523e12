/*
 * Edits one field of the baby's profile (name, sex or birthday), chosen by the "infoid" extra, and
 * saves it to the server. onCreate fills the title and current value from intent extras and sets
 * babyinfo, the query fragment that names the field. Sex and birthday are picked through a button
 * dialog or a date picker instead of typing. save reads babyinfo together with user_sex or the
 * field text, sends the request on a background thread, and passes the reply to a Handler on the
 * main thread, which shows a toast and returns to PersonaldetailsActivity when status is 1.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.util.DateTimePickDialogUtil;
import com.brilatia.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人详情
 */
public class ChangeinfoActivity extends Activity {

	private TextView TextView1;
	private EditText changeinfocontent;
	private String infoid;
	private Dialog dialog;
	/**
	 * Sex code sent when infoid is "2": 1 for "女" and 2 for "男"; save sends this code, not the
	 * shown text.
	 */
	protected int user_sex;
	/**
	 * Starting date handed to DateTimePickDialogUtil when the birthday picker opens.
	 */
	private String initEndDateTime = "2000年01月01日";
	/**
	 * Query fragment that names the edited field; save appends the encoded value directly after
	 * it.
	 */
	protected String babyinfo;
	private Handler handler;
	private String contentinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changeinfo);
		TextView changeinfotitle = (TextView) findViewById(R.id.changeinfo_title);
		changeinfocontent = (EditText) findViewById(R.id.changeinfo_content);
		changeinfotitle.setText(getIntent()
				.getStringExtra("changeinfotitle"));
		changeinfocontent
				.setText(getIntent().getStringExtra(
						"changeinfocontent"));
		infoid = getIntent().getStringExtra("infoid");
		// Anything other than "1" or "2" falls through to birthday; for example infoid "2" gives
		// "&baby_sex=", and a null infoid gives "&baby_birthday=".
		babyinfo = "1".equals(infoid) ? "&baby_name=" : "2".equals(infoid) ? "&baby_sex=" : "&baby_birthday=";
		// Any text other than "女", including an empty field, maps to 2.
		user_sex = "女".equals(changeinfocontent.getText().toString()) ? 1 : 2; // 未重新选择时保存原性别

		// sex and birthday are chosen from dialogs, not typed
		if (infoid != null && infoid.equals("2")) {

			// Without focus the field cannot be typed into, so a tap only fires the click listener
			// below, which opens the picker.
			changeinfocontent.setFocusable(false);
		} else if (infoid != null && infoid.equals("3")) {
			changeinfocontent.setFocusable(false);

		}

		changeinfocontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// These branches set babyinfo to the same value onCreate already chose; for "1"
				// the field stays editable and a tap does nothing further.
				if (infoid != null && infoid.equals("1")) {
					babyinfo = "&baby_name=";
				} else if (infoid != null && infoid.equals("2")) {
					babyinfo = "&baby_sex=";

					showDialog();
				} else if (infoid != null && infoid.equals("3")) {

					babyinfo = "&baby_birthday=";

					// The picker receives changeinfocontent as its target view and starts from
					// initEndDateTime.
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							ChangeinfoActivity.this, initEndDateTime);
					dateTimePicKDialog.dateTimePicKDialog(changeinfocontent);

				}

			}
		});

	}

	private void showDialog() {

		final View v1 = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);

		final Button sex_nvi = (Button) v1.findViewById(R.id.sex_nvi);
		final Button sex_nan = (Button) v1.findViewById(R.id.sex_nan);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(v1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// With x at 0 and full width, this pushes the dialog down by the whole display height so
		// it sits at the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes to the dialog window; changing wl alone is not enough.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		sex_nvi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Updates both the shown text and user_sex, because save sends user_sex for this
				// field.
				changeinfocontent.setText("女");
				user_sex = 1;
				dialog.dismiss();
			}
		});
		sex_nan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				changeinfocontent.setText("男");
				user_sex = 2;
				dialog.dismiss();
			}
		});
	}

	public void save(View view) {

		// For sex the numeric code is sent; otherwise the trimmed text, so "  Tom " becomes "Tom".
		contentinfo = "2".equals(infoid) ? String.valueOf(user_sex) : changeinfocontent.getText().toString().trim();
		// Built on the main thread, so handleMessage runs there, where toasts and startActivity
		// are allowed.
		handler = new Handler() {
			private JSONObject jsonObject;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// A non-JSON reply throws JSONException, which is only logged; any status
					// other than 1 leaves the screen open with no message.
					jsonObject = new JSONObject((String) msg.obj);

					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(
								ChangeinfoActivity.this,
								getIntent().getStringExtra(
										"changeinfotitle")
										+ "修改成功", Toast.LENGTH_SHORT).show();

						startActivity(new Intent(ChangeinfoActivity.this,
								PersonaldetailsActivity.class));
						finish();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The user id comes from the "user_id" preferences and is empty if absent; only
				// the value is Uri-encoded, because babyinfo already carries "&" and "=".
				String orderurl = "http://www.kidsapp.example/baby/index.php/Interface/User/userInfoSave?id=" + getSharedPreferences("user_id", MODE_PRIVATE).getString("userid", "")
						+ babyinfo + Uri.encode(contentinfo);
				handler.sendMessage(handler.obtainMessage(0,
						HttpUtil.queryStringForPost(orderurl)));
			}
		}).start();
	}

	public void cancel(View view) {

		// Leaves without saving, opening PersonaldetailsActivity exactly as a successful save
		// does.
		startActivity(new Intent(this, PersonaldetailsActivity.class));
		finish();
	}

}
