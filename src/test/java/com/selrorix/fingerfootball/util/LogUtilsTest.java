/*
 * Checks LogUtils's pay-log reporting under Robolectric by setting the HTTP proxy properties to a
 * local RecordingServer, or to a closed port, and reading what arrives there. Each received
 * request is the path, one space, then a JSON body, which the tests split and parse. A failed send
 * leaves the record in the pay log file, which UpdateFile later posts whole and removes. setUp
 * deletes that file and tearDown clears the proxy properties, so no test leaks state into the
 * next.
 */
package com.selrorix.fingerfootball.util;

import static com.selrorix.fingerfootball.TestSupport.closedPort;
import static com.selrorix.fingerfootball.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.selrorix.fingerfootball.TestSupport.RecordingServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

	private RecordingServer logServer;
	private File payLog;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted to the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		payLog = new File(LogUtils.GetTotalFilePath("pay"));
		payLog.delete();
		logServer = new RecordingServer();
		context = RuntimeEnvironment.getApplication();
		// This subscriber ID is the value the sent record must carry as imsi.
		shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
	}

	@After
	public void tearDown() {
		logServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		payLog.delete();
	}

	/** The log server's fixed host is reached through a proxy on this machine. */
	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	@Test
	public void payLogReachesTheLogServer() throws Exception {
		proxyTo(logServer.getPort());
		LogUtils.writeLog_pay(context, "com.selrorix.fingerfootball", "0", "00", "1");
		// The send can finish after writeLog_pay returns, so the test polls until the server holds
		// a request.
		waitFor(() -> !logServer.received().isEmpty());

		String request = logServer.received().get(0);
		assertTrue(request.startsWith("/log-app/postPaymentInfo "));
		JSONObject record = new JSONObject(request.substring(request.indexOf(' ') + 1));
		assertEquals("460001234567890", record.getString("imsi"));
		assertEquals("0", record.getString("result"));
		assertEquals("00", record.getString("errcode"));
		assertEquals("1", record.getString("isshowpage"));
		assertEquals("1.2.0", record.getString("sdkversion"));
	}

	@Test
	public void failedPayLogIsKeptAndUploadedLater() throws Exception {
		proxyTo(closedPort());
		LogUtils.writeLog_pay(context, "com.selrorix.fingerfootball", "1", "05", "0");
		// Waiting for the closing "##\r\n" keeps the test from reading the record before it is
		// fully written.
		waitFor(() -> payLog.exists() && new String(Files.readAllBytes(payLog.toPath()), "UTF-8").endsWith("##\r\n"));
		String kept = new String(Files.readAllBytes(payLog.toPath()), "UTF-8");
		assertEquals("05", new JSONObject(kept.substring(0, kept.indexOf("##"))).getString("errcode"));

		proxyTo(logServer.getPort());
		LogUtils.UpdateFile();
		waitFor(() -> !payLog.exists());
		String request = logServer.received().get(0);
		assertTrue(request.startsWith("/log-app/postFileContent "));
		JSONObject upload = new JSONObject(request.substring(request.indexOf(' ') + 1));
		assertEquals(3, upload.getInt("filetype"));
		// The upload is tagged filetype 3, and its content equals the kept file without its
		// trailing line break.
		assertEquals(kept.trim(), upload.getString("content"));
	}

	@Test
	public void parametersKeepOneEntryPerKeyInOrder() {
		Parameters values = new Parameters();
		values.add("imsi", "1");
		values.add("result", "0");
		// A repeated key overwrites the value in its first slot, so imsi stays ahead of result and
		// now holds "2".
		values.add("imsi", "2");
		assertEquals(2, values.size());
		assertEquals("{\"imsi\":\"2\",\"result\":\"0\"}", values.toJsonString());
		values.remove(0);
		assertEquals("{\"result\":\"0\"}", values.toJsonString());
		// After the removal only index 0 exists, and reading index 1 gives an empty key rather
		// than throwing.
		assertEquals("", values.getKey(1));
	}
}
