/*
 * These Robolectric tests drive the Olark launcher and its web view against a local HubServer
 * reached over TLS. Before each test, the JVM-wide HTTPS trust is switched to trust only the hub's
 * certificate, and after the test it is put back. The listener records each answer as "api status
 * value" in heard, and the tests either wait for such a string or compare the whole list. Bridge
 * methods are called by reflection, just as the page's JavaScript would call them, and the main
 * looper is idled so that posted work has run before the asserts.
 */
package com.brilavik.olark.sdk;

import static com.selrorix.fingerfootball.TestSupport.closedPort;
import static com.selrorix.fingerfootball.TestSupport.gameHeard;
import static com.selrorix.fingerfootball.TestSupport.getField;
import static com.selrorix.fingerfootball.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brilavik.olark.http.HttpAsyncTaskProvider;
import com.brilavik.olark.preferences.OlarkPreferences;
import com.selrorix.fingerfootball.MainActivity;

import hub.HubServer;

import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OlarkTest {

	private static final String HUB_PAGE = "https://www.hub.example:8100/GameHub.php";
	/**
	 * This is captured when the class loads, before startHub replaces the default, so that stopHub
	 * and the certificate test can restore the platform's trust.
	 */
	private static final SSLSocketFactory PLATFORM_TRUST = HttpsURLConnection.getDefaultSSLSocketFactory();

	private HubServer hub;
	private Map<String, Integer> points;
	/**
	 * The list is synchronized because the listener is called from other threads while the test
	 * thread polls it.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * For example, a refused point use is recorded as "use_point 1 0".
	 */
	private final OlarkListner listener = (object, api, status, value) ->
			heard.add(api + " " + status + " " + value);

	@Before
	@SuppressWarnings("unchecked")
	public void startHub() throws Exception {
		// Port 0 lets the system pick a free port, and getPort reports which one it picked.
		hub = new HubServer(0);
		// The points map is keyed by the device id that the SDK stores in its preferences.
		points = (Map<String, Integer>) getField(HubServer.class, hub, "points");
		System.setProperty("hub.url", "https://127.0.0.1:" + hub.getPort() + "/hub/");
		// The device trusts the hub's certificate, as it would a real hub's.
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with nulls creates an empty key store, so the hub certificate is the only one
		// trusted.
		trusted.load(null, null);
		trusted.setCertificateEntry("hub", ((KeyStore) getField(HubServer.class, hub, "keys")).getCertificate("hub"));
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		// This default applies to every HttpsURLConnection in the JVM, which is why stopHub must
		// restore it.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	@After
	public void stopHub() {
		HttpsURLConnection.setDefaultSSLSocketFactory(PLATFORM_TRUST);
		hub.stop();
		System.clearProperty("hub.url");
	}

	private void waitToHear(String answer) throws Exception {
		// waitFor idles the main looper on each poll, so listener calls that were posted to it
		// also get a chance to run.
		waitFor(() -> heard.contains(answer));
	}

	private OlarkLuncher luncher(Activity activity) {
		OlarkLuncher luncher = new OlarkLuncher(activity, 100);
		luncher.setOlarklistner(listener);
		return luncher;
	}

	private static WebView page(Activity view) {
		ViewGroup content = view.findViewById(android.R.id.content);
		// This depends on the view's layout: the content's first child is a ViewGroup whose first
		// child is the WebView.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** Calls the bridge as the hub page's JavaScript does. */
	private static void callBridge(Activity view, String method, String... args) throws Exception {
		// "android" is the name under which the page's JavaScript reaches the bridge.
		Object bridge = shadowOf(page(view)).getJavascriptInterface("android");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		// getMethod finds the overload whose parameter count equals the number of strings given,
		// all of them String.
		Method call = bridge.getClass().getMethod(method, types);
		// Without this, invoking a public method of a class that is not itself public throws
		// IllegalAccessException.
		call.setAccessible(true);
		call.invoke(bridge, (Object[]) args);
		// The bridge may post work to the main thread, so the looper is idled before the test
		// reads any results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setOffline(Activity activity) {
		// With the mobile network's info removed, the SDK reports status -300 without sending a
		// request.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	@Test
	public void startOlarkOpensTheHubPageWithTheToken() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.onStartOlark();
		// The page is not necessarily started during the call itself, so the test polls for it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(OlarkView.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(100, started.requestCode);

		OlarkPreferences preference = new OlarkPreferences(activity);
		String token = preference.getString("consumer_token");
		assertFalse(token.isEmpty());
		WebView page = page(Robolectric.buildActivity(OlarkView.class, started.intent).setup().get());
		assertEquals(HUB_PAGE, shadowOf(page).getLastLoadedUrl());
		// The Auth header is made of the consumer id, the password, the stored token, the device
		// id and "android", joined by commas.
		assertEquals("YOUR_CONSUMER_ID,YOUR_CONSUMER_PASS," + token + "," + preference.getString("consumer_devid") + ",android",
				shadowOf(page).getLastAdditionalHttpHeaders().get("Auth"));
	}

	@Test
	public void startReportsMissingCredentialsAndNoNetwork() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		OlarkLuncher luncher = luncher(activity);
		// The test edits the package's meta-data in place, and each later start call sees the
		// edit.
		Bundle meta = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		// Without CONSUMER_PASS the start reports status 1. Once CONSUMER_ID is removed as well,
		// it reports status 2.
		meta.remove("CONSUMER_PASS");
		luncher.start5larkLuncher();
		meta.remove("CONSUMER_ID");
		luncher.start5larkLuncher();
		meta.putString("CONSUMER_ID", "YOUR_CONSUMER_ID");
		meta.putString("CONSUMER_PASS", "YOUR_CONSUMER_PASS");
		setOffline(activity);
		luncher.start5larkLuncher();

		// The three answers were recorded without any waiting, and they came in the order of the
		// calls.
		assertEquals(Arrays.asList("start_page 1 0", "start_page 2 0", "start_page -300 0"), heard);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pointsAreGrantedTakenAndRefused() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		OlarkLuncher luncher = luncher(activity);
		luncher.getPoint();
		waitToHear("get_point 0 0");

		// Worked example: 150 points, then using 100 succeeds with status 0 and leaves 50. The
		// second use of 100 is refused with status 1, and getPoint then reports 50.
		points.put(new OlarkPreferences(activity).getString("consumer_devid"), 150);
		luncher.usePoint(100);
		waitToHear("use_point 0 0");
		luncher.usePoint(100);
		waitToHear("use_point 1 0");
		luncher.getPoint();
		waitToHear("get_point 0 50");
	}

	@Test
	public void pointsWithoutServerOrNetworkFail() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		OlarkLuncher luncher = luncher(activity);
		// Nothing listens on a closed port, so the connection fails and both calls report -200.
		System.setProperty("hub.url", "https://127.0.0.1:" + closedPort() + "/hub/");
		luncher.getPoint();
		waitToHear("get_point -200 0");
		luncher.usePoint(10);
		waitToHear("use_point -200 0");

		setOffline(activity);
		luncher.getPoint();
		luncher.usePoint(10);
		// No waiting is needed here, because the offline answers have already been recorded when
		// the calls return.
		assertTrue(heard.containsAll(Arrays.asList("get_point -300 0", "use_point -300 0")));
	}

	@Test
	public void hubUnderAnotherNameOrWithAnUntrustedCertificateIsRefused() throws Exception {
		OlarkLuncher luncher = luncher(Robolectric.setupActivity(MainActivity.class));
		System.setProperty("hub.url", "https://localhost:" + hub.getPort() + "/hub/");
		luncher.getPoint();
		waitToHear("get_point -200 0");

		System.setProperty("hub.url", "https://127.0.0.1:" + hub.getPort() + "/hub/");
		// With the platform's trust restored, the hub's certificate is no longer trusted and the
		// use fails.
		HttpsURLConnection.setDefaultSSLSocketFactory(PLATFORM_TRUST);
		luncher.usePoint(10);
		waitToHear("use_point -200 0");
	}

	@Test
	public void md5HexKeepsItsLeadingZeros() {
		// This digest begins with two zero hex digits. An encoding that drops leading zeros would
		// give 30 characters, so each of the three copies of getMD5Hash is checked.
		String md5 = "001672c8bce7d599bf16d244cf719d2e";
		assertEquals(md5, HttpAsyncTaskProvider.getMD5Hash("hub27"));
		assertEquals(md5, OlarkLuncher.getMD5Hash("hub27"));
		assertEquals(md5, OlarkView.getMD5Hash("hub27"));
	}

	@Test
	public void exchangeReachesTheGameAndClosesUnlessTypeIsZero() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		OlarkView view = Robolectric.buildActivity(OlarkView.class).setup().get();
		// Type "0" passes the amount to the game and keeps the view open. Type "1" passes it and
		// finishes the view.
		callBridge(view, "complete_exchange", "0", "30");
		assertEquals("_OlarkHelper.JNI_OnOlarkExchangeComplete(30)", gameHeard().get(0));
		assertFalse(view.isFinishing());
		callBridge(view, "complete_exchange", "1", "70");
		assertEquals("_OlarkHelper.JNI_OnOlarkExchangeComplete(70)", gameHeard().get(1));
		assertTrue(view.isFinishing());
	}

	@Test
	public void chargeCallsFollowWhetherThePackageIsInstalled() throws Exception {
		OlarkView view = Robolectric.buildActivity(OlarkView.class).setup().get();
		String installed = view.getPackageName();
		// The view's own package is surely installed, so the page is told already_install and a
		// dialog is shown.
		callBridge(view, "check_charge", "1", installed, "100");
		assertEquals("javascript:already_install('" + installed + "')", shadowOf(page(view)).getLastLoadedUrl());
		assertEquals("이미 참여한 광고 상품입니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		callBridge(view, "get_charge", "1", installed);
		assertEquals("javascript:complete_charge('" + installed + "')", shadowOf(page(view)).getLastLoadedUrl());

		// For a package that is not installed, the page is told not_install, and confirming the
		// dialog opens the market page for that package.
		callBridge(view, "check_charge", "1", "com.example.missing", "0");
		assertEquals("javascript:not_install('com.example.missing')", shadowOf(page(view)).getLastLoadedUrl());
		confirmLatestDialog();
		assertEquals("market://details?id=com.example.missing", shadowOf(view).getNextStartedActivity().getDataString());
		callBridge(view, "get_charge", "1", "com.example.other");
		confirmLatestDialog();
		assertEquals("market://details?id=com.example.other", shadowOf(view).getNextStartedActivity().getDataString());
	}

	@Test
	public void pageStoresTheTokenAndCloses() throws Exception {
		OlarkView view = Robolectric.buildActivity(OlarkView.class).setup().get();
		callBridge(view, "getToken", "token-2");
		assertEquals("token-2", new OlarkPreferences(view).getString("consumer_token"));
		// Only the token has been set here, so the id, password and device id fields are empty.
		assertEquals(",,token-2,,android", shadowOf(page(view)).getLastAdditionalHttpHeaders().get("Auth"));
		callBridge(view, "close_hub");
		assertTrue(view.isFinishing());
	}

	@Test
	public void echoOfAnExchangeGoesToThePageAndItsResultToTheListener() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		OlarkView view = Robolectric.buildActivity(OlarkView.class).setup().get();
		// The echo is called on the launcher, yet it reaches the page of the view that is already
		// open.
		luncher(activity).echo_complete_exchange(5);
		assertEquals("javascript:echo_complete_exchange('5')", shadowOf(page(view)).getLastLoadedUrl());
		callBridge(view, "echo_complete_exchange_result", "0");
		// A result that is not a number reaches the listener as status -1.
		callBridge(view, "echo_complete_exchange_result", "bad");
		assertEquals(Arrays.asList("echo_exchange_result 0 0", "echo_exchange_result -1 0"), heard);
	}

	@Test
	public void outsideLinksOpenOutsideAndBackCloses() throws Exception {
		OlarkView view = Robolectric.buildActivity(OlarkView.class).setup().get();
		WebView page = page(view);
		// Only the hub's own pages, over HTTPS, load beside the bridge.
		for (String link : Arrays.asList("https://www.hub.example:8100/hub/WebLink.php?ad=7", "http://www.hub.example:8100/GameHub.php")) {
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
			Intent opened = shadowOf(view).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(link, opened.getDataString());
		}
		// Only the exact hub page stays in the WebView.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HUB_PAGE));
		// A data: link is consumed by the client, yet it opens nothing outside.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "data:text/html,page"));
		assertNull(shadowOf(view).getNextStartedActivity());

		view.onBackPressed();
		assertTrue(view.isFinishing());
	}
}
