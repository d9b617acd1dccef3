/*
 * Stand-in for the device's CATS client library (not the real library): it reads the machine's
 * settings from the device stand-in over HTTP, at the base URL in the system property
 * "cats.url" (set by stubs/device's RestServiceStandIn), and throws IOException when it cannot.
 */
package jp.co.velralio.advop.cats;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import jp.co.velralio.advop.cats.resources.Sysconfig;

public class CatsClient {

	public Sysconfig getSysconfig() throws IOException {
		String base = System.getProperty("cats.url");
		if (base == null) {
			throw new IOException("CATS server not reachable");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/cats/sysconfig").openConnection();
		try {
			if (connection.getResponseCode() != 200) {
				throw new IOException("getSysconfig failed. status:" + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				Sysconfig config = new Gson().fromJson(json, Sysconfig.class);
				if (config == null) {
					throw new IOException("getSysconfig failed. empty body");
				}
				return config;
			} catch (JsonParseException e) {
				throw new IOException(e);
			}
		} finally {
			connection.disconnect();
		}
	}
}
