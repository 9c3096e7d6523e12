/*
 * Builds a full-width menu dialog anchored to the bottom of the screen. Its rows are created from
 * queued items only when show() runs. builder() inflates the layout, hides the title, makes the
 * cancel view dismiss, and creates and places the Dialog. It must be called before setCancelable,
 * setCanceledOnTouchOutside or show, because those use the dialog it creates. addSheetItem only
 * appends to a list, so items may be added before or after builder() as long as this happens
 * before show().
 */
package com.brilatia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilatia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部弹出的选择菜单（仿iOS ActionSheet）。
 * 每行按下后先关闭菜单，再回调 onClick(which)，which 从1开始。
 */
public class ActionSheetDialog {

	/** 菜单行的文字颜色 */
	public enum SheetItemColor {
		/**
		 * The only constant, and also the fallback colour used for an item added with a null
		 * colour.
		 */
		Blue("#037BFF");

		/**
		 * Passed to Color.parseColor for every row, so it must be a string that method accepts, or
		 * building the rows throws IllegalArgumentException.
		 */
		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * The which value is the item's position in the order of the addSheetItem calls: the first
	 * item added gets 1, the third gets 3.
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	/**
	 * One queued row. The colour and the listener may both be null; setSheetItems handles both
	 * when it builds the row.
	 */
	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener itemClickListener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_cancel;
	private ScrollView sLayout_content;
	private LinearLayout lLayout_content;
	/**
	 * Items are never removed, so every call to show() rebuilds the same rows. They are not
	 * doubled, because setSheetItems clears the container first.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call inflates a new view and creates a new Dialog, replacing the earlier ones. Items
	 * already queued are kept.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// 宽度铺满屏幕
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		// No method in this class makes the title visible again.
		txt_title.setVisibility(View.GONE);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; no item listener is called.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Left and bottom gravity with zero x and y offsets puts the window in the bottom-left
		// corner. Together with the minimum width of the screen, this stretches it across the
		// whole bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	/**
	 * Needs builder() first, since the dialog field is null until then.
	 */
	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/** 生成菜单行 */
	private void setSheetItems() {
		// Without this clear, a second show() would append a second set of rows under the first.
		lLayout_content.removeAllViews();
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 45 dp to pixels, rounded to nearest. At density 2.0 this is 45*2+0.5=90.5,
		// which becomes 90. At density 1.5 it is 67.5+0.5=68.0, which becomes 68.
		int height = (int) (45 * density + 0.5f);
		// Counts from 1 so i can go straight to the listener, while get(i - 1) still reads the
		// zero-based list.
		for (int i = 1; i <= sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(Color.WHITE);
			// A null colour falls back to Blue rather than failing in parseColor.
			SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
			textView.setTextColor(Color.parseColor(color.getName()));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
			// The first row gets no gap. The gap of 1 is raw pixels, not scaled by density the way
			// the row height is.
			if (i > 1) {
				// 行之间留1px，露出分隔线颜色
				params.topMargin = 1;
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dismiss comes first, so the sheet is already closing when the listener
					// runs. A null listener just closes the sheet.
					dialog.dismiss();
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
				}
			});
			lLayout_content.addView(textView, params);
		}
	}

	public void show() {
		// Rows are built here, not in builder(), so items added at any point before this call
		// appear.
		setSheetItems();
		dialog.show();
	}
}
