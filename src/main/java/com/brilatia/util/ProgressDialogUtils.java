/*
 * Keeps at most one loading dialog app-wide in a static field. Showing a new one dismisses the
 * previous one, and dismissing clears the field.
 */
package com.brilatia.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的进度框，全局只保留一个。
 */
public class ProgressDialogUtils {
	/**
	 * Static, so any screen can dismiss the dialog another screen showed.
	 */
	private static ProgressDialog mProgressDialog;

	/** 显示带文字的进度框，之前的进度框先关掉 */
	public static void showProgressDialog(Context context, String message) {
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(message);
		// Back can cancel it, but touches outside cannot.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/** 关闭进度框，没有显示时什么也不做 */
	public static void dismissProgressDialog() {
		if (mProgressDialog != null) {
			try {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				// 所属的Activity已经关闭
				e.printStackTrace();
			}
			// Cleared even when dismiss threw, so a dead dialog is never reused.
			mProgressDialog = null;
		}
	}
}
