/*
 * Stand-in for the event collector at http://collector.example/appsta.js, which can't be had here.
 * Run with no build: java stubs/Collector.java PORT  (0 takes a free port; the first line tells it).
 * Listens on 127.0.0.1; point the library at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Takes POST /appsta.js with the form field params: a JSON array of events, plain or AES-encrypted
 * as com.dorsania.saas.base.AES2 does. Prints a line for the request, then each event on a line of its
 * own, and answers 200; answers 400 when params is missing or can't be read.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Collector {

	/** The same key and transformation as AES2. */
	private static final String KEY = "dorsania-jhevent";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/appsta.js", Collector::collect);
		server.start();
		System.out.println("collector listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void collect(HttpExchange exchange) throws IOException {
		int code = 200;
		try {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String params = null;
			for (String pair : form.split("&")) {
				if (pair.startsWith("params=")) {
					params = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
				}
			}
			boolean plain = params.trim().startsWith("[");
			List<String> events = events(plain ? params : decrypt(params));
			System.out.println("POST /appsta.js: " + events.size() + " events, " + (plain ? "plain" : "encrypted"));
			for (String event : events) {
				System.out.println(event);
			}
		} catch (Exception e) {
			System.out.println("400: params missing or unreadable (" + e + ")");
			code = 400;
		}
		exchange.sendResponseHeaders(code, -1);
		exchange.close();
	}

	private static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	/** The objects of a JSON array, as text. */
	private static List<String> events(String json) {
		json = json.trim();
		if (!json.startsWith("[") || !json.endsWith("]")) {
			throw new IllegalArgumentException("not a JSON array");
		}
		List<String> events = new ArrayList<>();
		int depth = 0;
		int start = 0;
		boolean inString = false;
		for (int i = 1; i < json.length() - 1; i++) {
			char c = json.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{' && depth++ == 0) {
				start = i;
			} else if (c == '}' && --depth == 0) {
				events.add(json.substring(start, i + 1));
			} else if (depth < 0) {
				break;
			}
		}
		if (depth != 0 || inString) {
			throw new IllegalArgumentException("unbalanced JSON array");
		}
		return events;
	}
}
