package jp.co.velralio.advop.ecoinfo.wrapper.common;

import jp.co.velralio.advop.ecoinfo.wrapper.client.RestResponse;

/**
 * A successful answer with its decoded body.
 */
public class Response<T> {

	private final RestResponse response;
	private final T body;

	public Response(RestResponse response, T body) {
		this.response = response;
		this.body = body;
	}

	public RestResponse getResponse() {
		return response;
	}

	public T getBody() {
		return body;
	}
}
