/*
 * Builds a centred prompt dialog whose buttons and divider stay hidden unless they are configured.
 * builder() inflates the layout, hides the message, both buttons and the divider, and sizes the
 * background. Every setter and show() use the views and dialog that builder() creates, so
 * builder() must run first. The button setters only record a flag and bind the button; show()
 * turns the two flags into the visibility of the buttons and the divider.
 */
package com.brilatia.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatia.R;

/**
 * 仿iOS的提示框：标题 + 取消/确定两个按钮，按下按钮先执行监听再关闭。
 * 用法：new AlertDialog(context).builder().setTitle(..).setPositiveButton(..).show();
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	/**
	 * Visibility is decided in show(), not in the setters, so the divider can depend on both flags
	 * at once.
	 */
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		// No method in this class sets or shows the message view.
		txt_msg.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 宽度为屏幕的85%
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 85% of the screen width, truncated to an int. A 1080-pixel-wide screen gives 918.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (dm.widthPixels * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		// Only an empty string is replaced. A null title does not match "".equals and goes to
		// setText as it is.
		txt_title.setText("".equals(title) ? "提示" : title);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPosBtn = true;
		bind(btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNegBtn = true;
		bind(btn_neg, text, listener);
		return this;
	}

	/** 按下按钮先执行 listener，再关闭对话框 */
	private void bind(Button button, String text, final View.OnClickListener listener) {
		// Calling a setter again replaces both the text and the click handler of that button.
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener only dismisses the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// Recomputed on every show(), so buttons added after an earlier show() appear next time.
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		// 两个按钮都有时中间加分隔线
		img_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
