/*
 * Sends a POST with an empty body to a URL and returns the response as UTF-8 text. First it
 * percent-escapes bytes that java.net.URL would not carry. On any failure it returns a fixed
 * non-JSON message, so callers never get null but must expect their JSON parsing to fail.
 */
package com.brilatia.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具类
 */
public class HttpUtil {

	/**
	 * 以 POST 方式请求 url，返回响应正文；请求失败时返回一段非 JSON 的提示文字，不返回 null
	 */
	public static String queryStringForPost(String url) {
		HttpURLConnection conn = null;
		try {
			// 参数里的中文、空格和 URL 不允许的字符按 UTF-8 转义；调用方已转义的 %XX 原样保留
			StringBuilder ascii = new StringBuilder();
			// Works on UTF-8 bytes: a Chinese character like "中" becomes E4 B8 AD, and each byte
			// is escaped, giving %E4%B8%AD.
			for (byte b : url.getBytes("UTF-8")) {
				// Java bytes are signed, so every non-ASCII byte is negative and fails b > ' ',
				// which sends it to escaping. '%' passes, so already escaped sequences are kept.
				if (b > ' ' && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0) {
					ascii.append((char) b);
				} else {
					// b & 0xff undoes sign extension; without it byte 0xE4 would print as
					// FFFFFFE4.
					ascii.append(String.format("%%%02X", b & 0xff));
				}
			}
			conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Opening and closing the output stream sends the empty POST body before the response
			// is read.
			conn.getOutputStream().close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "网络异常";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
