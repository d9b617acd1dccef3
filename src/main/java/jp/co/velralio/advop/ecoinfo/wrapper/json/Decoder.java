/*
 * Turns JSON text into an instance of the asked class with one Gson instance per Decoder, wrapping
 * Gson's parse failures in the checked DecodedException.
 */
package jp.co.velralio.advop.ecoinfo.wrapper.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Decodes JSON text with Gson.
 */
public class Decoder {

	private final Gson gson = new Gson();

	public <T> T decode(String json, Class<T> clazz) throws DecodedException {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			throw new DecodedException(e);
		}
	}
}
