package jp.co.velralio.advop.ecoinfo.wrapper.common;

import jp.co.velralio.advop.ecoinfo.wrapper.client.RestResponse;

/**
 * A successful answer's decoded body; the raw answer it came from is not kept.
 */
public class Response<T> {

	/**
	 * Whatever the caller decoded, null included. It is held as given, not copied.
	 */
	private final T body;

	public Response(RestResponse response, T body) {
		this.body = body;
	}

	public T getBody() {
		return body;
	}
}
