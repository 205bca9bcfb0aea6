/*
 * Launches the 5lark point service from an Android Activity and reports outcomes to one
 * OlarkListner as an api name, a status and a value. start5larkLuncher reads CONSUMER_ID and
 * CONSUMER_PASS from the app's manifest meta-data and caches them, with a hashed device id, in
 * OlarkPreferences. It then requests a user token, and getPoint and usePoint repeat the same
 * checks before their own requests. HttpAsyncAgent posts its answers to mHandler, which parses the
 * JSON, stores the token, maps server codes to listener statuses and opens OlarkView. Call
 * setOlarklistner first, because each report is skipped while the listener is null.
 */
package com.brilavik.olark.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brilavik.olark.http.HttpAsyncAgent;
import com.brilavik.olark.network.NetWorkState;
import com.brilavik.olark.preferences.OlarkPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds one context, its preference and network helpers, and the listener for its whole life; each
 * public request reads the manifest meta-data again rather than trusting fields set by an earlier
 * call.
 */
public class OlarkLuncher {
	
	protected OlarkPreferences preference = null;
	protected NetWorkState network = null;	
	protected Context mContext = null;
	protected OlarkListner olarklistner = null;	
	/**
	 * Set only by init; the token from the server is written to preferences under consumer_token,
	 * not to the consumer_token field.
	 */
	protected String consumer_id = "";
	protected String consumer_pw = "";
	protected String consumer_token = "";
	/**
	 * Filled by init, getPoint or usePoint with the stored or freshly computed SHA1 device id.
	 */
	protected String consumer_devid = "";
	protected final String TAG = "5lark SDK";
	/**
	 * Passed to startActivityForResult so the host Activity can recognise OlarkView's result in
	 * onActivityResult.
	 */
	protected int mRequestCode = 0;
	
	// receives the results posted by HttpAsyncAgent
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what selects the request and its outcome: -100 and 0 belong to the token
			// request, 1 and -200 to get_point, and 2 and -300 to use_point.
			switch(msg.what)
			{
				// A failed token request still reports start status 0 and opens the page, so the
				// page appears even without a fresh token.
				case -100:
					{
						Log.e(TAG, "## 5lark error_http");						
						
						if(olarklistner != null) olarklistner.OnReceived(OlarkLuncher.this, "start_page", 0, 0);//start page
						
						go5LarkPage();
					}
					break;
					
				case 0:
					{
						// msg.obj must be a String here; an empty body produces no callback and no
						// page.
						String resultJson = (String)msg.obj;
						
						if(resultJson.length() > 0)
						{
							try
							{
								// org.json getString throws when a key is absent, so a missing
								// res, api or user_token falls into a catch, which still reports
								// status 0 and opens the page.
								JSONObject jobj = new JSONObject(resultJson);
								
								String res = jobj.getString("res");
								if(res != null && res.length() > 0)
								{
									if(res.equalsIgnoreCase("1"))
									{
										// With res 1 but an api other than get_token, neither the
										// listener nor the page is reached.
										String api = jobj.getString("api");
										
										if(api != null && api.length() > 0 && api.equalsIgnoreCase("get_token"))
										{
											try
											{
												String user_token = jobj.getString("user_token");
												
												if(user_token != null && user_token.length() > 0)
												{											
													// The token is kept only in preferences, under
													// consumer_token.
													preference.setString("consumer_token", user_token);	
													
													if(olarklistner != null)
														olarklistner.OnReceived(OlarkLuncher.this, "start_page", 0, 0);//start page
													
													go5LarkPage();
												}
												else
												{
													if(olarklistner != null) olarklistner.OnReceived(OlarkLuncher.this, "start_page", 0, 0);//start page
														
													go5LarkPage();
												}
											}
											catch(Exception ex)
											{
												if(olarklistner != null) olarklistner.OnReceived(OlarkLuncher.this, "start_page", 0, 0);//start page
												
												go5LarkPage();
											}	
										}
									}
									else
									{
										if(olarklistner != null) olarklistner.OnReceived(OlarkLuncher.this, "start_page", 0, 0);//start page
										
										go5LarkPage();
									}
								}
								else
								{
									if(olarklistner != null) olarklistner.OnReceived(OlarkLuncher.this, "start_page", 0, 0);//start page
									
									go5LarkPage();
								}
							}
							catch(Exception ex)
							{																
								if(olarklistner != null) olarklistner.OnReceived(OlarkLuncher.this, "start_page", 0, 0);//start page
								
								go5LarkPage();
							}
						}
					}
					break;
					
				case 1:
					{
						String resultJson = (String)msg.obj;
						
						if(resultJson.length() > 0)
						{
							try
							{
								JSONObject jobj = new JSONObject(resultJson);
								
								String res = jobj.getString("res");
								if(res != null && res.length() > 0)
								{
									if(res.equalsIgnoreCase("1"))
									{
										String api = jobj.getString("api");
										
										// An empty api reports -100, while a non-empty api other
										// than get_point reports nothing.
										if(api != null && api.length() > 0)
										{
											if(api.equalsIgnoreCase("get_point"))
											{
												try
												{
													// The server's error_code maps to a status: 00 gives
													// 0 with the parsed points, 01 gives 2 and 02 gives
													// 3; any other code sends nothing.
													String errcode = jobj.getString("error_code");

													if(errcode != null && errcode.length() > 0)
													{
														if(errcode.equalsIgnoreCase("00"))
														{
															String user_point = jobj.getString("user_point");
															
															if(user_point != null && user_point.length() > 0)
															{
																// A non-numeric user_point makes parseInt throw, and
																// the inner catch reports -100; for example "120"
																// reaches the listener as value 120.
																int nPoint = Integer.parseInt(user_point);
																
																if(olarklistner != null)
																{
																	olarklistner.OnReceived(OlarkLuncher.this, "get_point", 0, nPoint);
																}
															}						
															else
															{
																// Code 00 with an empty user_point is reported as
																// status 1.
																if(olarklistner != null)
																{
																	olarklistner.OnReceived(OlarkLuncher.this, "get_point", 1, 0);
																}
															}
														}
														else if(errcode.equalsIgnoreCase("01"))
														{															
															if(olarklistner != null)
															{
																olarklistner.OnReceived(OlarkLuncher.this, "get_point", 2, 0);
															}
														}					
														else if(errcode.equalsIgnoreCase("02"))
														{
															if(olarklistner != null)
															{
																olarklistner.OnReceived(OlarkLuncher.this, "get_point", 3, 0);
															}
														}						
													}
													else
													{
														if(olarklistner != null)
														{
															olarklistner.OnReceived(OlarkLuncher.this, "get_point", -100, 0);
														}
													}
												}
												catch(Exception ex)
												{
													Log.e(TAG, "## get point 5lark error_parse");
													
													if(olarklistner != null)
													{
														olarklistner.OnReceived(OlarkLuncher.this, "get_point", -100, 0);
													}
												}
											}						
										}
										else
										{
											if(olarklistner != null)
											{
												olarklistner.OnReceived(OlarkLuncher.this, "get_point", -100, 0);
											}
										}
									}
									else
									{
										Log.e(TAG, "## get point 5lark error result");
										
										if(olarklistner != null)
										{
											olarklistner.OnReceived(OlarkLuncher.this, "get_point", -100, 0);
										}
									}
								}
								else
								{
									Log.e(TAG, "## get point 5lark error_parse");
									
									if(olarklistner != null)
									{
										olarklistner.OnReceived(OlarkLuncher.this, "get_point", -100, 0);
									}
								}
							}
							catch(Exception ex)
							{
								Log.e(TAG, "## get point 5lark error_parse");
								
								if(olarklistner != null)
								{
									olarklistner.OnReceived(OlarkLuncher.this, "get_point", -100, 0);
								}
							}
						}
					}
					break;
					
				case 2:
					{
						String resultJson = (String)msg.obj;
						
						if(resultJson.length() > 0)
						{
							try
							{
								JSONObject jobj = new JSONObject(resultJson);
								
								String res = jobj.getString("res");
								if(res != null && res.length() > 0)
								{
									if(res.equalsIgnoreCase("1"))
									{
										String api = jobj.getString("api");
										
										// As with get_point, an empty api reports -100, and
										// another non-empty api reports nothing.
										if(api != null && api.length() > 0)
										{
											if(api.equalsIgnoreCase("use_point"))
											{
												try
												{
													// Result codes 00 to 04 map to statuses 0 to 4 in
													// order, so "03" gives 3; any other value sends
													// nothing.
													String relt = jobj.getString("result");
													
													if(relt != null && relt.length() > 0)
													{
														if(relt.equalsIgnoreCase("00"))
														{
															if(olarklistner != null)
															{
																olarklistner.OnReceived(OlarkLuncher.this, "use_point", 0, 0);
															}
														}
														else if(relt.equalsIgnoreCase("01"))
														{															
															if(olarklistner != null)
															{
																olarklistner.OnReceived(OlarkLuncher.this, "use_point", 1, 0);
															}
														}					
														else if(relt.equalsIgnoreCase("02"))
														{
															if(olarklistner != null)
															{
																olarklistner.OnReceived(OlarkLuncher.this, "use_point", 2, 0);
															}
														}		
														else if(relt.equalsIgnoreCase("03"))
														{
															if(olarklistner != null)
															{
																olarklistner.OnReceived(OlarkLuncher.this, "use_point", 3, 0);
															}
														}					
														else if(relt.equalsIgnoreCase("04"))
														{
															if(olarklistner != null)
															{
																olarklistner.OnReceived(OlarkLuncher.this, "use_point", 4, 0);
															}
														}					
													}													
												}
												catch(Exception ex)
												{
													Log.e(TAG, "## use point 5lark error_parse");
													
													if(olarklistner != null)
													{
														olarklistner.OnReceived(OlarkLuncher.this, "use_point", -100, 0);
													}
												}
											}						
										}
										else
										{
											if(olarklistner != null)
											{
												olarklistner.OnReceived(OlarkLuncher.this, "use_point", -100, 0);
											}
										}
									}
									else
									{
										Log.e(TAG, "## use point 5lark error result");
										
										if(olarklistner != null)
										{
											olarklistner.OnReceived(OlarkLuncher.this, "use_point", -100, 0);
										}
									}
								}
								else
								{
									Log.e(TAG, "## use point 5lark error_parse");
									
									if(olarklistner != null)
									{
										olarklistner.OnReceived(OlarkLuncher.this, "use_point", -100, 0);
									}
								}
							}
							catch(Exception ex)
							{
								Log.e(TAG, "## use point 5lark error_parse");
								
								if(olarklistner != null)
								{
									olarklistner.OnReceived(OlarkLuncher.this, "use_point", -100, 0);
								}
							}
						}
					}
					break;
					
				// HTTP failures of both point calls report -200 to the listener, while -300 is
				// reserved for the offline case that is detected before sending.
				case -200:
					{
						Log.e(TAG, "## 5lark error_http_getpoint");
						
						if(olarklistner != null)
						{
							olarklistner.OnReceived(OlarkLuncher.this, "get_point", -200, 0);
						}
					}
					break;
					
				case -300:
					{
						Log.e(TAG, "## 5lark error_http_usepoint");
						
						if(olarklistner != null) olarklistner.OnReceived(OlarkLuncher.this, "use_point", -200, 0);//use point	
					}
					break;
			}
		}
	};
	
	/**
	 * The preference and network helpers are built from the same context, which must be an
	 * Activity for go5LarkPage's cast; requestCode is handed back with OlarkView's result.
	 */
	public OlarkLuncher(Context c, int requestCode)
	{
		mContext = c;
		preference = new OlarkPreferences(c);
		network = new NetWorkState(c);
		mRequestCode = requestCode;
	}
	
	/**
	 * Validates the manifest meta-data before anything goes out. A missing or empty password gives
	 * start status 1, a missing or empty id gives 2, and any exception, such as absent meta-data,
	 * gives 3.
	 */
	public void start5larkLuncher()
	{
		// Without a context or helpers it returns silently, with no callback.
		if( mContext == null || preference == null || network == null ) return;
		
		try {
			ApplicationInfo ainfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			
			if(ainfo != null)
			{
				Object consumerid_oj = ainfo.metaData.get("CONSUMER_ID");
				
				if(consumerid_oj != null)
				{
					String cun_id = consumerid_oj.toString();
					
					if(cun_id != null && cun_id.length() > 0)
					{
						Object consumerpw_oj = ainfo.metaData.get("CONSUMER_PASS");
						
						if(consumerpw_oj != null)
						{
							String cun_pw = consumerpw_oj.toString();
							
							if(cun_pw != null && cun_pw.length() > 0)
							{						
								// Values are stored only when no value exists yet, so a later
								// manifest change does not replace an id or password already in
								// preferences.
								if(!preference.exist("consumer_id"))
								{
									preference.setString("consumer_id", cun_id);
								}
								
								if(!preference.exist("consumer_pw"))
								{
									preference.setString("consumer_pw", cun_pw);
								}
								
								init(mContext, cun_id, cun_pw);
							}
							else
							{
								Log.e(TAG, "## 5lark error_cunsumer_pw");
								
								if(olarklistner != null)
								{
									olarklistner.OnReceived(OlarkLuncher.this, "start_page", 1, 0);//start page error
								}
							}
						}
						else
						{
							Log.e(TAG, "## 5lark error_cunsumer_pw");
							
							if(olarklistner != null)
							{
								olarklistner.OnReceived(OlarkLuncher.this, "start_page", 1, 0);//start page error
							}
						}
					}
					else
					{
						Log.e(TAG, "## 5lark error_cunsumer_id");
						
						if(olarklistner != null)
						{
							olarklistner.OnReceived(OlarkLuncher.this, "start_page", 2, 0);//start page error
						}
					}
				}
				else
				{
					Log.e(TAG, "## 5lark error_cunsumer_id");
					
					if(olarklistner != null)
					{
						olarklistner.OnReceived(OlarkLuncher.this, "start_page", 2, 0);//start page error
					}
				}				
			}
			
		}catch(Exception ex){
			Log.e(TAG, "## 5lark error_ApplicationInfo");
			
			if(olarklistner != null)
			{
				olarklistner.OnReceived(OlarkLuncher.this, "start_page", 3, 0);//start page error
			}
		}
	}
	
	/**
	 * Refreshes the device id, checks the manifest credentials again and, when online, asks the
	 * agent for the balance; mHandler handles the answer.
	 */
	public void getPoint()
	{
		if( mContext == null || preference == null || network == null ) return;
		
		if(preference != null)
		{
			// The device id follows the same rules as in init, except that an empty id only logs
			// and the request still goes ahead.
			if(!preference.exist("consumer_devid"))
			{
				consumer_devid = getDeviceID(mContext);
				
				if(consumer_devid != null && consumer_devid.length() > 0)
				{
					preference.setString("consumer_devid", consumer_devid);
				}
				else
				{
					Log.e(TAG, "## 5lark devid error");
				}
			}
			else
			{
				// A stored non-empty id is read back and written again unchanged; a stored empty
				// one is recomputed but not saved.
				consumer_devid = preference.getString("consumer_devid");
				
				if(consumer_devid != null && consumer_devid.length() > 0)
				{
					preference.setString("consumer_devid", consumer_devid);
				}
				else
				{
					consumer_devid = getDeviceID(mContext);
				}
			}
		}
		
		try {
			ApplicationInfo ainfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			
			if(ainfo != null)
			{
				Object consumerid_oj = ainfo.metaData.get("CONSUMER_ID");
				
				if(consumerid_oj != null)
				{
					String cun_id = consumerid_oj.toString();
					
					if(cun_id != null && cun_id.length() > 0)
					{
						Object consumerpw_oj = ainfo.metaData.get("CONSUMER_PASS");
						
						if(consumerpw_oj != null)
						{
							String cun_pw = consumerpw_oj.toString();
							
							if(cun_pw != null && cun_pw.length() > 0)
							{	
								if(!preference.exist("consumer_id"))
								{
									preference.setString("consumer_id", cun_id);
								}
								
								if(!preference.exist("consumer_pw"))
								{
									preference.setString("consumer_pw", cun_pw);
								}
														
								// Offline is reported as -300 without creating an agent.
								if(network.IsNetWorkConnected())
								{
									HttpAsyncAgent agent = new HttpAsyncAgent(mContext, mHandler);
									
									agent.getPoint();
								}
								else
								{
									if(olarklistner != null)
									{
										//get point
										olarklistner.OnReceived(OlarkLuncher.this, "get_point", -300, 0);
									}
								}
							}
							else
							{
								// Every meta-data problem here, an exception included, reports
								// status 2, the same number the handler uses for server code 01.
								Log.e(TAG, "## getPoint error_cunsumer_pw");
								
								if(olarklistner != null)
								{
									olarklistner.OnReceived(OlarkLuncher.this, "get_point", 2, 0);
								}
							}
						}
						else
						{
							Log.e(TAG, "## getPoint error_cunsumer_pw");
							
							if(olarklistner != null)
							{
								olarklistner.OnReceived(OlarkLuncher.this, "get_point", 2, 0);
							}
						}
					}
					else
					{
						Log.e(TAG, "## getPoint error_cunsumer_id");
						
						if(olarklistner != null)
						{
							olarklistner.OnReceived(OlarkLuncher.this, "get_point", 2, 0);
						}
					}
				}
				else
				{
					Log.e(TAG, "## getPoint error_cunsumer_id");
					
					if(olarklistner != null)
					{
						olarklistner.OnReceived(OlarkLuncher.this, "get_point", 2, 0);
					}
				}				
			}
			
		}catch(Exception ex){
			Log.e(TAG, "## getPoint error_ApplicationInfo");
			
			if(olarklistner != null)
			{
				olarklistner.OnReceived(OlarkLuncher.this, "get_point", 2, 0);
			}
		}
	}
	
	/**
	 * Follows the same flow as getPoint; point is sent as decimal text, so 150 becomes "150" and
	 * -5 becomes "-5".
	 */
	public void usePoint(int point)
	{
		if( mContext == null || preference == null || network == null ) return;
		
		if(preference != null)
		{
			if(!preference.exist("consumer_devid"))
			{
				consumer_devid = getDeviceID(mContext);
				
				if(consumer_devid != null && consumer_devid.length() > 0)
				{
					preference.setString("consumer_devid", consumer_devid);
				}
				else
				{
					Log.e(TAG, "## 5lark devid error");
				}
			}
			else
			{
				consumer_devid = preference.getString("consumer_devid");
				
				if(consumer_devid != null && consumer_devid.length() > 0)
				{
					preference.setString("consumer_devid", consumer_devid);
				}
				else
				{
					consumer_devid = getDeviceID(mContext);
				}
			}
		}
		
		try {
			ApplicationInfo ainfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			
			if(ainfo != null)
			{
				Object consumerid_oj = ainfo.metaData.get("CONSUMER_ID");
				
				if(consumerid_oj != null)
				{
					String cun_id = consumerid_oj.toString();
					
					if(cun_id != null && cun_id.length() > 0)
					{
						Object consumerpw_oj = ainfo.metaData.get("CONSUMER_PASS");
						
						if(consumerpw_oj != null)
						{
							String cun_pw = consumerpw_oj.toString();
							
							if(cun_pw != null && cun_pw.length() > 0)
							{	
								if(!preference.exist("consumer_id"))
								{
									preference.setString("consumer_id", cun_id);
								}
								
								if(!preference.exist("consumer_pw"))
								{
									preference.setString("consumer_pw", cun_pw);
								}		
								
								if(network.IsNetWorkConnected())
								{
									HttpAsyncAgent agent = new HttpAsyncAgent(mContext, mHandler);
									
									String strPoint = Integer.toString(point);
									
									agent.usePoint(strPoint);
								}
								else
								{
									if(olarklistner != null)
									{
										//use point
										olarklistner.OnReceived(OlarkLuncher.this, "use_point", -300, 0);
									}
								}
							}
							else
							{
								// Meta-data problems report use_point status 2, which the handler
								// also uses for server result 02.
								Log.e(TAG, "## usePoint error_cunsumer_pw");
								
								if(olarklistner != null)
								{
									olarklistner.OnReceived(OlarkLuncher.this, "use_point", 2, 0);
								}
							}
						}
						else
						{
							Log.e(TAG, "## usePoint error_cunsumer_pw");
							
							if(olarklistner != null)
							{
								olarklistner.OnReceived(OlarkLuncher.this, "use_point", 2, 0);
							}
						}
					}
					else
					{
						Log.e(TAG, "## usePoint error_cunsumer_id");
						
						if(olarklistner != null)
						{
							olarklistner.OnReceived(OlarkLuncher.this, "use_point", 2, 0);
						}
					}
				}
				else
				{
					Log.e(TAG, "## usePoint error_cunsumer_id");
					
					if(olarklistner != null)
					{
						olarklistner.OnReceived(OlarkLuncher.this, "use_point", 2, 0);
					}
				}				
			}
			
		}catch(Exception ex){
			Log.e(TAG, "## usePoint error_ApplicationInfo");
			
			if(olarklistner != null)
			{
				olarklistner.OnReceived(OlarkLuncher.this, "use_point", 2, 0);
			}
		}
	}
	
	/**
	 * Replaces the callback target at any time; every report reads this field and checks it for
	 * null when it fires.
	 */
	public void setOlarklistner(OlarkListner pOlarklistner)
	{
		olarklistner = pOlarklistner;
	}
	
	/**
	 * Once a device id is available, the token is requested; its answer opens the start page.
	 * Status 4 reports a missing id or missing preferences.
	 */
	protected void init(Context c, String cid, String cpass)
	{		
		// The credentials are kept in fields and passed on to the token request below.
		consumer_id = cid;
		consumer_pw = cpass;
		
		if(preference != null)
		{
			// A missing id is computed and saved; a stored non-empty id is reused, while a stored
			// empty one is recomputed without saving.
			if(!preference.exist("consumer_devid"))
			{
				consumer_devid = getDeviceID(c);
				
				if(consumer_devid != null && consumer_devid.length() > 0)
				{
					preference.setString("consumer_devid", consumer_devid);
				}
				else
				{
					Log.e(TAG, "## 5lark devid error");
				}
			}
			else
			{
				consumer_devid = preference.getString("consumer_devid");
				
				if(consumer_devid != null && consumer_devid.length() > 0)
				{
					preference.setString("consumer_devid", consumer_devid);
				}
				else
				{
					consumer_devid = getDeviceID(c);
				}
			}
			
			// Only a non-empty device id lets the token request go out; otherwise status 4 ends
			// the start flow.
			if(consumer_devid != null && consumer_devid.length() > 0)
			{
				get5LarkToken(c, consumer_id, consumer_pw);
			}
			else
			{
				Log.e(TAG, "## 5lark devid error");
				
				if(olarklistner != null) olarklistner.OnReceived(OlarkLuncher.this, "start_page", 4, 0);//start page error
			}
		}
		else
		{
			Log.e(TAG, "## 5lark error_preference");
			
			if(olarklistner != null) olarklistner.OnReceived(OlarkLuncher.this, "start_page", 4, 0);//start page error
		}	
	}
	
	/**
	 * Offline ends the start flow with status -300 and no page; online, the agent's reply reaches
	 * mHandler, whose token cases open the page.
	 */
	protected void get5LarkToken(Context c, String c_id, String c_pw)
	{		
		if(network.IsNetWorkConnected())
		{
			HttpAsyncAgent agent = new HttpAsyncAgent(c, mHandler);
			
			agent.getUserToken(c_id, c_pw);
		}
		else
		{
			if(olarklistner != null)
			{
				olarklistner.OnReceived(OlarkLuncher.this, "start_page", -300, 0);//start page
			}
		}
	}
	
	protected void go5LarkPage()
	{
		Intent intent = new Intent(mContext, OlarkView.class);
		// CLEAR_TOP with SINGLE_TOP reuses an OlarkView already in the task and removes activities
		// above it instead of stacking a second copy; the context is then cast to Activity, which
		// throws ClassCastException for any other context.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((Activity)mContext).startActivityForResult(intent, mRequestCode);
	}
	
	/**
	 * Forwards the value to the live OlarkView, first handing it this launcher and its listener so
	 * that its reports reach the same callback; with no live view the value is dropped.
	 */
	public void echo_complete_exchange(int exchage_value)
	{
		if(OlarkView.getInstance() != null)
		{
			OlarkView.getInstance().setOlarklistner(olarklistner);
			OlarkView.getInstance().setolarkluncher(OlarkLuncher.this);
			OlarkView.getInstance().echo_complete_exchange(exchage_value);
		}
	}	
	
	protected static String getMD5Hash(String s) {
		MessageDigest m;
		String hash = null;
		try {
			// s.getBytes uses the platform default charset, so for non-ASCII input the hash
			// depends on that charset.
			m = MessageDigest.getInstance("MD5");
			m.update(s.getBytes());
			// Always 32 hex characters, leading zeros kept. The result is null if MD5 is unavailable.
			hash = String.format("%032x", new BigInteger(1,m.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}
	
	/**
	 * Returns the SHA-1 of the UTF-8 bytes as lowercase hex, 40 characters long; if hashing
	 * throws, it returns whatever was appended so far, which can be an empty string.
	 */
	protected static String getSHA1(String strData)
	{
		StringBuffer sb = new StringBuffer();
		 
		try 
		{
			MessageDigest messageDigest;
			
			messageDigest = MessageDigest.getInstance("SHA1");
			
			messageDigest.update(strData.getBytes("UTF-8"));
			
			byte[] digestBytes = messageDigest.digest(); 
			 
			for(int i=0; i< digestBytes.length; i++) { 
				// Masking with 0xff turns a negative byte into 0 to 255, so -16 becomes 240 and
				// prints as f0; a single digit gets a leading zero, so 10 prints as 0a.
				String hex = Integer.toHexString(0xff & digestBytes[i]); 

				if(hex.length() < 2){ 
					sb.append("0"); 
				} 
				sb.append(hex); 
			}
			
			sb.toString();
			
		} catch (Exception e) {
		}
		
		return  new String(sb);
	}
	
	// device id, falling back to ANDROID_ID and then a random UUID, hashed with SHA1
	protected String getDeviceID(Context c)
	{
		String devid = "";
		
		// The telephony device id is tried first, then ANDROID_ID, then a random UUID; each
		// fallback is taken when the value before it is null or empty.
		TelephonyManager mTelephonyMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		
		String deviceid = "";
		
		if(mTelephonyMgr != null)
		{
			deviceid = mTelephonyMgr.getDeviceId();
			
			if(deviceid != null && deviceid.length() > 0)
			{
				devid = deviceid;
			}
			else
			{
				deviceid = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
				
				if(deviceid != null && deviceid.length() > 0)
				{
					devid = deviceid;
				}
				else
				{
					// A random UUID differs on every call, so the id stays the same across runs
					// only through the copy that init and the point methods save in preferences.
					UUID uuid = UUID.randomUUID();
					devid = uuid.toString();				
				}
			}
		}
		else
		{
			deviceid = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if(deviceid != null && deviceid.length() > 0)
			{
				devid = deviceid;
			}
			else
			{
				UUID uuid = UUID.randomUUID();
				devid = uuid.toString();				
			}
		}
		
		// Whichever source was chosen, only its SHA1 hex, 40 characters long, is returned.
		return getSHA1(devid);
	}
}
