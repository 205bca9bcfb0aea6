package com.selrorix.fingerfootball.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LogUtils {
	private static int cachedCount = 0;
	public static final String PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/.unicomCache";
	private static String[] logTypeNames = { "device", "login", "selectsrv", "pay", "exit" };
	public static String version = "1.2.0";

	public static int getCounts(Context context) {
		SharedPreferences preference = context.getSharedPreferences("log_counts", Context.MODE_PRIVATE);
		cachedCount = preference.getInt("counts", 0);
		return cachedCount;
	}

	public static boolean getFirstUseSdk(Context context) {
		SharedPreferences preference = context.getSharedPreferences("sdk_firstrun", Context.MODE_PRIVATE);
		return preference.getBoolean("runfirst", true);
	}

	public static void setFirstUseSdk(Context context) {
		SharedPreferences preference = context.getSharedPreferences("sdk_firstrun", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("runfirst", false);
		editor.commit();
	}

	public static boolean getUpdateLog(Context context) {
		SharedPreferences preference = context.getSharedPreferences("sdk_updatelogfaild", Context.MODE_PRIVATE);
		return preference.getBoolean("isUpdatedLog", false);
	}

	public static void setUpdateLog(Context context, boolean isfirst) {
		SharedPreferences preference = context.getSharedPreferences("sdk_updatelogfaild", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("isUpdatedLog", isfirst);
		editor.commit();
	}

	public static void setCounts(Context context) {
		SharedPreferences preference = context.getSharedPreferences("log_counts", Context.MODE_PRIVATE);
		int i = getCounts(context);
		i++;
		cachedCount = i;
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("counts", i);
		editor.commit();
	}

	public static void initCounts(Context context) {
		SharedPreferences preference = context.getSharedPreferences("log_counts", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("counts", 0);
		editor.commit();
	}

	public static void deleteFileWithTotalPath(String name) {
		try {
			if ("mounted".equals(Environment.getExternalStorageState())) {
				File filePath = new File(PATH);
				String address = filePath.getAbsolutePath() + "/" + name;
				File file = new File(address);
				if (!filePath.exists()) {
					filePath.mkdirs();
					
				}
				if (!file.exists())
					file.createNewFile();
				file.delete();
				Log.v("xyf", "delete success");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String GetTotalFilePath(String name) {
		return PATH + "/" + name;
	}

	public static void writeLog_pay(Context context, String packages, String result,
			String errcode, String isshowpage) {
		String IMSI = "";
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMSI = mTelephonyMgr.getSubscriberId();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Parameters listBundle = new Parameters();
		String time = formatter.format(new Date());
		listBundle.add("imsi", IMSI);

		listBundle.add("userid", "");
		listBundle.add("appid", "");
		listBundle.add("game", "");
		listBundle.add("cpid", "");
		listBundle.add("cpcode", "");
		listBundle.add("vaccode", "");
		listBundle.add("customcode", "");
		listBundle.add("orderid", "");
		listBundle.add("value", "");
		listBundle.add("datetime", time);
		listBundle.add("payway", "sms");
		listBundle.add("result", result);
		listBundle.add("errcode", errcode);
		listBundle.add("sdkversion", version);
		listBundle.add("isshowpage", isshowpage);
		
		LogNet netTool = LogNet.getInstance();
		netTool.RequestLog("http://uniview.wostore.cn/log-app/postPaymentInfo",
				listBundle.toJsonString(), "pay");
	}

	public static void UpdateFile() {
		for (int i = 0; i < logTypeNames.length; ++i) {
			uploadLogFile(logTypeNames[i], i);
		}
	}

	private static void uploadLogFile(String fileName, int fileType) {
		File file = new File(GetTotalFilePath(fileName));
		if (file.exists()) {
			JSONObject postJsonObject;
			try {
				postJsonObject = new JSONObject();
				postJsonObject.put("filetype", fileType);
				postJsonObject.put("content", readFileContent(GetTotalFilePath(fileName)));
				LogNet netTool = LogNet.getInstance();
				netTool.outlineMsg("http://uniview.wostore.cn/log-app/postFileContent",
						postJsonObject.toString(), fileName);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private static String readFileContent(String filePath) {

		BufferedReader reader = null;
		String laststr = "";
		try {
			File file = new File(filePath);
			InputStream inputStream = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String tempString = "";
			StringBuffer sBuffer = new StringBuffer();
			while ((tempString = reader.readLine()) != null) {
				sBuffer.append(tempString);
			}
			laststr = sBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return laststr;
	}

	public static void myLog_i2(String message, String tag, String fileName) {
		writeLogLine(message, fileName);
	}

	public static boolean isSdcardExit() {
		if ("mounted".equals(Environment.getExternalStorageState())) {

			return true;

		} else {
			return false;
		}
	}

	private static void writeTimestampedLog(String content, String fileName) {
		try {
			if ("mounted".equals(Environment.getExternalStorageState())) {
				File filePath = new File(PATH);
				String address = PATH + "/" + fileName;
				File file = new File(address);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				if (!file.exists())
					file.createNewFile();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
				String time = formatter.format(new Date());
				content = time + "   " + content + "\r\n";
				FileOutputStream fileOutputStream = new FileOutputStream(file, true);
				try {
					fileOutputStream.write(content.getBytes("utf-8"));
				} finally {
					fileOutputStream.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeLogLine(String message, String fileName) {
		try {
			if ("mounted".equals(Environment.getExternalStorageState())) {

				File filePath = new File(PATH);
				String address = PATH + "/" + fileName;
				File file = new File(address);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				if (!file.exists())
					file.createNewFile();
				message = message + "##" + "\r\n";
				FileOutputStream fileOutputStream = new FileOutputStream(file, true);
				try {
					fileOutputStream.write(message.getBytes("utf-8"));
				} finally {
					fileOutputStream.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
