package jp.co.velralio.advop.ecoinfo.wrapper.common;

import java.util.Map;

import jp.co.velralio.advop.ecoinfo.wrapper.client.RestResponse;

public class Utils {

	/**
	 * The exception for an answer that is not the expected one; the decoded body becomes its
	 * error body when it holds "errors".
	 */
	public static InvalidResponseException createInvalidResponseException(RestResponse response, Map<String, Object> map) {
		ErrorResponseBody body = null;
		// Only the key's presence counts. An "errors" value that is not a list still gives a body,
		// with an empty error list.
		if (map != null && map.containsKey("errors")) {
			body = new ErrorResponseBody(map);
		}
		return new InvalidResponseException(response, body);
	}

	private Utils() {
	}
}
