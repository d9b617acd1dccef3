/*
 * Fetches the eco message over GET from one fixed path. It decodes the body as a JSON map, records
 * the HTTP status and returns an EcoMessage built from the map on 200. Any other status throws an
 * exception built from the response and the map.
 */
package jp.co.velralio.advop.ecoinfo.wrapper;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.advop.ecoinfo.resource.EcoMessage;
import jp.co.velralio.advop.ecoinfo.wrapper.client.RestContext;
import jp.co.velralio.advop.ecoinfo.wrapper.client.RestResponse;
import jp.co.velralio.advop.ecoinfo.wrapper.common.ApiClient;
import jp.co.velralio.advop.ecoinfo.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.advop.ecoinfo.wrapper.common.InvalidResponseException;
import jp.co.velralio.advop.ecoinfo.wrapper.common.Request;
import jp.co.velralio.advop.ecoinfo.wrapper.common.Response;
import jp.co.velralio.advop.ecoinfo.wrapper.common.Utils;

public class Property extends ApiClient {

	private static final String REST_PATH_ECO_MESSAGE = "/rws/property/ecoMessage";

	/**
	 * Holds the last call's status. It stays 0 until a response is read and is not updated when
	 * execute or reading the body throws.
	 */
	private int statusCode = 0;

	public int getStatusCode() {
		return statusCode;
	}

	public Property() {
	}

	public Property(RestContext context) {
		super(context);
	}

	public Response<EcoMessage> getEcoMessage(Request request) throws IOException, InvalidResponseException {
		RestResponse response = execute(build("GET", REST_PATH_ECO_MESSAGE, request));

		// Parsed before the status check so error details can reach the exception. Text that
		// cannot be decoded gives an empty map.
		Map<String, Object> map = GenericJsonDecoder.decodeToMap(response.makeContentString("UTF-8"));

		statusCode = response.getStatusCode();

		// Every status other than 200 throws, including other 2xx codes.
		switch (statusCode) {
		case 200:
			return new Response<EcoMessage>(response, new EcoMessage(map));
		default:
			throw Utils.createInvalidResponseException(response, map);
		}
	}
}
