/*
 * Stand-in for China Unicom's billing SDK (com.unicom.dcLoader.Utils), which no registry serves.
 * It bills nothing: every payment is answered with flag 2, the failure that the game reads.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {

	public interface UnipayPayResultListener {
		void PayResult(String code, int flag, String desc);
	}

	private static final Utils instance = new Utils();

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, int orientation) {
		Log.i("Unipay", "initSDK");
	}

	public void pay(Context context, String code, UnipayPayResultListener listener) {
		listener.PayResult(code, 2, "unpaid");
	}
}
