/*
 * Sends requests to a hub server whose base URL comes from the "hub.url" system property. Each
 * public method appends a script name to that base and starts a new HttpAsyncTaskProvider on a
 * background thread. Results arrive later as Messages on the Handler given to the constructor.
 * getPoint and usePoint tag success with what codes 1 and 2 and failure with -200 and -300, while
 * getUserToken keeps the provider defaults of 0 and -100.
 */
package com.brilavik.olark.http;

import android.content.Context;
import android.os.Handler;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpAsyncAgent {

	private Context mContext = null;
	private Handler handler = null;	
	/**
	 * Script names are concatenated directly, so an overriding property value must end with a
	 * slash.
	 */
	private String m_domainServer = System.getProperty("hub.url", "https://203.0.113.10:8200/hub/");
	
	public HttpAsyncAgent(Context context, Handler targetHandler) {
		mContext = context;
		handler = targetHandler;
	}
	public void getUserToken(String cunsumer_id, String cunsumer_pass) {

		URL targetURL = null;

		try {
			targetURL = new URL(m_domainServer + "GameHubToken.php");
			HttpAsyncTaskProvider httpProvider = new HttpAsyncTaskProvider(targetURL, mContext, handler);
			httpProvider.execute(targetURL);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void getPoint() {

		URL targetURL = null;

		try {
			targetURL = new URL(m_domainServer + "GameHubPoint.php");
			HttpAsyncTaskProvider httpProvider = new HttpAsyncTaskProvider(targetURL, mContext, handler);
			httpProvider.setnResultCode(1);
			httpProvider.setnErrorCode(-200);
			httpProvider.execute(targetURL);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void usePoint(String usepoint) {

		URL targetURL = null;

		try {
			targetURL = new URL(m_domainServer + "HubUseHistory.php");
			HttpAsyncTaskProvider httpProvider = new HttpAsyncTaskProvider(targetURL, mContext, handler);
			// A null or empty usepoint sets no header map, so the provider builds its Auth header
			// without the sixth field.
			if (usepoint != null && usepoint.length() > 0) {
				Map<String, String> curMap = new HashMap<String, String>();
				curMap.put("usepoint",  usepoint);
				httpProvider.setMapHeader(curMap);
			}
			
			httpProvider.setnResultCode(2);
			httpProvider.setnErrorCode(-300);
			httpProvider.execute(targetURL);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}	
}
