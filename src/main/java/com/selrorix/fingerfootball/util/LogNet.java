package com.selrorix.fingerfootball.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LogNet {

	private static LogNet instance;

	public static synchronized LogNet getInstance() {
		if (instance == null) {
			instance = new LogNet();
		}
		return instance;
	}

	// Posts a log record; where the post fails, the record is kept in the log file of its type
	// for LogUtils.UpdateFile to send later.
	public void RequestLog(final String url, final String json, final String type) {
		new Thread() {
			public void run() {
				if (!post(url, json)) {
					LogUtils.myLog_i2(json, "LogNet", type);
				}
			}
		}.start();
	}

	// Posts the content of a log file and deletes the file once the server took it.
	public void outlineMsg(final String url, final String json, final String fileName) {
		new Thread() {
			public void run() {
				if (post(url, json)) {
					LogUtils.deleteFileWithTotalPath(fileName);
				}
			}
		}.start();
	}

	private static boolean post(String httpurl, String json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(httpurl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}
}
