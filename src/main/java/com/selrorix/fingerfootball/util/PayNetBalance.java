/*
 * Checks or changes a player's balance on a remote payment server. getCurBalance stores the IMSI,
 * price and type in static fields, builds an XML request body and posts it from a new background
 * thread. That thread reads the whole reply, then creates a Handler on its own prepared Looper and
 * posts one message, so parsing and outcome dispatch both run on that thread. pareBalanceData
 * fills result flags and amounts from the reply, and pareNetData compares them with the requested
 * price and calls one of SelrorixPayNet's outcome methods. Because the request fields are static,
 * a later call before the first reply arrives changes what that reply is checked against.
 */
package com.selrorix.fingerfootball.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class PayNetBalance {
	
	/**
	 * Default endpoint, used only when the system property vpay.url is not set.
	 */
	private static final String getBalanceUrl = "http://203.0.113.10:6880/vpay/pay";
	private static Handler mHandler;
	private static String resultStr =new String();
	private String netUpdata = "";
	private static String netBalanceImsi = "";
	private static int curPrice = 0;
	private static int curType = 0;
	/**
	 * Read when the reply is handled, not when the request is sent; true routes results to
	 * SelrorixPayNet's no-UI outcome methods.
	 */
	private static boolean bOnlyReBalance = false;
	/**
	 * Every success path in pareNetData needs both flags: nRet must be "1" and resultCode must be
	 * "200".
	 */
	private boolean IsNetSuc = false;
	private boolean IsNetSucRspone = false;
	private int curtotalPrice = 0;
	private int curaddPrice = 0;
	private int cursubPrice = 0;
	
	/**
	 * Returns at once, and the result arrives later on the worker thread. The type selects the
	 * rule: 3 reports the total, 2 expects subPrice to equal PayPrice, and 1 expects addPrice to
	 * equal it.
	 */
	public void getCurBalance(String imsi,int PayPrice ,int type)
	{
		netBalanceImsi = imsi;
		curPrice = PayPrice;
		curType = type;
		setPostConfigData();
		sendHttp(netUpdata,System.getProperty("vpay.url", getBalanceUrl));
	}
	
	public static void setbOnlyReBalance(boolean val)
	{
		bOnlyReBalance = val;
	}
	public static boolean getbOnlyReBalance()
	{
		return bOnlyReBalance;
	}
	
	/**
	 * Builds the body by plain concatenation with no escaping. For example, IMSI 460, price 100
	 * and type 2 give <imsi>460</imsi><price>100</price><type>2</type> inside request/body. It
	 * always returns 0.
	 */
	private int setPostConfigData() {
		
		netUpdata = "";
		netUpdata +="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		netUpdata +="<request>";
		netUpdata +="<body>";
		
		netUpdata +="<version>";
		netUpdata +="1001";
		netUpdata +="</version>";
		
		netUpdata +="<imsi>";
		netUpdata +=netBalanceImsi;
		netUpdata +="</imsi>";
		
		netUpdata +="<price>";
		netUpdata +=curPrice;
		netUpdata +="</price>";
		
		netUpdata +="<type>";
		netUpdata +=curType;
		netUpdata +="</type>";
		
		netUpdata +="</body>";
		netUpdata +="</request>";
		return 0;
	}
	
	/**
	 * Any case that does not return early falls through to the failure report at the end. For
	 * example, type 2 with price 100 and a reply subPrice of 50 reports failure.
	 */
	private void pareNetData(){
		// For type 3, the progress dialog is closed before the flags are checked, whatever the
		// result.
		if(curType == 3){
			if(SelrorixPayNet.getPd() != null){
				SelrorixPayNet.getPd().dismiss();
				SelrorixPayNet.SetPdZero();
			}
			if(IsNetSuc && IsNetSucRspone){
				if(!SelrorixPayNet.getNoUiBalance()){
					if(curtotalPrice >= curPrice){
					}
					else{
					}
				}
				else{
					SelrorixPayNet.setGetBalanceNoUiFail(curtotalPrice);
				}
				return;
			}
		}
		else if (curType == 2) {
			if (IsNetSuc && IsNetSucRspone && (cursubPrice == curPrice)) {
				SelrorixPayNet.setBalancePayOK();
				return;
			}
		} else if (curType == 1) {
			if (IsNetSuc && IsNetSucRspone && (curaddPrice == curPrice)) {
				if(!bOnlyReBalance)
				{
					// A recharge counts as complete only when the new total reaches the amount
					// SelrorixPayNet expects. Otherwise only the dialog is closed, with no failure
					// report.
					if(curtotalPrice >= SelrorixPayNet.getReBalancePayOK()){
						SelrorixPayNet.setReBalancePayOK();
					}
					else{
						if(SelrorixPayNet.getPd() != null){
							SelrorixPayNet.getPd().dismiss();
							SelrorixPayNet.SetPdZero();
						}
					}
					return;
				}
				else
				{
					SelrorixPayNet.setNoUIReBalancePayOK();
					return;
				}
			}
		}
		// Reached by any failed check and by any type outside 1 to 3.
		if(!bOnlyReBalance){
			SelrorixPayNet.setPayUiFail();
		}
		else{
			SelrorixPayNet.setPayNoUiFail();
		}
		return;
	}

	private void pareBalanceData(String netdata) {
		// Every result is reset first, so an empty or unparsable reply leaves both flags false and
		// leads to failure.
		IsNetSuc = false;
		IsNetSucRspone = false;
		curtotalPrice = 0;
		curaddPrice = 0;
		cursubPrice = 0;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(netdata));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("nRet")) {
							// nextText leaves the parser on the end tag, so next() continues after
							// this element.
							String nRet = parser.nextText();

							if (nRet != null) {
								if (nRet.equals("1")) {
									IsNetSuc = true;
								} else {
									IsNetSuc = false;
								}
							}
						}
						else if (parser.getName().equals("resultCode")) {
							String nRet = parser.nextText();

							if (nRet != null) {
								if (nRet.equals("200")) {
									IsNetSucRspone = true;
								} else {
									IsNetSucRspone = false;
								}
							}
						}
						else if (parser.getName().equals("totalPrice")) {
							String nRet = parser.nextText();
							// A non-numeric value throws, which ends parsing through the catch and
							// keeps only the values read before it.
							curtotalPrice = Integer.parseInt(nRet);
						}
						else if (parser.getName().equals("addPrice")) {
							String nRet = parser.nextText();
							curaddPrice = Integer.parseInt(nRet);
						}
						else if (parser.getName().equals("subPrice")) {
							String nRet = parser.nextText();
							cursubPrice = Integer.parseInt(nRet);
						}
						break;
					default:
						break;
				}
				event = parser.next();
			}

		} catch (Exception e) {

		}
	}
	
	private void sendHttp(final String xml,final String httpurl){  
        new Thread(){
            public void run() {
                // The Handler created below binds to this thread's Looper, so prepare must come
                // first, and loop() at the end delivers the posted message.
                Looper.prepare();
                StringBuffer returnxml = new StringBuffer();
                try {
                	resultStr ="";
                	mHandler = null;
            		URL url =new URL(httpurl);
            		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            		conn.setConnectTimeout(15000);
            		conn.setRequestMethod("POST");
            		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
            		conn.setRequestProperty("content-type","text/xml;charset=UTF-8");  
            		conn.setDoOutput(true);
            		conn.setDoInput(true);
            		conn.setUseCaches(false);
            		 conn.getOutputStream().write(xml.getBytes("UTF-8"));
            		 conn.getOutputStream().flush();	
            		 conn.getOutputStream().close();
            		 InputStream in = conn.getInputStream();	
            		 InputStreamReader ireader = new InputStreamReader(in,"UTF-8");
        		 	 BufferedReader reader = new BufferedReader(ireader);
        		 	 String s = null;
		    		 while(true){
		    			    s = reader.readLine();
		    			    if(s==null){
		    			    		break;
		    			    }
		    			    // Each line is rejoined with a newline, so the original line endings
		    			    // are normalised.
		    			    returnxml.append(s+"\n");
		    		 }
		    		 reader.close();
		    		 resultStr =returnxml.toString();
		    		 mHandler = new Handler() {
		    				@Override
		    				public void handleMessage(Message msg) {
		    					pareBalanceData(resultStr);
		    					pareNetData();
		    				}
		    			};
		    		 mHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                	// Any exception here, such as a timeout or an error status from
                	// getInputStream, takes the same parse-and-dispatch path with an empty reply,
                	// which reports failure.
                	mHandler = new Handler() {
        				@Override
        				public void handleMessage(Message msg) {
        					resultStr = "";
        					pareBalanceData(resultStr);
        					pareNetData();
        				}
        			};
        			mHandler.sendEmptyMessage(0);
                }
                Looper.loop();
            }
        }.start();
    }
	
}
