/*
 * Downloads a URL to a file on a new thread and reports connect, progress, completion and errors
 * to one listener on the main thread. A shared set of paths in progress blocks a second download
 * to the same path until the first ends either way. Data goes to path + ".tmp" and is renamed only
 * after the whole body is read.
 */
package com.brilatia.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 后台线程下载文件，结果在主线程回调给监听器。
 * 先写入 path + ".tmp"，下载完整后才改名为 path，所以 path 存在时文件是完整的。
 */
public class DownLoadUtils {

	/** 下载过程的回调，都在主线程 */
	public interface OnDownloadListener {
		void onDownloadConnect(DownLoadUtils manager);

		void onDownloadUpdate(DownLoadUtils manager, int percent);

		/** result 为保存的文件路径 */
		void onDownloadComplete(DownLoadUtils manager, Object result);

		void onDownloadError(DownLoadUtils manager, Exception e);
	}

	/**
	 * Bound to the main looper, so every callback is posted to the UI thread whatever thread
	 * downloads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 正在下载的路径，同一路径不重复下载 */
	private final Set<String> mLoading = new HashSet<String>();
	/**
	 * Read when each posted callback runs, not when it is posted; replacing it mid-download
	 * redirects the remaining callbacks.
	 */
	private OnDownloadListener mListener;

	public void setOnDownloadListener(OnDownloadListener listener) {
		mListener = listener;
	}

	/** 把url下载到文件path */
	public void download(final String url, final String path) {
		synchronized (mLoading) {
			// add returns false when the path is already downloading, so the duplicate call
			// returns with no callback at all.
			if (!mLoading.add(path)) {
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				// The temporary file sits next to the target, so renameTo stays within one
				// directory.
				File tmp = new File(path + ".tmp");
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// Any status but 200, such as a redirect, becomes an IOException, which goes
					// to the error path below.
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code + " " + url);
					}
					postConnect();
					// -1 when the server sends no length; then no progress updates are posted.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						// Starts at -1 so the first computed percent, even 0, is posted once;
						// later equal values are skipped to limit posts.
						int last = -1;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								// done is long, so done * 100 cannot overflow; for example 8192
								// bytes of 200000 gives 819200 / 200000 = 4.
								int percent = (int) (done * 100 / total);
								if (percent != last) {
									last = percent;
									postUpdate(percent);
								}
							}
						}
					} finally {
						out.close();
						in.close();
					}
					File file = new File(path);
					// The old file is deleted first because renameTo does not replace an existing
					// target on every platform.
					file.delete();
					if (!tmp.renameTo(file)) {
						throw new IOException("cannot write " + path);
					}
					// The path is released before the completion post, so the listener can start
					// the same download again from its callback.
					finish(path);
					postComplete(path);
				} catch (Exception e) {
					// A partial temporary file is removed so a failure leaves no stray data; an
					// existing complete file at path is only touched after a full read.
					tmp.delete();
					finish(path);
					postError(e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private void finish(String path) {
		synchronized (mLoading) {
			mLoading.remove(path);
		}
	}

	private void postConnect() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDownloadConnect(DownLoadUtils.this);
				}
			}
		});
	}

	private void postUpdate(final int percent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDownloadUpdate(DownLoadUtils.this, percent);
				}
			}
		});
	}

	private void postComplete(final String path) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDownloadComplete(DownLoadUtils.this, path);
				}
			}
		});
	}

	private void postError(final Exception e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDownloadError(DownLoadUtils.this, e);
				}
			}
		});
	}
}
