// Stand-in for the game's servers (not here): the Facebook account exchange, the signed Google
// Play payment check, the device activation report and the error log, over HTTPS on 127.0.0.1
// port 443 with the JVM's javax.net.ssl.keyStore. It prints each request and keeps the form fields
// that each path received.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class GameServer {

	public static final String EXCHANGE = "/facebook/login";
	public static final String PAYMENT = "/googlepay/finish";
	public static final String ACTIVATION = "/client/active";
	public static final String ERROR_LOG = "/index.php/api/user/error_log";

	private final String appKey;
	private final HttpsServer server;
	private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();

	/** appKey: the Appkey of AppInfo.properties, which signs the payment check. */
	public GameServer(String appKey) throws Exception {
		this.appKey = appKey;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The form fields of each request that reached the path, oldest first. */
	public synchronized List<Map<String, String>> received(String path) {
		return new ArrayList<Map<String, String>>(received.getOrDefault(path, new ArrayList<Map<String, String>>()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " " + body);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				form.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
			}
		}
		synchronized (this) {
			received.computeIfAbsent(path, p -> new ArrayList<Map<String, String>>()).add(form);
		}
		boolean ok = true;
		String extra = "";
		if (path.equals(EXCHANGE)) {
			ok = filled(form.get("uid")) && filled(form.get("token")) && filled(form.get("app_id"));
			extra = ",\"uid\":\"" + form.get("uid") + "\"";
		} else if (path.equals(PAYMENT)) {
			ok = sign(form).equals(form.get("sign"));
		}
		byte[] reply = ("{\"status\":\"" + (ok ? "10001" : "10002") + "\"" + extra + "}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static boolean filled(String value) {
		return value != null && !value.isEmpty();
	}

	private String sign(Map<String, String> form) {
		String text = "app_id=" + form.get("app_id") + "cp_order_id=" + form.get("cp_order_id")
				+ "nsdata=" + form.get("nsdata") + "product_id=" + form.get("product_id")
				+ "session=" + form.get("session") + appKey;
		try {
			return String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
