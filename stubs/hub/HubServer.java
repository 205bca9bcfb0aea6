/*
 * Stand-in for the hub server, the ad-reward service behind com.brilavik.olark, which cannot be
 * had here. HTTPS with a key for 127.0.0.1, made by the JDK's keytool when it starts; the app checks
 * certificates, so its caller must trust that key (the tests trust the certificate in keys). It
 * reads the Auth header (id,pw,token,devid,android[,usepoint]) and answers the JSON that
 * OlarkLuncher reads: a token made from the id and the device id, the points of the device id (0 at
 * the start), and their use where they cover it. Only code in the tests grants points.
 * Run: java -cp target/classes hub.HubServer PORT
 */
package hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HubServer {

	final Map<String, Integer> points = new HashMap<String, Integer>();
	KeyStore keys;
	private final HttpsServer server;

	public HubServer(int port) throws Exception {
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(makeSslContext()));
		server.createContext("/hub/", this::answer);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		HubServer hub = new HubServer(Integer.parseInt(args[0]));
		System.out.println("hub stand-in at https://127.0.0.1:" + hub.getPort() + "/hub/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private SSLContext makeSslContext() throws Exception {
		char[] pass = UUID.randomUUID().toString().toCharArray();
		File dir = Files.createTempDirectory("hub").toFile();
		File store = new File(dir, "hub.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "hub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=hub", "-ext", "SAN=ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", new String(pass), "-keypass", new String(pass))
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, pass);
		}
		store.delete();
		dir.delete();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private void answer(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String auth = exchange.getRequestHeaders().getFirst("Auth");
		String[] fields = auth != null ? auth.split(",", -1) : new String[0];
		String page = exchange.getRequestURI().getPath();
		String json = null;
		if (fields.length >= 5) {
			String id = fields[0];
			String devid = fields[3];
			if (page.endsWith("/GameHubToken.php")) {
				String token = UUID.nameUUIDFromBytes((id + "," + devid).getBytes(StandardCharsets.UTF_8)).toString();
				json = "{\"res\":\"1\",\"api\":\"get_token\",\"user_token\":\"" + token + "\"}";
			} else if (page.endsWith("/GameHubPoint.php")) {
				synchronized (points) {
					json = "{\"res\":\"1\",\"api\":\"get_point\",\"error_code\":\"00\",\"user_point\":\""
							+ points.getOrDefault(devid, 0) + "\"}";
				}
			} else if (page.endsWith("/HubUseHistory.php") && fields.length >= 6) {
				json = "{\"res\":\"1\",\"api\":\"use_point\",\"result\":\"" + usePoint(devid, fields[5]) + "\"}";
			}
		}
		if (json == null) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// "00" where the points cover the use and are taken, else "01".
	private String usePoint(String devid, String usepoint) {
		int use;
		try {
			use = Integer.parseInt(usepoint);
		} catch (NumberFormatException e) {
			return "01";
		}
		synchronized (points) {
			int have = points.getOrDefault(devid, 0);
			if (use < 0 || use > have) {
				return "01";
			}
			points.put(devid, have - use);
			return "00";
		}
	}
}
