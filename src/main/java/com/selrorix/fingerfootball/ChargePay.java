/*
 * Stores the parameters of one purchase in static fields and passes them, together with the app's
 * label and the caller's Handler, to a new SelrorixPay's payBalance. popup ignores its arguments
 * and only posts an empty message to an instance Handler that does nothing beyond the default
 * handling.
 */
package com.selrorix.fingerfootball;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selrorix.fingerfootball.util.SelrorixPay;

public class ChargePay {

    /**
     * Static and overwritten by every buy call, so these fields describe only the most recent
     * purchase.
     */
    private static String channelid="";
    private static String appname="";
    private static String propsname="";
    private static String appid="";
    private static String payid;
    private static int payprice;
    private static Handler paycallback;
    private static Context contextex;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    private static String CAppId,CPayId,exdata;

    public static void buy(Context context,String PutChannelID,String PropsName,String AppId,String PayId,String CMCCAppId,String CMCCPayId,String Exdata,int PayPrice,Handler Paycallback) {
        // getString on labelRes requires the application label to be defined as a string resource.
        appname=context.getResources().getString(context.getApplicationInfo().labelRes);
        channelid = PutChannelID;
        propsname = PropsName;
        contextex=context;
        appid=AppId;
        payid=PayId;
        payprice=PayPrice;
        paycallback=Paycallback;
        exdata=Exdata;
        CAppId=CMCCAppId;
        CPayId=CMCCPayId;
        SelrorixPay paynet = new SelrorixPay();
        paynet.payBalance(context,channelid,appname,propsname,appid,payid,CAppId,CPayId,exdata,payprice,paycallback);
    }

    public void popup(Context context,String payResult) {
        mHandler.sendEmptyMessage(0);
    }
}
