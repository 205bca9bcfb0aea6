/*
 * These Robolectric tests pay through the balance route against a local VpayServer whose balances
 * map is keyed by IMSI. Buying five balls costs 200 hundredths, which is shown as "2元". The result
 * reaches the game as JNI_OnItemConsumeComplete with 1 for paid, 2 for failed and 3 for cancelled,
 * together with a toast. The last test uses SelrorixPay with a callback and no dialog, so the
 * balance is checked before the price is taken.
 */
package com.selrorix.fingerfootball;

import static com.selrorix.fingerfootball.TestSupport.closedPort;
import static com.selrorix.fingerfootball.TestSupport.getField;
import static com.selrorix.fingerfootball.TestSupport.waitFor;
import static com.selrorix.fingerfootball.TestSupport.waitForGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.selrorix.fingerfootball.util.SelrorixPay;
import com.selrorix.fingerfootball.util.SelrorixPayCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vpay.VpayServer;

@RunWith(RobolectricTestRunner.class)
public class BalancePayTest {

	/**
	 * MainActivityTest maps this prefix to CDMA_IMSI, and with that SIM onStartStorePay1 shows the
	 * balance dialog.
	 */
	private static final String TELECOM_IMSI = "460031234567890";

	private VpayServer vpay;
	private Map<String, Integer> balances;

	@Before
	@SuppressWarnings("unchecked")
	public void startVpay() throws Exception {
		vpay = new VpayServer(0);
		// Balances are kept in hundredths, the same unit as the price: 500 minus 200 leaves 300.
		balances = (Map<String, Integer>) getField(VpayServer.class, vpay, "balances");
		// The vpay.url property points the payment client at this server's port.
		System.setProperty("vpay.url", "http://127.0.0.1:" + vpay.getPort() + "/vpay/pay");
	}

	@After
	public void stopVpay() {
		vpay.stop();
		System.clearProperty("vpay.url");
	}

	private AlertDialog buyFiveBalls() throws Exception {
		MainActivity activity = MainActivityTest.startWithSim(TELECOM_IMSI);
		activity.onStartStorePay1();
		// The dialog is posted to the main looper from another thread, so the test waits for it to
		// appear.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void balancePaymentWithoutBalanceFails() throws Exception {
		// No balance entry exists for the IMSI in this test, so the payment must fail.
		AlertDialog confirm = buyFiveBalls();
		assertEquals("Finger Football", shadowOf(confirm).getTitle());
		assertTrue(shadowOf(confirm).getMessage().toString().contains("5个球"));
		assertTrue(shadowOf(confirm).getMessage().toString().contains("2元"));

		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForGame("_GooglePlayHelper.JNI_OnItemConsumeComplete(2)");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void balancePaymentTakesThePrice() throws Exception {
		balances.put(TELECOM_IMSI, 500);
		buyFiveBalls().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForGame("_GooglePlayHelper.JNI_OnItemConsumeComplete(1)");
		assertEquals("支付成功5个球", ShadowToast.getTextOfLatestToast());
		assertEquals(300, (int) balances.get(TELECOM_IMSI));
	}

	@Test
	public void cancelAsksNothing() throws Exception {
		balances.put(TELECOM_IMSI, 500);
		// Cancelling answers 3, and the balance of 500 stays untouched, because no request is
		// sent.
		buyFiveBalls().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForGame("_GooglePlayHelper.JNI_OnItemConsumeComplete(3)");
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertEquals(500, (int) balances.get(TELECOM_IMSI));
	}

	@Test
	public void unreachableServerFails() throws Exception {
		balances.put(TELECOM_IMSI, 500);
		// Even with enough balance, an unreachable server ends the payment with 2.
		System.setProperty("vpay.url", "http://127.0.0.1:" + closedPort() + "/vpay/pay");
		buyFiveBalls().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForGame("_GooglePlayHelper.JNI_OnItemConsumeComplete(2)");
	}

	@Test
	public void payWithoutDialogAnswersTheCallback() throws Exception {
		// There is no activity and no dialog here: the IMSI is set on the application's
		// TelephonyManager.
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId(TELECOM_IMSI);
		final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
		SelrorixPayCallBack callBack = states::add;

		new SelrorixPay().pay(context, "1001", "Finger Football", "5个球", "1179514", 117951401, 200, callBack);
		waitFor(() -> states.size() == 1);
		// With no balance entry, the balance check fails and the callback gets 2.
		assertEquals(2, (int) states.get(0));

		// 250 covers the price of 200, so the price is taken and the callback gets 1, leaving 50.
		balances.put(TELECOM_IMSI, 250);
		new SelrorixPay().pay(context, "1001", "Finger Football", "5个球", "1179514", 117951401, 200, callBack);
		waitFor(() -> states.size() == 2);
		assertEquals(1, (int) states.get(1));
		assertEquals(50, (int) balances.get(TELECOM_IMSI));
	}
}
