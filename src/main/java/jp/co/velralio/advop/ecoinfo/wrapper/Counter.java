/*
 * Fetches the eco count over GET, optionally for one user id. It decodes the response body as a
 * JSON map and records the HTTP status. It then returns the map wrapped as an EcoCount on 200, or
 * throws an exception built from the response and map for any other status.
 */
package jp.co.velralio.advop.ecoinfo.wrapper;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.advop.ecoinfo.resource.EcoCount;
import jp.co.velralio.advop.ecoinfo.wrapper.client.RestContext;
import jp.co.velralio.advop.ecoinfo.wrapper.client.RestResponse;
import jp.co.velralio.advop.ecoinfo.wrapper.common.ApiClient;
import jp.co.velralio.advop.ecoinfo.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.advop.ecoinfo.wrapper.common.InvalidResponseException;
import jp.co.velralio.advop.ecoinfo.wrapper.common.Request;
import jp.co.velralio.advop.ecoinfo.wrapper.common.Response;
import jp.co.velralio.advop.ecoinfo.wrapper.common.Utils;

public class Counter extends ApiClient {

	private static final String REST_PATH_ECO_COUNTER = "/rws/counter/ecoCounter/";

	/**
	 * Holds the status of the last call. It stays 0 until a call gets that far, and it keeps the
	 * previous value if execute or reading the body throws.
	 */
	private int statusCode = 0;

	public int getStatusCode() {
		return statusCode;
	}

	public Counter() {
	}

	public Counter(RestContext context) {
		super(context);
	}

	public Response<EcoCount> getEcoCount(Request request, String userId) throws IOException, InvalidResponseException {
		// The id is appended as-is after the trailing slash. For example, "abc" gives
		// "/rws/counter/ecoCounter/abc", and null requests the bare path ending in "/".
		String reqPath = REST_PATH_ECO_COUNTER;
		if (userId != null) {
			reqPath = reqPath + userId;
		}
		RestResponse response = execute(build("GET", reqPath, request));

		// Decoded before the status check so that an error body can also go into the exception. A
		// body that fails to decode becomes an empty map.
		Map<String, Object> map = GenericJsonDecoder.decodeToMap(response.makeContentString("UTF-8"));

		statusCode = response.getStatusCode();

		// Only 200 counts as success, so any other status, including other 2xx codes, throws.
		switch (statusCode) {
		case 200:
			return new Response<EcoCount>(response, new EcoCount(map));
		default:
			throw Utils.createInvalidResponseException(response, map);
		}
	}
}
