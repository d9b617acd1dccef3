package jp.co.velralio.advop.ecoinfo.wrapper.common;

import java.util.Map;

/**
 * Base of the resource classes: reads typed values out of a decoded JSON object. A null map or a
 * missing key gives null for objects and strings and 0 for numbers, never an exception.
 */
public class Element {

	/**
	 * May be null; every getter goes through getValue, which checks for it.
	 */
	protected final Map<String, Object> values;

	public Element(Map<String, Object> values) {
		this.values = values;
	}

	protected Object getValue(String key) {
		return values == null ? null : values.get(key);
	}

	/**
	 * The nested object under the key, or null when it is missing or not an object.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getObjectValue(String key) {
		Object value = getValue(key);
		// Any Map passes this check; its keys are not checked to be strings.
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	/**
	 * The number under the key as an int, or 0 when it is missing or not a number.
	 */
	public int getNumberValue(String key) {
		Object value = getValue(key);
		// intValue drops any fraction: 45.9 gives 45, and -0.5 gives 0.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/**
	 * The string under the key, or null when it is missing or not a string.
	 */
	public String getStringValue(String key) {
		Object value = getValue(key);
		return value instanceof String ? (String) value : null;
	}
}
