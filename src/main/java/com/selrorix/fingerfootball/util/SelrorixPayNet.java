/*
 * Runs one balance payment at a time through static fields: setOrder stores the item name, price,
 * SIM IMSI and how to answer, and a later order overwrites the earlier one. On the dialog path,
 * confirming shows a progress dialog and asks PayNetBalance to take the price. On the path without
 * a dialog, startCheck first asks for the balance. PayNetBalance then reports back through the
 * public static set methods, each of which ends in answer, or else asks for the price once more.
 */
package com.selrorix.fingerfootball.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.math.BigDecimal;

// The balance payment: it keeps the order, asks PayNetBalance, and answers the caller's Handler
// (arg1 1 paid, 2 failed, 3 cancelled; obj the item name) or SelrorixPayCallBack.
public class SelrorixPayNet {

	private static ProgressDialog pd;
	private static Handler payHandler;
	private static SelrorixPayCallBack payCallBack;
	private static String propsName = "";
	private static String payImsi = "";
	/**
	 * The price is in hundredths of the unit the dialog shows, so 200 is shown as 2 and 250 as
	 * 2.5.
	 */
	private static int payPrice = 0;
	private static boolean noUiBalance = false;

	public void setOnlyContext(final Context context, String PutChannelID, final String AppName,
			final String PropsName, String AppId, String PayId, String CMCCAppId, String CMCCPayId,
			String Exdata, final int PayPrice, Handler paycallback) {
		setOrder(context, PropsName, PayPrice, paycallback, null, false);
		// The engine calls from its own thread, which has no Looper: the dialog goes to the main one.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context)
						.setTitle(AppName)
						.setMessage("购买" + PropsName + "，价格"
								+ BigDecimal.valueOf(PayPrice, 2).stripTrailingZeros().toPlainString() + "元")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog is shown before the request is sent, and
								// dismissPd closes it when a result comes back on this path.
								pd = ProgressDialog.show(context, AppName, "请稍候...");
								PayNetBalance.setbOnlyReBalance(false);
								takePrice();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling sends no request at all, so the balance is left as it
								// was.
								answer(3);
							}
						})
						.show();
			}
		});
	}

	public void startCheck(Context context, String PutChannelID, String AppName, String PropsName,
			String AppId, int PayId, int PayPrice, SelrorixPayCallBack paycallback) {
		setOrder(context, PropsName, PayPrice, null, paycallback, true);
		PayNetBalance.setbOnlyReBalance(true);
		new PayNetBalance().getCurBalance(payImsi, payPrice, 3);
	}

	private static void setOrder(Context context, String PropsName, int PayPrice, Handler handler,
			SelrorixPayCallBack callBack, boolean noUi) {
		// A null name is stored as the empty string, so the obj that answer sends is never null.
		propsName = PropsName != null ? PropsName : "";
		payPrice = PayPrice;
		payHandler = handler;
		payCallBack = callBack;
		noUiBalance = noUi;
		// The IMSI is read when the order is placed, not when the class loads.
		payImsi = PayAndroidApiTool.getSingleImsi(context);
	}

	// Takes the price from the balance (type 2).
	private static void takePrice() {
		new PayNetBalance().getCurBalance(payImsi, payPrice, 2);
	}

	private static void answer(int state) {
		// The callback takes precedence. startCheck sets only the callback and setOnlyContext sets
		// only the Handler. With neither set, no one is told.
		if (payCallBack != null) {
			payCallBack.selrorixPayCallBack(state);
		} else if (payHandler != null) {
			Message msg = payHandler.obtainMessage();
			msg.arg1 = state;
			msg.obj = propsName;
			payHandler.sendMessage(msg);
		}
	}

	private static void dismissPd() {
		if (pd != null) {
			pd.dismiss();
			// Clearing the field makes a second dismissPd do nothing.
			SetPdZero();
		}
	}

	public static ProgressDialog getPd() {
		return pd;
	}

	public static void SetPdZero() {
		pd = null;
	}

	public static boolean getNoUiBalance() {
		return noUiBalance;
	}

	// The balance that startCheck asked for: where it covers the price, the price is taken.
	public static void setGetBalanceNoUiFail(int total) {
		// With a price of 200, a balance of 250 passes and the price is taken, leaving 50. A
		// balance of 150 ends the order with state 2.
		if (total >= payPrice) {
			takePrice();
		} else {
			answer(2);
		}
	}

	public static void setBalancePayOK() {
		dismissPd();
		answer(1);
	}

	public static void setPayUiFail() {
		dismissPd();
		answer(2);
	}

	public static void setPayNoUiFail() {
		// On this path no progress dialog was shown, so there is nothing to dismiss.
		answer(2);
	}

	public static int getReBalancePayOK() {
		return payPrice;
	}

	public static void setReBalancePayOK() {
		takePrice();
	}

	public static void setNoUIReBalancePayOK() {
		answer(1);
	}
}
