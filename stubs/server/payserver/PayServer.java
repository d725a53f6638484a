/*
 * Stand-in for the pay server, which can't be had here: it answers the channel set-up
 * (PayConfig.RONGHE_WAP), the Alipay order query and the WeChat prepay, on the JDK's
 * com.sun.net.httpserver alone, on a loopback port. The addresses that it hands out are built
 * from the request's Host header. Runs by itself: java stubs/server/payserver/PayServer.java [port]
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayServer {

	/** url3, url5, url7 (scan switch), url9 (mch id), url10 (key) and url11 (app id) of the set-up; a test may change them */
	public final Map<String, String> settings = new ConcurrentHashMap<>();
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final HttpServer server;

	public PayServer(int port) throws IOException {
		settings.put("url3", "1");
		settings.put("url5", "0");
		settings.put("url7", "1");
		settings.put("url9", "10001");
		settings.put("url10", "standinkey");
		settings.put("url11", "wxstandin");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/channel/url/getallurlbyname", this::setUp);
		server.createContext("/zfb/query/", this::query);
		server.createContext("/wx/prepay", this::prepay);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Marks an order paid: the Alipay order query answers success for it from then on. */
	public void markPaid(String orderId) {
		paid.add(orderId);
	}

	private void setUp(HttpExchange exchange) throws IOException {
		if (!"ronghewap".equals(form(exchange.getRequestURI().getRawQuery()).get("name"))) {
			send(exchange, 404, "");
			return;
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		Map<String, String> urls = new TreeMap<>(settings);
		urls.put("url1", base + "/zfb/order?");
		urls.put("url2", base + "/zfb/query/");
		urls.put("url4", base + "/notify");
		urls.put("url6", base + "/sm/order?");
		urls.put("url8", base + "/wx/prepay");
		send(exchange, 200, json(urls, ",<br>"));
	}

	private void query(HttpExchange exchange) throws IOException {
		String order = exchange.getRequestURI().getRawPath().substring("/zfb/query/".length());
		send(exchange, 200, "{\"message\":\"" + (paid.contains(order) ? "success" : "unpaid") + "\"}");
	}

	/** An order with out_trade_no and a total_fee above 0 gets a new token id and status 1, others status 0. */
	private void prepay(HttpExchange exchange) throws IOException {
		Map<String, String> order = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		boolean ok = order.containsKey("out_trade_no") && String.valueOf(order.get("total_fee")).matches("[1-9][0-9]*");
		Map<String, String> answer = new TreeMap<>();
		answer.put("status", ok ? "1" : "0");
		if (ok) {
			answer.put("tokenid", UUID.randomUUID().toString().replace("-", ""));
		}
		StringBuilder signed = new StringBuilder();
		answer.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
		answer.put("sign", md5(signed.append("key=").append(settings.get("url10")).toString()));
		send(exchange, 200, json(answer, ","));
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String json(Map<String, String> fields, String separator) {
		StringBuilder json = new StringBuilder();
		fields.forEach((k, v) -> json.append(json.length() == 0 ? "{" : separator).append('"').append(k).append("\":\"").append(v).append('"'));
		return json.append('}').toString();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		PayServer server = new PayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Pay server stand-in on port " + server.port());
	}
}
