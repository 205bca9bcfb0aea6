/*
 * Stand-in for the listener of China Mobile's MM billing SDK (mm.purchasesdk), which no registry
 * serves: only the answers that the game's IAPListener takes.
 */
package mm.purchasesdk;

public interface OnPurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code);
}
