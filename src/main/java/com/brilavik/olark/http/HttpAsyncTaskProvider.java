/*
 * Runs one HTTPS POST of form-encoded parameters on an AsyncTask worker and reports the outcome to
 * a Handler rather than through onPostExecute. The consumer_* values stored in OlarkPreferences
 * are joined into a comma-separated "Auth" request header. When any of consumer_id, consumer_pw or
 * consumer_devid is absent, no request is made and an error message is sent instead. Parameters,
 * headers, timeouts and the what codes must be set before execute(), because doInBackground reads
 * these fields on the worker thread.
 */
package com.brilavik.olark.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.brilavik.olark.preferences.OlarkPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpAsyncTaskProvider extends AsyncTask<URL, String, String> {

	private URL targetURL;
	private Handler handler = null;
	private Map<String, String> mapParams;
	private Map<String, String> mapHeaders;

	public OlarkPreferences  preference = null;

	/**
	 * Timeouts are in milliseconds, as passed to setConnectTimeout and setReadTimeout.
	 */
	private int mConnectionTimeout = 5000;	
	private int mReadTimeout = 8000;

	/**
	 * Sent as msg.what on success; nErrorCode is sent on every failure path.
	 */
	public int nResultCode = 0;
	public int nErrorCode = -100;
	
	/**
	 * Kept as fields so that both the finally block and onCancelled can reach the open streams and
	 * connection.
	 */
	private InputStream mis = null;
	private InputStreamReader misr = null;
	private OutputStreamWriter mwr = null;
	private HttpURLConnection http = null;

	public  HttpAsyncTaskProvider(URL url, Context context, Handler targetHandler) {
		targetURL = url;
		handler = targetHandler;
		preference = new OlarkPreferences(context);
	}
	
	public void setMapParam(Map<String, String> Params) {
		mapParams = Params;
	}

	public void setMapHeader(Map<String, String> headers) {
		mapHeaders = headers;
	}
	
	public void SetTimeoutChange(int conTimeout, int readTimeout) {
	    mConnectionTimeout = conTimeout;
	    mReadTimeout = readTimeout;
	}	
	
	/**
	 * Returns the MD5 digest of the string's bytes, in the platform default charset, as 32
	 * lowercase hex digits; %032x restores leading zeros that BigInteger drops. Returns null if
	 * MD5 is unavailable.
	 */
	public static String getMD5Hash(String arg) {
		String hash = null;
		MessageDigest md5;
        try {
        	md5 = MessageDigest.getInstance("MD5");
        	md5.update(arg.getBytes());
        	hash = String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (NoSuchAlgorithmException ex) {
        	ex.printStackTrace();
        }
        return hash;
	}
	
	public int getnResultCode() {
		return nResultCode;
	}
	
	public void setnResultCode(int nCode) {
		nResultCode = nCode;
	}

	public int getnErrorCode() {
		return nErrorCode;
	}
	
	public void setnErrorCode(int nCode) {
		nErrorCode = nCode;
	}	
	
	/**
	 * Joins entries as key=value separated by &, encoding only the values as UTF-8, in the map's
	 * iteration order. For example {a=x y} gives "a=x+y", and a null map gives "". A value that
	 * fails to encode, such as null, adds nothing after its separator.
	 */
	public static String encodeUrl(Map parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object key : parameters.keySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			try {
				sb.append((String) key + "=" + URLEncoder.encode((String) parameters.get(key), "utf-8"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	@Override
	protected String doInBackground(URL... params) {
		StringBuilder builder = new StringBuilder();
		String urlenc = encodeUrl(mapParams);
		String sResult = "";
		
		try {
			URL url = new URL(targetURL.toString());
            // The cast needs an https URL; any other scheme throws, and the catch below turns that
            // into an error message.
            HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
			https.setConnectTimeout(mConnectionTimeout);
			https.setReadTimeout(mReadTimeout);
			
			http = https;
			http.setDoOutput(true);
			http.setUseCaches(false);
			
			String consumer_id = "";
			String consumer_pw = "";
			String consumer_token = "";
			String consumer_devid = "";
			String hubuse = "";
			
			String line = "";
			String header = "";
			
			boolean bHavePair = false;
			
			if (preference.exist("consumer_id") && preference.exist("consumer_pw") && preference.exist("consumer_devid")) {
				
				consumer_id = preference.getString("consumer_id");
				consumer_pw = preference.getString("consumer_pw");
				consumer_devid = preference.getString("consumer_devid");
				
				bHavePair = preference.exist("consumer_token");
				if (bHavePair) {
					consumer_token = preference.getString("consumer_token");
				}				

				if (mapHeaders != null) {
					bHavePair = mapHeaders.containsKey("usepoint");
					if (bHavePair) {
						hubuse = mapHeaders.get("usepoint");
					}
				}
				
				// Field order is id, pw, token, devid, the literal android, then usepoint when
				// present. A missing token leaves an empty field, as in "u,p,,d,android".
				if ((hubuse != null) && (hubuse.length() > 0)) {
					header = consumer_id + "," + consumer_pw + "," + consumer_token + "," + consumer_devid + "," + "android" + "," + hubuse;
				} else {
					header = consumer_id + "," + consumer_pw + "," + consumer_token + "," + consumer_devid + "," + "android";
				}	
				http.setRequestProperty("Auth", header);				
				http.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				http.setRequestProperty("connection", "close");
				// With setDoOutput(true), writing a body makes this a POST; the body is empty when
				// no parameters were set.
				mwr = new OutputStreamWriter(http.getOutputStream());
				mwr.write(urlenc);
				mwr.flush();

				// Sends the request and blocks until a status arrives, bounded by the read
				// timeout; only 200 counts as success.
				int code = http.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					mis = http.getInputStream();
					misr = new InputStreamReader(mis);
					BufferedReader br = new BufferedReader(misr);

					while ((line = br.readLine()) != null) {
						// Each line is re-terminated with "\n", so the body always ends with a
						// newline when it is not empty.
						builder.append(line + "\n");
					}
					br.close();

					// Posted from the worker thread; the Handler delivers it on its own looper.
					Message msg = handler.obtainMessage();
					msg.obj = builder.toString();
					msg.what = nResultCode;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = nErrorCode;
					msg.obj = "error";
					handler.sendMessage(msg);
				}				
			} else {
				Message msg = handler.obtainMessage();
				msg.what = nErrorCode;
				msg.obj = "error";
				handler.sendMessage(msg);				
			}

		}catch (Exception ex) {
			Message msg = handler.obtainMessage();
			msg.what = nErrorCode;
			msg.obj = "error";
			handler.sendMessage(msg);
		} finally {
			// Cleanup runs after the message has been sent, so a failure here is only logged.
			try {
				if (mwr != null) {
				  mwr.close();
				}
				if (misr != null) {
				  misr.close();
				}
				if (mis != null) {
				  mis.close();
				}

				if (http != null) {
					http.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Holds the body on success and is empty otherwise; onPostExecute ignores it.
		sResult = builder.toString();
		return sResult;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Disconnecting from the cancelling thread lets a blocked read or write in doInBackground
		// end early.
		if (http != null) {
			try {
				http.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
