/*
 * Hosts the Unity player as the whole content view and passes lifecycle, focus, configuration and
 * key events to it. Each onStartStorePay method classifies the active SIM with getPhoneIMsitype
 * and then pays by one of three routes: Purchase.order with the IAPListener, a Utils pay call made
 * from a background Looper thread, or ChargePay.buy with mHandler. The Unipay listener and
 * mHandler turn results into the codes "1", "2" or "3" and pass them to Unity through
 * onItemConsumeComplete. SIM detection shares the static fields curimsi and curuserSimIndex, and
 * onCreate must have run init so that context and purchase are set before any purchase method is
 * called.
 */
package com.selrorix.fingerfootball;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brilavik.olark.sdk.OlarkLuncher;
import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;
import com.selrorix.fingerfootball.util.IAPHandler;
import com.selrorix.fingerfootball.util.IAPListener;
import com.selrorix.fingerfootball.util.PayAndroidApiTool;

import mm.purchasesdk.Purchase;

public class MainActivity extends Activity {

    /**
     * bpausepay follows the activity's visibility (true in onPause, false in onResume);
     * bchangepausepay is cleared when a ChargePay purchase starts and set again when mHandler
     * receives its result.
     */
    private static boolean bpausepay=false;
    private static boolean bchangepausepay=false;

    /**
     * Runs first in onCreate because requestWindowFeature must come before setContentView. The
     * player is created with the "gles_mode" setting, default 1, and its view becomes the focused
     * content.
     */
    void onCreateUnity(){
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mUnityPlayer = new UnityPlayer(this);
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);
        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();
    }

    public void onBuildInAppBilling(String AppName){}
    public void onBuyTheStoreItem(String PackageName){}

    /**
     * Shared result channel for the Unipay listener and mHandler: the argument is a result code,
     * "1", "2" or "3", delivered to the Unity object "_GooglePlayHelper".
     */
    public static void onItemConsumeComplete(String PackageName){
        UnityPlayer.UnitySendMessage("_GooglePlayHelper", "JNI_OnItemConsumeComplete", PackageName);
        Log.d("FingerFootball", "onItemConsumeComplete");
    }

    /**
     * Same Unity object, but a different method name, JNI_OnItemConsumeError.
     */
    public void onItemPurchaseError(String PackageName){
        UnityPlayer.UnitySendMessage("_GooglePlayHelper", "JNI_OnItemConsumeError", PackageName);
        Log.d("FingerFootball", "onItemPurchaseError");
    }
    /**
     * Returns silently when KakaoLink reports no usable intent; otherwise opens the link with the
     * package name and its installed version name, whose lookup is why NameNotFoundException is
     * declared.
     */
    public void onSendKakaoUrlLink(String MessageText,String ImageURL) throws PackageManager.NameNotFoundException {

        final KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
        if (!kakaoLink.isAvailableIntent()) {
            return;
        }

        kakaoLink.openKakaoLink(
                this,
                ImageURL,
                MessageText,
                getPackageName(),
                getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
                "Finger Football",
                "UTF-8");
    }

    /**
     * Called from onCreate; the receiver registered here is unregistered in onDestroy. Each
     * broadcast's int extra "exchange_value" (0 if absent) is turned into a string for
     * onOlarkExchangeComplete, so 50 arrives in Unity as "50".
     */
    void onCreateOlark(){
        mOlarkLuncher = new OlarkLuncher(this, OLARK_REQUEST_CODE);
        mExchangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onOlarkExchangeComplete(String.valueOf(intent.getIntExtra("exchange_value", 0)));
            }
        };
        registerReceiver(mExchangeReceiver, new IntentFilter("com.brilavik.olark.action.EXCHANGEVALUE"));
    }
    /**
     * Requires onCreateOlark to have created mOlarkLuncher first.
     */
    public void onStartOlark(){
        mOlarkLuncher.start5larkLuncher();
    }
    public void setMsg(String msg){}

    public void onOlarkExchangeComplete(String msg){
        UnityPlayer.UnitySendMessage("_OlarkHelper", "JNI_OnOlarkExchangeComplete", msg);
        Log.d("FingerFootball", "onExchangeComplete="+msg);
    }
    public void onStartUpdateing(){}
    public void onStartUpdateingFail(){}
    public void onStartUpdate(){}
    /**
     * CMCC_IMSI goes to Purchase.order with a fixed paycode, UICOM_IMSI to the Utils pay flow, and
     * every other type, including CDMA_IMSI, to ChargePay.buy. getPhoneIMsitype is evaluated again
     * for the second test, so SIM detection runs twice on that path. Requires init to have set
     * context and purchase.
     */
    public void onStartStorePay1(){

        if(getPhoneIMsitype(context)==CMCC_IMSI)
            purchase.order(context, "30000827394605", mListener);
        else if(getPhoneIMsitype(context)==UICOM_IMSI) {
            // The Utils pay call is made from a Handler bound to this thread's own Looper:
            // Looper.prepare must precede creating the Handler, and Looper.loop then processes the
            // queued message that starts payment with billing index "001".
            new Thread() {
                @Override
                public void run() {

                    Looper.prepare();
                    try {
                        unipaymHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Utils.getInstances().pay(MainActivity.this, getBillingIndex(0), UnipayPaymHandler);
                            }
                        };
                        unipaymHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                    }

                    Looper.loop();
                }
            }.start();
        }
        else {
            // Fallback route with price 200 and mHandler as the result callback; bchangepausepay
            // is cleared here and set again by mHandler when the result arrives.
            ChargePay.buy(this, "1001", "5个球", "1179514", "117951401", "0", "0", "com.selrorix.fingerfootball", 200, mHandler);
            bchangepausepay=false;
        }
    }

    /**
     * Same routing as onStartStorePay1 with its own paycode, billing index "002" and fallback
     * price 400.
     */
    public void onStartStorePay2(){
        if(getPhoneIMsitype(context)==CMCC_IMSI)
            purchase.order(context, "30000827394606", mListener);
        else if(getPhoneIMsitype(context)==UICOM_IMSI) {
            new Thread() {
                @Override
                public void run() {

                    Looper.prepare();
                    try {
                        unipaymHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Utils.getInstances().pay(MainActivity.this, getBillingIndex(1), UnipayPaymHandler);
                            }
                        };
                        unipaymHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                    }

                    Looper.loop();
                }
            }.start();
        }
        else {
            ChargePay.buy(this,"1001","15个球","1179514","117951402","0","0","com.selrorix.fingerfootball",400,mHandler);
            bchangepausepay=false;
        }
    }

    /**
     * Same routing as onStartStorePay1 with its own paycode, billing index "003" and fallback
     * price 800.
     */
    public void onStartStorePay6(){
        if(getPhoneIMsitype(context)==CMCC_IMSI)
            purchase.order(context, "30000827394607", mListener);
        else if(getPhoneIMsitype(context)==UICOM_IMSI) {

            new Thread() {
                @Override
                public void run() {

                    Looper.prepare();
                    try {
                        unipaymHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Utils.getInstances().pay(MainActivity.this, getBillingIndex(2), UnipayPaymHandler);
                            }
                        };
                        unipaymHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                    }

                    Looper.loop();
                }
            }.start();
        }
        else {
            ChargePay.buy(this,"1001","50个球","1179514","117951403","0","0","com.selrorix.fingerfootball",800,mHandler);
            bchangepausepay=false;
        }
    }

    /**
     * Same routing as onStartStorePay1 with its own paycode, billing index "004" and fallback
     * price 1500.
     */
    public void onStartStorePay12(){
        if(getPhoneIMsitype(context)==CMCC_IMSI)
            purchase.order(context, "30000827394608", mListener);
        else if(getPhoneIMsitype(context)==UICOM_IMSI) {
            new Thread() {
                @Override
                public void run() {

                    Looper.prepare();
                    try {
                        unipaymHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Utils.getInstances().pay(MainActivity.this, getBillingIndex(3), UnipayPaymHandler);
                            }
                        };
                        unipaymHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                    }

                    Looper.loop();
                }
            }.start();
        }
        else {
            ChargePay.buy(this,"1001","125个球","1179514","117951404","0","0","com.selrorix.fingerfootball",1500,mHandler);
            bchangepausepay=false;
        }
    }

    UnityPlayer mUnityPlayer = null;
    private ProgressDialog mProgressDialog;
    private static Handler paymHandler;
    /**
     * Static and reassigned by every Unipay purchase, so it refers to the handler of the most
     * recent purchase thread.
     */
    private static Handler unipaymHandler;
    static final int RC_REQUEST = 831221;
    static final String SKU_BALL135 = "fingerfootball135";
    static final String SKU_BALL65 = "fingerfootball65";
    static final String SKU_BALL20 = "fingerfootball20";
    static final String SKU_BALL10 = "fingerfootball10";

    static final String TAG = "FingerFootball";

    private final int OLARK_REQUEST_CODE = 100;
    private OlarkLuncher mOlarkLuncher;
    private BroadcastReceiver mExchangeReceiver;
    /**
     * Set to this in init and null before that, so the purchase methods depend on init having run.
     */
    private Context context;

    private static final String APPID    = "YOUR_MM_APP_ID";
    private static final String APPKEY   = "YOUR_MM_APP_KEY";


    /**
     * Unity is set up first so its window requests precede any content; init then prepares the
     * progress dialog and Purchase before the Utils SDK is initialised.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onCreateUnity();
        onCreateOlark();
        init();
        Utils.getInstances().initSDK(this, 0);
    }


    /**
     * Unregisters the receiver from onCreateOlark before shutting down the Unity player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mExchangeReceiver);
        mUnityPlayer.quit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        bpausepay=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        bpausepay=false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Key handling is left entirely to the Unity player; its return value decides whether the
     * event counts as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }

    /**
     * Logs at error level and shows the same text, prefixed with "Error: ", in an alert dialog.
     */
    void complain(String message) {
        Log.e("FingerFootball", "**** Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("FingerFootball", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Slot of the SIM last chosen by detection, 1 or 2; starts at 1.
     */
    private static int curuserSimIndex=1;

    /**
     * Runs getPhoneConfigData first because it fills curimsi; when detection finds an IMSI (result
     * 0) the prefix of curimsi decides the type, otherwise the type defaults to CMCC_IMSI.
     * Example: no readable SIM gives -1, hence CMCC_IMSI and the Purchase.order route.
     */
    public static int getPhoneIMsitype(Context context){

        if(getPhoneConfigData(context)==0)
            return getCMCCOrUiCom(curimsi);
        else
            return CMCC_IMSI;
    }

    /**
     * Returns 0 once an IMSI has been stored in curimsi, -1 otherwise. On MTK dual-SIM phones a
     * non-negative SIM status picks the slot through getMtkPhoneConfigData; on other phones the
     * single IMSI is stored even when null or empty, and only a non-empty value sets slot 1 and
     * result 0.
     */
    public static int getPhoneConfigData(Context context){

        boolean IsMtkPhone=false;
        int MTKRet=0;
        int type=-1;
        IsMtkPhone=PayAndroidApiTool.isMTKDoubleSim();
        if(IsMtkPhone) {

            MTKRet=PayAndroidApiTool.getMTKSimStatus(context);
            if(MTKRet >= 0)
                type= getMtkPhoneConfigData(context,MTKRet);
        }
        else {
            curimsi=PayAndroidApiTool.getSingleImsi(context);
            if(curimsi !=null && curimsi.length()>0) {
                curuserSimIndex=1;
                type = 0;
            }
        }

        return type;
    }

    /**
     * Status 0 considers both slots: slot 1 is kept if it classifies as CMCC_IMSI, otherwise slot
     * 2 wins only when it classifies as CMCC_IMSI; a null or empty slot 1 falls to slot 2.
     * Example: slot 1 UICOM_IMSI, slot 2 CMCC_IMSI gives slot 2's IMSI and curuserSimIndex 2.
     * Since unknown prefixes classify as CMCC_IMSI, such a slot also counts as CMCC. Status 1 or 2
     * reads that slot directly; any other status leaves -1.
     */
    public static int getMtkPhoneConfigData(Context context,int MTKDoubleUserSimIndex){

        int type=-1;
        String tnetImsi1="";
        String tnetImsi2="";

        if(MTKDoubleUserSimIndex==0) {
            tnetImsi1=PayAndroidApiTool.getMTKDoubleImsi(context,1);
            if(tnetImsi1 == null){

                tnetImsi2=PayAndroidApiTool.getMTKDoubleImsi(context,2);
                if(tnetImsi2 != null && tnetImsi2.length() >0) {
                    curimsi = tnetImsi2;
                    curuserSimIndex=2;
                    type = 0;
                }
            }
            else if(tnetImsi1.length() >0){

                if(getCMCCOrUiCom(tnetImsi1)==CMCC_IMSI) {
                    curimsi = tnetImsi1;
                    curuserSimIndex=1;
                    type = 0;
                }
                else {

                    tnetImsi2=PayAndroidApiTool.getMTKDoubleImsi(context,2);
                    if(tnetImsi2 == null) {
                        curimsi = tnetImsi1;
                        curuserSimIndex=1;
                        type = 0;
                    }
                    else if(tnetImsi2.length()>0) {

                        if (getCMCCOrUiCom(tnetImsi2) == CMCC_IMSI){
                            curimsi =tnetImsi2;
                            curuserSimIndex=2;
                            type = 0;
                        }
                        else {
                            curimsi =tnetImsi1;
                            curuserSimIndex=1;
                            type = 0;
                        }
                    }
                    else {
                        curimsi = tnetImsi1;
                        curuserSimIndex=1;
                        type = 0;
                    }
                }
            }
            else {

                tnetImsi2=PayAndroidApiTool.getMTKDoubleImsi(context,2);
                if(tnetImsi2 != null && tnetImsi2.length() >0) {
                    curimsi = tnetImsi2;
                    curuserSimIndex=2;
                    type = 0;
                }
            }
        }
        else if(MTKDoubleUserSimIndex==1) {

            // curimsi is overwritten even when this read is null or empty; the -1 result then
            // keeps getPhoneIMsitype from classifying it.
            curimsi=PayAndroidApiTool.getMTKDoubleImsi(context,1);
            if(curimsi != null && curimsi.length() >0) {
                curuserSimIndex=1;
                type=0;
            }
        }
        else if(MTKDoubleUserSimIndex==2) {

            curimsi=PayAndroidApiTool.getMTKDoubleImsi(context,2);
            if(curimsi != null && curimsi.length() >0) {
                curuserSimIndex=2;
                type=0;
            }
        }

        return type;
    }

    /**
     * Written only by the detection methods; getPhoneIMsitype reads it right after
     * getPhoneConfigData has refreshed it.
     */
    private static String curimsi="";

    // Maps the MCC+MNC prefix of an IMSI to a carrier type
    public static int getCMCCOrUiCom(String thisimsi){

        String timsi="";
        // The CMCC_IMSI default means null, empty and unlisted prefixes all classify as CMCC_IMSI.
        int type=CMCC_IMSI;
        if(thisimsi != null &&thisimsi.length() >0){

            // A leading "9" is skipped, so "946001..." and "46001..." both yield "46001" and
            // UICOM_IMSI.
            if(thisimsi.startsWith("9"))
                timsi=thisimsi.substring(1,6);
            else timsi=thisimsi.substring(0,5);

            if(timsi.equals("46000") || timsi.equals("46002") || timsi.equals("46007")) {
                type=CMCC_IMSI;
            }
            else if(timsi.equals("46001")){
                type=UICOM_IMSI;
            }
            else if(timsi.equals("46006")){
                type=UICOM_IMSI;
            }
            else if(timsi.equals("46003")){
                type=CDMA_IMSI;
            }
            else if(timsi.equals("46005")){
                type=CDMA_IMSI;
            }
        }

        return type;
    }


    /**
     * Does nothing unless init has created the dialog and it is currently showing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private IAPListener mListener;
    public Purchase purchase;
    /**
     * Compared against getPhoneIMsitype's result to choose the payment route.
     */
    static final int CMCC_IMSI=1,UICOM_IMSI=2,CDMA_IMSI=3;

    /**
     * Builds the progress dialog, sets context, wires an IAPHandler into the IAPListener and
     * initialises the Purchase singleton. Exceptions from setAppInfo and init are only printed, so
     * the activity still starts if either throws.
     */
    public void init()
    {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("请稍候...");
        context = this;

        //创建Handler
        IAPHandler iapHandler = new IAPHandler(this);
        //创建监听器
        mListener = new IAPListener(this,iapHandler);

        // 初始化计费代码
        purchase = Purchase.getInstance();
        try {
            purchase.setAppInfo(APPID, APPKEY);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            purchase.init(context, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives results of the Utils pay calls started by the store methods: flags 9 and 15 both
     * report "1", flag 2 reports "2", flag 3 reports "3", and any other flag sends nothing to
     * Unity.
     */
    private Utils.UnipayPayResultListener UnipayPaymHandler = new Utils.UnipayPayResultListener() {

        @Override
        public void PayResult(String arg0, int flag, String code) {

            if(flag==9 ){
                onItemConsumeComplete("1");
            }

            if (flag == 15){
                onItemConsumeComplete("1");
            }else if (flag == 2){
                onItemConsumeComplete("2");
            }else if (flag == 3){
                onItemConsumeComplete("3");
            }
        }
    };

    private static int x=0;

    /**
     * Turns a zero-based index into a one-based, zero-padded code: 0 gives "001", 8 gives "009", 9
     * gives "010". From 99 on the result has four characters, e.g. 99 gives "0100".
     */
    private String getBillingIndex(int index){

        String splitIndex="";
        if(index<9){
            splitIndex="00";
            splitIndex +=(index+1)+"";
        }
        else {
            splitIndex="0";
            splitIndex +=(index+1)+"";
        }

        return splitIndex;
    }

    /**
     * Receives ChargePay results: msg.arg1 of 1, 2 or 3 shows a toast and forwards the same code
     * to Unity, other values do neither. msg.obj must be non-null for every message, since
     * toString is called on it after the switch. Finally bchangepausepay is set to mark the
     * ChargePay result as received.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {

                case 1:
                    Toast.makeText(MainActivity.this, "支付成功"+msg.obj.toString(),Toast.LENGTH_LONG).show();
                    onItemConsumeComplete("1");
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, "支付失败",Toast.LENGTH_LONG).show();
                    onItemConsumeComplete("2");
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, "支付取消",Toast.LENGTH_LONG).show();
                    onItemConsumeComplete("3");
                    break;
            }
            msg.obj.toString();

            bchangepausepay=true;
        };
    };
}
