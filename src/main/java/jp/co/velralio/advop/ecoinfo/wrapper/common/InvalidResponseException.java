package jp.co.velralio.advop.ecoinfo.wrapper.common;

import jp.co.velralio.advop.ecoinfo.wrapper.client.RestResponse;

/**
 * Thrown for an answer whose status is not the expected one; carries the answer and its error
 * body, if it had one.
 */
public class InvalidResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final RestResponse response;
	private final ErrorResponseBody body;

	public InvalidResponseException(RestResponse response, ErrorResponseBody body) {
		// The response must not be null; a null one throws NullPointerException here.
		super("Invalid response. status:" + response.getStatusCode());
		this.response = response;
		this.body = body;
	}

	public RestResponse getResponse() {
		return response;
	}

	public int getStatusCode() {
		return response.getStatusCode();
	}

	/**
	 * False when the answer had no "errors" key; getBody then returns null.
	 */
	public boolean hasBody() {
		return body != null;
	}

	public ErrorResponseBody getBody() {
		return body;
	}
}
