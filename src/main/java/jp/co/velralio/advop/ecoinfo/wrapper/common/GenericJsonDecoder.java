/*
 * Turns a JSON string into a Map or List with the decoder from JsonUtils. A decode failure prints
 * the stack trace and returns an empty collection instead of throwing.
 */
package jp.co.velralio.advop.ecoinfo.wrapper.common;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ecoinfo.wrapper.json.DecodedException;
import jp.co.velralio.advop.ecoinfo.wrapper.json.Decoder;
import jp.co.velralio.advop.ecoinfo.wrapper.json.JsonUtils;

public class GenericJsonDecoder {

	private static <T> T decode(String json, Class<T> clazz) throws DecodedException {
		Decoder decoder = JsonUtils.getDecoder();
		return decoder.decode(json, clazz);
	}

	public static <K, V> Map<K, V> decodeToMap(String json) {
		Map<K, V> map;
		try {
			// Decodes with the raw Map class, so K and V are unchecked; wrong element types only
			// show up as ClassCastException when values are used.
			map = decode(json, Map.class);
		} catch (DecodedException e) {
			e.printStackTrace();
			// Immutable, so callers cannot tell bad JSON from an empty object, and writes to it
			// throw UnsupportedOperationException.
			map = Collections.emptyMap();
		}
		return map;
	}

	public static <T> List<T> decodeToList(String json) {
		List<T> list;
		try {
			list = decode(json, List.class);
		} catch (DecodedException e) {
			e.printStackTrace();
			list = Collections.emptyList();
		}
		return list;
	}

	private GenericJsonDecoder() {
	}
}
