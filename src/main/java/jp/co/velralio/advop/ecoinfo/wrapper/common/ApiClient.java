package jp.co.velralio.advop.ecoinfo.wrapper.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.co.velralio.advop.ecoinfo.wrapper.client.BasicRestContext;
import jp.co.velralio.advop.ecoinfo.wrapper.client.RestContext;
import jp.co.velralio.advop.ecoinfo.wrapper.client.RestResponse;

/**
 * Base of the REST clients: sends a request to the device's REST service named by the context.
 */
public class ApiClient {

	private final RestContext context;

	public ApiClient() {
		this(new BasicRestContext());
	}

	public ApiClient(RestContext context) {
		this.context = context;
	}

	/**
	 * Opens a connection for method and path on the context's scheme, host and port, with the
	 * request's headers and the context's timeouts. Nothing is sent before execute.
	 */
	protected HttpURLConnection build(String method, String path, Request request) throws IOException {
		// An unknown scheme throws MalformedURLException here, before anything is opened.
		URL url = new URL(context.getScheme(), context.getHost(), context.getPort(), path);
		// openConnection does not connect. The connection is made when execute first asks for the
		// status.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(context.getConnectionTimeout());
		connection.setReadTimeout(context.getSoTimeout());
		// A null request or a null header map sends only the connection's default headers.
		if (request != null && request.getHeader() != null) {
			for (Map.Entry<String, String> entry : request.getHeader().entrySet()) {
				// setRequestProperty replaces any earlier value of the same name.
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return connection;
	}

	/**
	 * Sends the request and reads the whole answer, error answers included.
	 */
	protected RestResponse execute(HttpURLConnection connection) throws IOException {
		try {
			// This call sends the request and waits for the status line. A timeout or refused
			// connection throws IOException here, and the finally below still disconnects.
			int status = connection.getResponseCode();
			// getInputStream throws for status 400 and above, so error answers are read from the
			// error stream. The error stream may be null when there is no body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
			// An absent body gives an empty array, never null.
			return new RestResponse(status, out.toByteArray());
		} finally {
			connection.disconnect();
		}
	}
}
