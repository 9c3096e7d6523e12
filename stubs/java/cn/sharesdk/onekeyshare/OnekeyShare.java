/*
 * A plain stand-in for ShareSDK (cn.sharesdk), the closed share SDK, which
 * can't run here. OnekeyShare.show hands the title, text and url to Android's ACTION_SEND chooser.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Keeps the share's title, text and url, and shows Android's share chooser for them. */
public class OnekeyShare {
	private boolean silent;
	private boolean ssoDisabled;
	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String text;
	private String url;

	/**
	 * Silent, SSO and notification settings are only stored; show ignores them, while ShareSDK's
	 * OnekeyShare uses them when sharing.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Starts the chooser for an ACTION_SEND text/plain intent: subject = title, text = text + " " + url. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		String body = text == null ? "" : text;
		if (url != null) {
			body = body.length() == 0 ? url : body + " " + url;
		}
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
