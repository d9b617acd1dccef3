package jp.co.velralio.advop.ecoinfo.wrapper.common;

import java.util.LinkedHashMap;

/**
 * HTTP header names and values, sent in the order they were put.
 */
public class RequestHeader extends LinkedHashMap<String, String> {

	/**
	 * Putting a name again replaces its value but keeps its first position, as LinkedHashMap does.
	 */
	private static final long serialVersionUID = 1L;
}
