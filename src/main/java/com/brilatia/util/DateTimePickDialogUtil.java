/*
 * Builds a date picker dialog. It starts from a parsed Chinese-format date, or today when parsing
 * fails, and keeps the dialog title in sync with the picked date. On confirm it writes the picked
 * date into the given EditText. The instance remembers the picker and the dialog, so onDateChanged
 * can refresh the title.
 */
package com.brilatia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.brilatia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：初始日期为“yyyy年MM月dd日”（也接受“2014年8月23日”），
 * 按“设置”把选中的日期按“yyyy年MM月dd日”写入输入框，按“取消”关闭。
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener {
	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private AlertDialog ad;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/** 弹出日期选择框，inputDate 接收选中的日期 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		// For example, "2014年8月23日" parses to month index 7, which DatePicker also uses as a
		// zero-based month.
		Calendar calendar = parse(initDateTime);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);

		// The title starts as the formatted initial date and is replaced on every picker change.
		ad = new AlertDialog.Builder(activity)
				.setTitle(format(datePicker))
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reads the picker, not the initial text, so the field gets what the user
						// finally chose.
						inputDate.setText(format(datePicker));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
		return ad;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// ad is assigned only after show() returns, so a change before that skips the title update
		// instead of dereferencing null.
		if (ad != null) {
			ad.setTitle(format(datePicker));
		}
	}

	/** 解析“yyyy年M月d日”，失败时用今天 */
	private static Calendar parse(String dateTime) {
		Calendar calendar = Calendar.getInstance();
		if (dateTime != null) {
			try {
				// "M" and "d" also parse two-digit values, so both "2014年08月23日" and "2014年8月23日"
				// are accepted.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
				// Non-lenient parsing rejects dates like the 30th of February, which then fall
				// back to today instead of rolling into March.
				sdf.setLenient(false);
				calendar.setTime(sdf.parse(dateTime.trim()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return calendar;
	}

	private static String format(DatePicker picker) {
		// getMonth is zero-based, hence +1; padding turns month index 7, day 3 into "08月03日".
		// Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%04d年%02d月%02d日", picker.getYear(),
				picker.getMonth() + 1, picker.getDayOfMonth());
	}
}
