/*
 * Turns a finished purchase, posted as a message, into the game's item answer on the handler's own
 * thread. It closes MainActivity's progress dialog first, then reports "1" for an ORDER_OK code
 * and "2" for any other code.
 */
package com.selrorix.fingerfootball.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.selrorix.fingerfootball.MainActivity;

import mm.purchasesdk.Purchase;

public class IAPHandler extends Handler {

	public static final int BILLING_FINISH = 10001;

	private Activity context;

	public IAPHandler(Activity context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == BILLING_FINISH) {
			((MainActivity) context).dismissProgressDialog();
			MainActivity.onItemConsumeComplete(msg.arg1 == Purchase.ORDER_OK ? "1" : "2");
		}
	}
}
