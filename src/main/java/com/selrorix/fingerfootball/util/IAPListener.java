/*
 * Receives the billing SDK's callbacks. The init result is only logged, and a billing result
 * travels as arg1 of a BILLING_FINISH message so that IAPHandler handles it on its own thread.
 */
package com.selrorix.fingerfootball.util;

import android.content.Context;
import android.util.Log;

import mm.purchasesdk.OnPurchaseListener;

public class IAPListener implements OnPurchaseListener {

	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "MM init finished: " + code);
	}

	@Override
	public void onBillingFinish(int code) {
		iapHandler.obtainMessage(IAPHandler.BILLING_FINISH, code, 0).sendToTarget();
	}
}
