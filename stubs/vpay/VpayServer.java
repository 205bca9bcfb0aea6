/*
 * Stand-in for the game's vpay billing server, which cannot be had here. It reads PayNetBalance's
 * XML (imsi, price, type) and answers the XML that PayNetBalance reads. It keeps a balance for each
 * IMSI, 0 at the start, so it answers unpaid: type 3 answers the balance, type 2 takes the price
 * only where the balance covers it, type 1 adds nothing. Only code in the tests gives a balance.
 * Run: java -cp target/classes vpay.VpayServer PORT
 */
package vpay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VpayServer {

	final Map<String, Integer> balances = new HashMap<String, Integer>();
	private final HttpServer server;

	public VpayServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/vpay/pay", this::pay);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		VpayServer vpay = new VpayServer(Integer.parseInt(args[0]));
		System.out.println("vpay stand-in at http://127.0.0.1:" + vpay.getPort() + "/vpay/pay");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void pay(HttpExchange exchange) throws IOException {
		String xml = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		try {
			String imsi = tag(xml, "imsi");
			int price = Integer.parseInt(tag(xml, "price"));
			int type = Integer.parseInt(tag(xml, "type"));
			int subPrice = 0;
			int total;
			synchronized (balances) {
				total = balances.getOrDefault(imsi, 0);
				if (type == 2 && price >= 0 && total >= price) {
					subPrice = price;
					total -= price;
					balances.put(imsi, total);
				}
			}
			answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><nRet>1</nRet>"
					+ "<resultCode>200</resultCode><totalPrice>" + total + "</totalPrice>"
					+ "<addPrice>0</addPrice><subPrice>" + subPrice + "</subPrice></response>";
		} catch (RuntimeException e) {
			answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><nRet>0</nRet>"
					+ "<resultCode>400</resultCode></response>";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String tag(String xml, String name) {
		int start = xml.indexOf("<" + name + ">") + name.length() + 2;
		int end = xml.indexOf("</" + name + ">", start);
		return xml.substring(start, end).trim();
	}
}
