package jp.co.velralio.advop.ecoinfo.wrapper.client;

import java.io.UnsupportedEncodingException;

/**
 * A raw answer of the REST service: its status and body bytes.
 */
public class RestResponse {

	private final int statusCode;
	private final byte[] content;

	public RestResponse(int statusCode, byte[] content) {
		this.statusCode = statusCode;
		this.content = content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Decodes the whole body at once. An unknown charset name throws UnsupportedEncodingException.
	 */
	public String makeContentString(String charset) throws UnsupportedEncodingException {
		return new String(content, charset);
	}
}
