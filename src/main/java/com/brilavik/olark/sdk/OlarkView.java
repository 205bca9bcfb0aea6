/*
 * Runs a full-screen WebView that loads a hub page and gives it a JavaScript bridge named
 * "android", through which the page asks the app to check installed packages, open store pages,
 * broadcast an exchange value, report a result to a listener, or close the screen. Bridge calls
 * arrive off the UI thread and are posted through one shared Handler, so toasts, dialogs and
 * WebView calls run on the main thread. The app answers the page by loading "javascript:" URLs,
 * each with the Auth header from getHeaderMap. The running activity sits in a static field from
 * onCreate until onDestroy, so other code can reach it through getInstance.
 */
package com.brilavik.olark.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilavik.olark.preferences.OlarkPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OlarkView extends Activity 
{
	/**
	 * OLARK_HOST is the prefix that shouldOverrideUrlLoading uses to decide which URLs stay in
	 * this WebView; OLARK_URL is the page loaded in onCreate and loaded again after a token
	 * arrives.
	 */
	private final String OLARK_HOST 						= 	"https://www.hub.example:8100/";
	private final String OLARK_URL 							= 	OLARK_HOST + "GameHub.php";

	private WebView myWebView;
	/**
	 * The Handler binds to the looper of the thread that builds the activity, the main thread,
	 * which is why posting to it moves bridge work onto the UI thread.
	 */
	private Handler handler = new Handler();	
	OlarkPreferences	preference								=	null;
	protected OlarkListner olarklistner							=	null;
	protected OlarkLuncher olarkluncher							=	null;
    PackageManager mPackageManager;	

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no OlarkView
	 * has been created or the last one was destroyed.
	 */
	protected static OlarkView				 mInstance;

		
	public OlarkView() {

	}
	// WebView에 JavaScript를 연결하는 Class
	private class AndroidBridge 
	{
		// WebView에서의 호출은 Handler를 통해 UI 쓰레드에서 처리한다
		@JavascriptInterface
		public void getToken(final String token) 
		{
			// A null or empty token is ignored; otherwise it is stored under "consumer_token" and
			// the hub page is loaded again, so that load and all later ones carry the token in the
			// Auth header.
			handler.post(new Runnable() 
			{
				public void run() 
				{

					if (token != null && token.length() > 0)
					{
						 preference.setString("consumer_token", token);
						 LoadingURL(OLARK_URL);
					}
				}
			});
		}
		
		/**
		 * The type only has to be non-empty; its value is not used. An installed package leads to
		 * the already-installed path, and a missing one leads to the not-installed prompt, with
		 * cash choosing its wording.
		 */
		@JavascriptInterface
		public void check_charge(final String type,final String packagename,final String cash) 
		{
			handler.post(new Runnable() 
			{
				public void run() 
				{
					if (type != null && type.length() > 0)
					{
						 if (packagename != null && packagename.length() > 0)
						 {
							 if (checkInstallPackage(packagename))
							 {// 설치됨
								 call_alerady_install(packagename);
							 }
							 else
							 {// 미설치
								 call_not_install(packagename,cash);
							 }

						 }
						 else
						 {
							 Toast.makeText(getApplicationContext(), "not pkg error", Toast.LENGTH_LONG).show();
						 }
					 }
					 else
					 {
						 Toast.makeText(getApplicationContext(), "not type error", Toast.LENGTH_LONG).show();
					 }
				}
			});
		}
		/**
		 * An installed package tells the page that the charge is complete, and a missing one asks
		 * the user before opening the store. With a valid type but an empty package name nothing
		 * happens, and no toast is shown.
		 */
		@JavascriptInterface
		public void get_charge(final String type,final String packagename) 
		{
			handler.post(new Runnable() 
			{
				public void run() 
				{
					if (type != null && type.length() > 0)
					{
						 if (packagename != null && packagename.length() > 0)
						 {
							 if (checkInstallPackage(packagename))
							 {// 설치됨
								 call_complete_charge(packagename);
							 }
							 else
							 {// 미설치
								 marketGo(packagename);
							 }

						 }
					 }
					 else
					 {
						 Toast.makeText(getApplicationContext(), "not type error", Toast.LENGTH_LONG).show();
					 }
				}
			});
		}
		@JavascriptInterface
		public void close_hub() 
		{
			handler.post(new Runnable() 
			{
				public void run() 
				{
					finish();
				}
			});
		}		
		/**
		 * The value must parse as an int, so "150" is broadcast as the int extra 150, while "abc"
		 * or "99999999999" is dropped with no message. A type of "0" keeps the screen open after
		 * the broadcast, and any other type closes it.
		 */
		@JavascriptInterface
		public void complete_exchange(final String type,final String exchangeValue) 
		{
			handler.post(new Runnable() 
			{
				public void run() 
				{


					if (type != null && type.length() > 0)
					{
						 if (exchangeValue != null && exchangeValue.length() > 0)
						 {
							 if (isValidStringTrueNumber(exchangeValue))
							 {
			         			// This parse cannot throw, because isValidStringTrueNumber has
			         			// just run the same parse.
			         			int exvlue = Integer.parseInt(exchangeValue);
			         			Intent intent = new Intent("com.brilavik.olark.action.EXCHANGEVALUE");
			         			intent.putExtra("exchange_value", exvlue);     
			         			sendBroadcast(intent);

			         			// type이 "0"이면 닫히지 않음, 그 외에는 닫힘
			         			if (type.equalsIgnoreCase("0") == false)
			         			{	
			         				finish();
			         			}
							 }
						 }
						 else
						 {
							 Toast.makeText(getApplicationContext(), "not exv error", Toast.LENGTH_LONG).show();
						 }
					 }
					 else
					 {
						 Toast.makeText(getApplicationContext(), "not type error", Toast.LENGTH_LONG).show();
					 }

				}
			});
		}
		
		/**
		 * Nothing is reported unless a listener is set. A numeric result such as "3" is passed on
		 * as code 3, any other non-empty text as -1. The last argument is always 0.
		 */
		@JavascriptInterface
		public void echo_complete_exchange_result(final String result) 
		{
			handler.post(new Runnable() 
			{
				public void run() 
				{

					if (result != null && result.length() > 0 && olarklistner != null)
					{
						if (isValidStringTrueNumber(result))
						{
                  	        int code = Integer.parseInt(result);  
                  	        if (olarklistner != null)
                  	        {
                  	        	olarklistner.OnReceived(olarkluncher,"echo_exchange_result",code, 0);
                  	        }
						}
						else
                  	    {// 에러
                  	        if (olarklistner != null)
                  	        {
                  	        	olarklistner.OnReceived(olarkluncher,"echo_exchange_result", -1, 0);
                  	        }
                  	    }

					}
				}
			});
		}
		
	}
	

	  public class MyWebChromeClient extends WebChromeClient {

	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	            return super.onJsAlert(view, url, message, result);
	            
	        }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }


	    }

	  
	 public void call_complete_charge(String packageName)
	 {
		if (packageName != null && packageName.length() > 0)
		{

			if (myWebView != null)
			{	
					// Builds a javascript: URL that calls the page's complete_charge with the
					// package name as a single-quoted string argument, so loading it runs that
					// function in the current page without navigating.
					String js_function = "javascript:complete_charge('"+packageName+"')";
					
					myWebView.loadUrl(js_function,getHeaderMap());	
			}
		}
	 }

	 public void call_not_install(final String packageName,final String cash)
	 {
		if (packageName != null && packageName.length() > 0)
		{
			if (cash != null && cash.length() > 0)
			{

				if (myWebView != null)
				{
					String strMsg = "";
					// A cash value of "0" picks the message saying the ad gives no reward; any
					// other non-empty value picks the plain message about being taken to the page.
					if (cash.equalsIgnoreCase("0"))
					{
						strMsg =  "리워드가 제공되지 않는 광고 상품이며 참여를 위해 해당 페이지로 연결됩니다";
					}
					else
					{
						strMsg =  "참여를 위해 해당 페이지로 연결됩니다";
					}
					
					// The page is told first, and the store opens only if the user taps the
					// positive button; cancelling only closes the dialog.
					String js_function = "javascript:not_install('"+packageName+"')";
					
					myWebView.loadUrl(js_function,getHeaderMap());	
					
			        new AlertDialog.Builder(OlarkView.this)
			        .setTitle("확인")
			        .setMessage(strMsg)
			        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) 
			            {
			            	goMarket(packageName);
			            }
			        })
			        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) 
			            {
			            }
			        }).show();
					
			 	}

			}

		}
	 }
	 
	 /**
	  * Tells the page the package is already installed, then shows a dialog with one button,
	  * saying the user has already joined this ad.
	  */
	 public void call_alerady_install(String packageName)
	 {
		if (packageName != null && packageName.length() > 0)
		{

			if (myWebView != null)
			{	
				
					String js_function = "javascript:already_install('"+packageName+"')";
					myWebView.loadUrl(js_function,getHeaderMap());	
					
			        new AlertDialog.Builder(OlarkView.this)
			        .setTitle("확인")
			        .setMessage("이미 참여한 광고 상품입니다")
			        .setPositiveButton("확인", new DialogInterface.OnClickListener() {	
			        	public void onClick(DialogInterface dialog, int whichButton) 
			            {
			            }
			        }).show();
			 	

			}

		}
	 }
	 
	  /**
	   * Asks for confirmation before goMarket. Unlike call_not_install, it sends nothing to the
	   * page.
	   */
	  public void marketGo(final String packageName)
	  {
			if (packageName != null && packageName.length() > 0)
			{

				new AlertDialog.Builder(OlarkView.this)
               .setTitle("확인")
               .setMessage("참여를 위해 해당 페이지로 연결됩니다")
               .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) 
                   {
                   	goMarket(packageName);
                   }
               })
               .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) 
                   {
                   }
               }).show();

			}
	  }
	  public void goMarket(final String packageName)
	  {
			if (packageName != null && packageName.length() > 0)
			{
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW); 

		        String marketURL = "market://details?id="+packageName; 

		        marketLaunch.setData(Uri.parse(marketURL));  

		        startActivity(marketLaunch);
			}
	  }
	 
	  public void goOutLink(final String url)
	  {// 웹으로 링크
			if (url != null && url.length() > 0)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
			}
	  }
	 

	  /**
	   * Sends an int to the page as a string argument: 150 becomes
	   * "javascript:echo_complete_exchange('150')". Nothing happens if the WebView has not been
	   * created yet.
	   */
	  public void echo_complete_exchange(int value)
	  {// 값을 웹으로 전송

            if (myWebView != null)
            {
            	String charge =  Integer.toString(value);
            	String js_function = "javascript:echo_complete_exchange('"+charge+"')";
            	myWebView.loadUrl(js_function,getHeaderMap());	
            }
        
	  }
	   public void setOlarklistner(OlarkListner listner)
	   {
		   olarklistner = listner;
	   }
	   
	   public void setolarkluncher(OlarkLuncher luncher)
	   {
		   olarkluncher = luncher;
	   }
	   
	   /**
	    * Returns the same thing as returning mInstance directly: the live activity or null.
	    */
	   public static synchronized OlarkView getInstance() 
	   {
			if (mInstance != null)
				return mInstance;
			else
				return null;
		}
	   
	   protected static void clearInstance() 
	   {
			if (mInstance != null) 
			{
				mInstance = null;
			}
	   }
	   
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			
			// Stored first, so getInstance finds this activity while it is still being set up.
			mInstance = this;
			// The preferences must exist before LoadingURL, because getHeaderMap reads them for
			// the first load.
			preference = new OlarkPreferences(this);
			mPackageManager = getPackageManager();
			
	
		
			RelativeLayout olarkview = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams Wlp = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
			

			olarkview.setLayoutParams(Wlp);

			{
				myWebView = new WebView(this);

				myWebView.setLayoutParams(Wlp);

				olarkview.addView(myWebView);
			}
			

			
			setContentView(olarkview);

			LoadingURL(OLARK_URL);
		}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		clearInstance();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}
	
	/**
	 * Each call clears the cache and the history, registers the bridge, sets the WebView settings
	 * and clients, and then loads the URL. So after the reload that follows getToken, the back key
	 * cannot return to pages from before the token.
	 */
	protected void LoadingURL(String strURL) 
	{
		{
		

			myWebView.clearCache(true);
			myWebView.clearView();
			myWebView.clearHistory();

			//Set Some Properties
	        myWebView.addJavascriptInterface(new AndroidBridge(), "android");
	        
			WebSettings webSettings = myWebView.getSettings();
			
			webSettings.setJavaScriptEnabled(true);
			myWebView.setVerticalScrollbarOverlay(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setPluginsEnabled(true);
			webSettings.setDatabaseEnabled(true);

			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDomStorageEnabled(true);
			myWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				   public boolean shouldOverrideUrlLoading(WebView view, String url)
				   {
					   	boolean bCheck = false;
					    if (url.indexOf(OLARK_HOST + "hub/WebLink.php") != -1 || (url.startsWith("http") && !url.startsWith(OLARK_HOST)))
					    {// 외부 링크와 허브 밖의 웹 페이지는 안드로이드 인텐트로 연다
					    	goOutLink(url);
					    	bCheck = true;
					    }
				        else
				        {// 브리지가 있는 이 뷰에는 허브 페이지만 올린다
				            // For hub URLs the default WebViewClient answer is false, so the
				            // WebView loads them itself and the bridge stays reachable only from
				            // hub pages.
				            bCheck = !url.startsWith(OLARK_HOST) || super.shouldOverrideUrlLoading( view, url);
				        }
					    return bCheck;
				    }
			    }
			);
			
			myWebView.setWebChromeClient( new MyWebChromeClient());

			myWebView.loadUrl(strURL, getHeaderMap());
		}
	}
	
	
	@Override
	public void onBackPressed() 
	{
		// Back first moves through the WebView history, and closes the activity only when there is
		// no page to go back to.
		if (myWebView != null) 
		{
			if (myWebView.canGoBack())
				myWebView.goBack();
			else
				super.onBackPressed();
		} 
		else
			super.onBackPressed();
	}

	/**
	 * Builds the single "Auth" header as id, password, token, device id and "android", joined by
	 * commas; before any token is stored that slot is empty, for example "u1,p1,,d1,android".
	 */
	protected Map<String,String> getHeaderMap()
	{
		Map<String,String> header_map = new HashMap<String,String>();
		
		String userid = preference.getString("consumer_id");
		String userpw = preference.getString("consumer_pw");
		String userdevid = preference.getString("consumer_devid");
		String usertoken = "";
		if (preference.exist("consumer_token") == true)
		{
			usertoken =  preference.getString("consumer_token");
		}
		
		String header = userid+","+userpw+","+usertoken+","+userdevid+","+"android";

		header_map.put("Auth", header);
		return header_map;
	}

	/**
	 * Hashes the string's bytes in the platform default charset. BigInteger with sign 1 keeps the
	 * digest positive, and %032x pads it to 32 hex digits, so leading zero bytes are kept. Returns
	 * null if MD5 is unavailable.
	 */
	public static String getMD5Hash(String s) 
	{
	    String hash = null;
	    MessageDigest m;
	    try {
	        m = MessageDigest.getInstance("MD5");
	        byte[] bytes = s.getBytes();
	        m.update(bytes, 0, bytes.length);
	        hash = String.format("%032x", new BigInteger(1, m.digest()));

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }        
	    return hash;
	}
	
    /**
     * Scans the installed applications for a case-insensitive name match. Only packages that have
     * a launch intent count, and since FLAG_SYSTEM is 1, the mask test skips system apps. A null
     * package manager or an empty name gives false.
     */
    public boolean checkInstallPackage(final String pkName)
    {
        boolean bcheck = false;
        
        if(mPackageManager != null && pkName != null && pkName.length() > 0)
        {

            List<ApplicationInfo> packages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);    
            for (ApplicationInfo packageInfo : packages)  
            {   
                if( packageInfo != null )
                {
                    if( (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1 && (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1 )
                    {
                        Intent launchIntent = mPackageManager.getLaunchIntentForPackage(packageInfo.packageName);
                        if( launchIntent != null  )// 이 어플이 인탠트가 없으면 제외시킨다
                        {
                            if( packageInfo.packageName != null && packageInfo.packageName.length() > 0 )
                            {
                                if( packageInfo.packageName.equalsIgnoreCase(pkName) )
                                {
                                    // Returns as soon as a match is found; otherwise bcheck stays
                                    // false through the loop.
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return bcheck;
    }
    
    /**
     * True only when Integer.parseInt accepts the whole string: "12" and "-5" pass, while "1.5", "
     * 7" and "2147483648", which is out of int range, fail.
     */
    protected boolean isValidStringTrueNumber(String number)
    {
    	boolean bCheck = false;
    	if (number != null && number.length() > 0)
    	{
    		try  
    		{  
    		  Integer.parseInt(number);

    		  bCheck =  true;
    		}  
    		catch(NumberFormatException e)  
    		{    
    			bCheck = false;
    		}    
    	}
    	
    	return bCheck;
    }
}
