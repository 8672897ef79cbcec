/*
 * Stands in for the promotion server, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the SDK's requests from a plain text catalog.
 *
 * Start it with `java stubs/PromoServer.java [port] [catalog]` (8080 and stubs/apps.txt by default).
 * The catalog has one app a line: packname, giftcount and giftdes separated by tabs.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PromoServer {

	private static final Pattern JSON_PAIR = Pattern
			.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static final Pattern JSON_ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

	/**
	 * Every request that named an id, in order: the id, then its data's values.
	 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String[]> apps = new ArrayList<String[]>();
	private final HttpServer server;

	public PromoServer(int port, Path catalog) throws IOException {
		for (String line : Files.readAllLines(catalog, StandardCharsets.UTF_8)) {
			if (!line.isBlank()) {
				apps.add(line.split("\t", 3));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		String id = query.getOrDefault("id", "");
		Map<String, String> data = object(query.getOrDefault("data", ""));
		String body = null;
		String[] shown = find(query.get("topackname"));
		if (path.equals("/page") && shown != null) {
			boolean heng = "heng".equals(query.get("direction"));
			body = "<html><body style=\"margin:0\"><div style=\"width:" + (heng ? 800 : 480) + "px;height:"
					+ (heng ? 480 : 800) + "px\"><h1>" + html(shown[0]) + "</h1><p>" + html(shown[2])
					+ "</p></div></body></html>";
		} else if (path.equals("/") && id.equals("100") && data.containsKey("packname")) {
			StringBuilder list = new StringBuilder();
			for (String[] app : apps) {
				if (!app[0].equals(data.get("packname"))) {
					list.append(list.length() == 0 ? "" : ",").append("{\"packname\":").append(json(app[0]))
							.append(",\"giftcount\":").append(Integer.parseInt(app[1].trim()))
							.append(",\"giftdes\":").append(json(app[2])).append('}');
				}
			}
			body = "{\"data\":[" + list + "]}";
		} else if (path.equals("/") && id.matches("10[123]") && data.containsKey("topackname")) {
			body = "{}";
		}
		if (body != null && !path.equals("/page")) {
			String request = id + " " + String.join(" ", data.values());
			requests.add(request);
			System.out.println(request);
		}
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (path.equals("/page") ? "text/html" : "application/json")
				+ "; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String[] find(String packName) {
		for (String[] app : apps) {
			if (app[0].equals(packName)) {
				return app;
			}
		}
		return null;
	}

	private static Map<String, String> query(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String part : text == null ? new String[0] : text.split("&")) {
			String[] pair = part.split("=", 2);
			map.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
					pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	/**
	 * The string members of a flat JSON object, in their order.
	 */
	private static Map<String, String> object(String json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Matcher pair = JSON_PAIR.matcher(json);
		while (pair.find()) {
			map.put(unescape(pair.group(1)), unescape(pair.group(2)));
		}
		return map;
	}

	private static String unescape(String text) {
		Matcher escape = JSON_ESCAPE.matcher(text);
		StringBuilder out = new StringBuilder();
		while (escape.find()) {
			String e = escape.group(1);
			String c = e.length() == 5 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16))
					: e.equals("n") ? "\n" : e.equals("t") ? "\t" : e.equals("r") ? "\r" : e;
			escape.appendReplacement(out, Matcher.quoteReplacement(c));
		}
		return escape.appendTail(out).toString();
	}

	private static String json(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c
					: c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path catalog = Path.of(args.length > 1 ? args[1] : "stubs/apps.txt");
		new PromoServer(port, catalog);
		System.out.println("Promotion server stand-in on http://localhost:" + port + "/ with " + catalog);
	}
}
