package com.selrorix.fingerfootball.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PayAndroidApiTool {

	public static String getUa() {
		String mUa = "";

		mUa = Build.BRAND + "-" + Build.MODEL;

		return mUa;		
	}
	
	// 获取IMEI
	public static String getImei(Context context) {

		String imei = "";
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		
		return imei;
	}

	// 获取imsi
	public static String getSingleImsi(Context context) {
		String imsi = "";
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = mTelephonyMgr.getSubscriberId();

		return imsi;
	}

	// 获取mtk double imsi
	public static String getMTKDoubleImsi(Context context, int index) {
		String imsi = null;
		String instanceName;
		if (index == 1 || index == 2) {
			if (index == 2)
				instanceName = "iphonesubinfo2";
			else {
				instanceName = "iphonesubinfo";
			}
			try {
				Class<?> clazz = Class.forName("android.os.ServiceManager");
				Method getServiceMethod = clazz.getDeclaredMethod("getService",
						new Class[] { String.class });
				getServiceMethod.setAccessible(true);
				Object returnbinder = getServiceMethod.invoke(null,
						new Object[] { instanceName });

				if ((returnbinder == null) && (index == 1)) {
					returnbinder = getServiceMethod.invoke(null,
							new Object[] { "iphonesubinfo1" });
				}

				if (returnbinder == null)
					return null;

				clazz = Class
						.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
				Method asInterfaceMethod = clazz.getDeclaredMethod(
						"asInterface", new Class[] { IBinder.class });
				asInterfaceMethod.setAccessible(true);
				Object iTelephonyInfo1 = asInterfaceMethod.invoke(null,
						new Object[] { returnbinder });
				Method getSubscriberIdMethod = iTelephonyInfo1.getClass()
						.getMethod("getSubscriberId", new Class[0]);
				imsi = (String) getSubscriberIdMethod.invoke(iTelephonyInfo1,
						new Object[0]);

				Method getSubscriberIdMethoda = iTelephonyInfo1.getClass()
						.getMethod("getSubscriberId", new Class[0]);
				imsi = (String) getSubscriberIdMethoda.invoke(iTelephonyInfo1,
						new Object[0]);

				return imsi;
			} catch (Exception e1) {

				return null;
			}
		} else {
			return null;
		}
	}

	// 获取iccid
	public static String getIccid(Context context) {
		String iccid = "";
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		iccid = mTelephonyMgr.getSimSerialNumber();

		return iccid;
	}

	// 获取mtk double iccid
	public static String getMTKDoubleIccid(Context context, int index) {
		String iccid = "";
		if (index != 1 && index != 2) {
			iccid = null;
		} else {

			try {

				TelephonyManager mTelephonyMgr = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				Class<?> cs = Class
						.forName("com.android.internal.telephony.Phone");
				String filedString = "GEMINI_SIM_" + index;
				Field field = cs.getField(filedString);
				field.setAccessible(true);
				int value = (Integer) field.get(null);

				Method method = TelephonyManager.class.getDeclaredMethod(
						"getSimSerialNumberGemini", new Class[] { int.class });
				iccid = method.invoke(mTelephonyMgr,
						new Object[] { Integer.valueOf(value) }).toString();

				return iccid;

			} catch (Exception e) {
				iccid = null;
			}

		}
		return iccid;
	}

	// 发送消息
	public static void sendMessage(String phone, String content,PendingIntent sentIntent, PendingIntent deliverIntent ) {
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(phone, null, content, sentIntent,
				deliverIntent);
	}

	// 发送mtk消息
	public static void sendMTKMessage(String phone, String content,
			int sendMessageType, PendingIntent extra1, PendingIntent extra2) {
		try {
			Class<?> c = Class
					.forName("android.telephony.gemini.GeminiSmsManager");
			Method ms = c.getDeclaredMethod("sendTextMessageGemini",
					new Class[] { String.class, String.class, String.class,
							int.class, PendingIntent.class, PendingIntent.class });

			ms.invoke(c, new Object[] { phone, null, content,
					Integer.valueOf(sendMessageType - 1), extra1, extra2 });

		} catch (Exception e) {
		}
	}

	// 判断是否为mtk双卡
	public static boolean isMTKDoubleSim() {
		boolean isMtk = true;
		try {
			TelephonyManager.class.getMethod("getSimStateGemini",
					new Class[] { int.class });
		} catch (Exception ex) {

			isMtk = false;
		}
		return isMtk;
	}

	// 判断mtk双卡状态
	public static int getMTKSimStatus(Context context) {
		int result = 0;

		boolean isMtk = true;
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Object result_0;
		Object result_1;
		try {
			Method ms = TelephonyManager.class.getMethod("getSimStateGemini",
					new Class[] { Integer.TYPE });

			result_0 = ms
					.invoke(mTelephonyMgr, new Object[] { Integer.valueOf(0) });

			result_1 = ms
					.invoke(mTelephonyMgr, new Object[] { Integer.valueOf(1) });
		} catch (Exception e) {

			return -1;
		}
		if (isMtk) {
			if ((result_0.toString().equals("5"))
					&& (result_1.toString().equals("5")))
				result = 0;
			else if ((!result_0.toString().equals("5"))
					&& (result_1.toString().equals("5")))
				result = 2;
			else if ((result_0.toString().equals("5"))
					&& (!result_1.toString().equals("5")))
				result = 1;
			else {
				result = -1;
			}
		} else
			result = -1;

		return result;
	}

	public static int sendSMSTest(final Context context,final String  phoneNumber,final String message){
		
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
		
		int result = -1;
		
		SmsManager sms = SmsManager.getDefault();
		Intent sentIntent = new Intent(
				SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(
				context, 0, sentIntent, 0);
		
		Intent deliIntent = new Intent(
				DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent
				.getBroadcast(context, 0, deliIntent, 0);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				context.unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(context, "SMS sent success actions",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, "SMS generic failure actions",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(context, "SMS radio off failure actions",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(context, "SMS null PDU failure actions",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(SENT_SMS_ACTION));
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				context.unregisterReceiver(this);
				Toast.makeText(context, "SMS delivered actions",
						Toast.LENGTH_SHORT).show();
			}
		}, new IntentFilter(DELIVERED_SMS_ACTION));
		sms.sendTextMessage(phoneNumber, null, message,
				sentPI, deliverPI);
		
		return result;
		
	}

}
