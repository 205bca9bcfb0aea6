/*
 * Stand-in for China Mobile's MM billing SDK (mm.purchasesdk.Purchase), which no registry serves.
 * It bills nothing: init answers INIT_OK and every order is answered unpaid (ORDER_FAIL) through
 * the listener. Only code in the tests switches the answer.
 */
package mm.purchasesdk;

import android.content.Context;

public class Purchase {

	public static final int INIT_OK = 0;
	public static final int ORDER_OK = 1;
	public static final int ORDER_FAIL = 2;

	private static final Purchase instance = new Purchase();
	static int orderAnswer = ORDER_FAIL;

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		listener.onBillingFinish(orderAnswer);
	}
}
