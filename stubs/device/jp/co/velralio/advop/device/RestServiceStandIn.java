/*
 * Stand-in for the device's REST service (not the real service): a small server on loopback,
 * http and https, that serves the eco counts, the administrator's message and the machine
 * settings for the CATS stand-in from the JSON files in stubs/device/data (read at each request).
 * It points the app (ecoinfo.rest.port.*) and the CATS stand-in (cats.url) at itself.
 */
package jp.co.velralio.advop.device;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RestServiceStandIn {

	private static final String COUNTER = "/rws/counter/ecoCounter/";
	private static final String MESSAGE = "/rws/property/ecoMessage";
	private static final String SYSCONFIG = "/cats/sysconfig";

	private static HttpServer http;
	private static HttpsServer https;
	private static final AtomicInteger busy = new AtomicInteger();
	private static final AtomicInteger requests = new AtomicInteger();

	private RestServiceStandIn() {
	}

	/** The folder of the data files: system property device.data, else stubs/device/data. */
	public static Path dataDir() {
		return Paths.get(System.getProperty("device.data", "stubs/device/data"));
	}

	/** Reads one data file as a JSON object. */
	public static JsonObject data(String name) throws IOException {
		return new Gson().fromJson(Files.readString(dataDir().resolve(name)), JsonObject.class);
	}

	/** Starts both servers once and sets the system properties that lead the app to them. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", RestServiceStandIn::handle);
			server.start();
		}
		System.setProperty("ecoinfo.rest.port.http", String.valueOf(http.getAddress().getPort()));
		System.setProperty("ecoinfo.rest.port.https", String.valueOf(https.getAddress().getPort()));
		System.setProperty("cats.url", "http://localhost:" + http.getAddress().getPort());
	}

	/** The next count requests answer 503 (system busy). */
	public static void answerBusy(int count) {
		busy.set(count);
	}

	/** How many requests have been answered so far. */
	public static int requestCount() {
		return requests.get();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("device.keystore", "stubs/device/keystore.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		String path = exchange.getRequestURI().getPath();
		try {
			if (busy.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
				send(exchange, 503, error("E503", "System busy"));
			} else if (path.equals(MESSAGE)) {
				send(exchange, 200, data("message.json").toString());
			} else if (path.equals(SYSCONFIG)) {
				send(exchange, 200, data("machine.json").toString());
			} else if (path.startsWith(COUNTER)) {
				JsonObject counts = data("counts.json");
				String user = path.substring(COUNTER.length());
				JsonElement found = user.isEmpty() ? counts.get("machine") : counts.getAsJsonObject("users").get(user);
				if (found != null) {
					send(exchange, 200, found.toString());
				} else {
					send(exchange, 404, error("E404", "Not found: " + path));
				}
			} else {
				send(exchange, 404, error("E404", "Not found: " + path));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, error("E500", String.valueOf(e)));
		}
	}

	private static String error(String id, String message) {
		JsonObject item = new JsonObject();
		item.addProperty("messageId", id);
		item.addProperty("message", message);
		JsonObject body = new JsonObject();
		JsonArray errors = new JsonArray();
		errors.add(item);
		body.add("errors", errors);
		return body.toString();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
