package com.selrorix.fingerfootball;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLog;

/** What the tests share: what the game heard, waiting on threads, and a recording HTTP server. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The messages that the engine's stand-in logged, as "object.method(message)". */
	public static List<String> gameHeard() {
		List<String> heard = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			heard.add(item.msg);
		}
		return heard;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void waitForGame(final String message) throws Exception {
		waitFor(() -> gameHeard().contains(message));
	}

	/** Sets a field that only the tests may set, such as a stand-in's answer. */
	public static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	public static Object getField(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/** A port on this machine where nothing listens. */
	public static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** A local HTTP server that keeps each request's path and body and answers 200. */
	public static class RecordingServer {
		public final List<String> requests = new ArrayList<String>();
		private final HttpServer server;

		public RecordingServer() throws Exception {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				synchronized (requests) {
					requests.add(exchange.getRequestURI().getPath() + " " + body);
				}
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			});
			server.start();
		}

		public int getPort() {
			return server.getAddress().getPort();
		}

		public List<String> received() {
			synchronized (requests) {
				return new ArrayList<String>(requests);
			}
		}

		public void stop() {
			server.stop(0);
		}
	}
}
