/*
 * These Robolectric tests cover MainActivity: its start-up, the carrier rules that read the IMSI
 * prefix, and the payment routes chosen by carrier. They also cover the share link. Game calls are
 * read back from the log through TestSupport.gameHeard. A Robolectric shadow replaces
 * PayAndroidApiTool's MTK dual-SIM queries so that the test can give each SIM an IMSI. The
 * Purchase class's static orderAnswer field is switched to ORDER_OK for one call and then put
 * back.
 */
package com.selrorix.fingerfootball;

import static com.selrorix.fingerfootball.TestSupport.gameHeard;
import static com.selrorix.fingerfootball.TestSupport.setField;
import static com.selrorix.fingerfootball.TestSupport.waitForGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selrorix.fingerfootball.util.PayAndroidApiTool;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The IMSI is set after the activity has started, so this helper only serves code that reads
	 * the IMSI when it pays.
	 */
	static MainActivity startWithSim(String imsi) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		return activity;
	}

	@Test
	public void startShowsTheEngineFullScreenAndInitialisesBilling() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The engine's view must be the first child of the content view.
		assertSame(activity.mUnityPlayer.getView(), content.getChildAt(0));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Billing initialisation finished before setupActivity returned, and the listener's first
		// log line reports INIT_OK.
		assertEquals("MM init finished: " + Purchase.INIT_OK, ShadowLog.getLogsForTag("IAPListener").get(0).msg);
		assertEquals("initSDK", ShadowLog.getLogsForTag("Unipay").get(0).msg);
	}

	@Test
	public void carrierRulesReadTheImsiPrefix() {
		// The prefixes 46000, 46002 and 46007 map to CMCC_IMSI, 46001 and 46006 to UICOM_IMSI, and
		// 46003 and 46005 to CDMA_IMSI.
		assertEquals(MainActivity.CMCC_IMSI, MainActivity.getCMCCOrUiCom("460001234567890"));
		assertEquals(MainActivity.CMCC_IMSI, MainActivity.getCMCCOrUiCom("460021234567890"));
		assertEquals(MainActivity.CMCC_IMSI, MainActivity.getCMCCOrUiCom("460071234567890"));
		assertEquals(MainActivity.UICOM_IMSI, MainActivity.getCMCCOrUiCom("460011234567890"));
		assertEquals(MainActivity.UICOM_IMSI, MainActivity.getCMCCOrUiCom("460061234567890"));
		assertEquals(MainActivity.CDMA_IMSI, MainActivity.getCMCCOrUiCom("460031234567890"));
		assertEquals(MainActivity.CDMA_IMSI, MainActivity.getCMCCOrUiCom("460051234567890"));
		// A 16-digit value with a leading 9 still maps to UICOM_IMSI.
		assertEquals(MainActivity.UICOM_IMSI, MainActivity.getCMCCOrUiCom("9460011234567890"));

		MainActivity activity = startWithSim("460061234567890");
		assertEquals(MainActivity.UICOM_IMSI, MainActivity.getPhoneIMsitype(activity));
		// With no subscriber id, getPhoneConfigData returns -1 and getPhoneIMsitype falls back to
		// CMCC_IMSI.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(null);
		assertEquals(-1, MainActivity.getPhoneConfigData(activity));
		assertEquals(MainActivity.CMCC_IMSI, MainActivity.getPhoneIMsitype(activity));
	}

	/** An MTK dual-SIM phone, whose two IMSIs the test sets. */
	@Implements(PayAndroidApiTool.class)
	public static class ShadowDualSim {
		/**
		 * These are static so that a test can set the IMSIs that the shadow methods return. Each
		 * test sets them before it reads.
		 */
		static String sim1;
		static String sim2;

		@Implementation
		protected static boolean isMTKDoubleSim() {
			return true;
		}

		@Implementation
		protected static int getMTKSimStatus(Context context) {
			return 0;
		}

		@Implementation
		protected static String getMTKDoubleImsi(Context context, int index) {
			// Index 1 returns sim1, and any other index returns sim2.
			return index == 1 ? sim1 : sim2;
		}
	}

	@Test
	@Config(shadows = ShadowDualSim.class, instrumentedPackages = "com.selrorix.fingerfootball.util")
	public void dualSimPrefersTheChinaMobileCard() {
		Context context = Robolectric.setupActivity(MainActivity.class);
		// With Unicom in slot 1 and China Mobile in slot 2, the China Mobile card wins.
		ShadowDualSim.sim1 = "460011234567890";
		ShadowDualSim.sim2 = "460001234567890";
		assertEquals(MainActivity.CMCC_IMSI, MainActivity.getPhoneIMsitype(context));
		// Once slot 2 holds a telecom card, slot 1's Unicom card is chosen. With slot 1 empty,
		// slot 2's card decides.
		ShadowDualSim.sim2 = "460031234567890";
		assertEquals(MainActivity.UICOM_IMSI, MainActivity.getPhoneIMsitype(context));
		ShadowDualSim.sim1 = null;
		assertEquals(MainActivity.CDMA_IMSI, MainActivity.getPhoneIMsitype(context));
	}

	@Test
	public void chinaMobileRouteTellsTheGameTheBillingAnswer() throws Exception {
		MainActivity activity = startWithSim("460001234567890");
		activity.onStartStorePay1();
		shadowOf(Looper.getMainLooper()).idle();
		// By default, the billing answer is a failure, which reaches the game as 2.
		assertEquals("_GooglePlayHelper.JNI_OnItemConsumeComplete(2)", gameHeard().get(0));

		// The static field outlives this test, so the finally block puts ORDER_FAIL back even if
		// an assert fails.
		setField(Purchase.class, null, "orderAnswer", Purchase.ORDER_OK);
		try {
			activity.onStartStorePay12();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("_GooglePlayHelper.JNI_OnItemConsumeComplete(1)", gameHeard().get(1));
		} finally {
			setField(Purchase.class, null, "orderAnswer", Purchase.ORDER_FAIL);
		}
	}

	@Test
	public void unicomRouteTellsTheGameItFailed() throws Exception {
		MainActivity activity = startWithSim("460011234567890");
		activity.onStartStorePay6();
		// The Unicom route reports a failure to the game.
		waitForGame("_GooglePlayHelper.JNI_OnItemConsumeComplete(2)");
	}

	@Test
	public void shareOpensKakaoTalkWithTheLink() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.onSendKakaoUrlLink("골 넣었다 & more", "http://img.example/ball.png");
		// No installed activity answers the link's scheme yet, so nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		ComponentName kakao = new ComponentName("com.kakao.talk", "com.kakao.talk.LinkActivity");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		// An activity is registered with a VIEW filter for the kakaolink scheme, so the link can
		// now be resolved.
		packages.addActivityIfNotPresent(kakao);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		packages.addIntentFilterForActivity(kakao, filter);

		activity.onSendKakaoUrlLink("골 넣었다 & more", "http://img.example/ball.png");
		Uri link = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("kakaolink://sendurl", link.getScheme() + "://" + link.getHost());
		// The message holds a space and an ampersand, so the check shows that the query value
		// survives encoding and comes back unchanged.
		assertEquals("골 넣었다 & more", link.getQueryParameter("msg"));
		assertEquals("http://img.example/ball.png", link.getQueryParameter("url"));
		assertEquals("com.selrorix.fingerfootball", link.getQueryParameter("appid"));
		assertEquals("1.0", link.getQueryParameter("appver"));
		assertEquals("Finger Football", link.getQueryParameter("appname"));
		assertEquals("link", link.getQueryParameter("type"));
	}
}
