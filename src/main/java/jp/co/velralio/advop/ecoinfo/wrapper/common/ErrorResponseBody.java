/*
 * Decodes an error answer's "errors" list into Errors elements once, in the constructor, so
 * getErrors returns the same list on each call. Entries that are not objects are skipped, and a
 * missing or non-list "errors" leaves the list empty rather than null.
 */
package jp.co.velralio.advop.ecoinfo.wrapper.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Body of an error answer: {"errors":[{"messageId":"...","message":"..."}, ...]}.
 */
public class ErrorResponseBody extends Element implements ResponseBody {

	private static final String KEY_ERRORS = "errors";

	private final ErrorsArray errors = new ErrorsArray();

	@SuppressWarnings("unchecked")
	public ErrorResponseBody(Map<String, Object> values) {
		super(values);
		Object list = getValue(KEY_ERRORS);
		if (list instanceof List) {
			// The cast is unchecked, but each item is tested before use, so a list of mixed types
			// only loses its non-map entries.
			for (Object item : (List<Object>) list) {
				if (item instanceof Map) {
					errors.add(new Errors((Map<String, Object>) item));
				}
			}
		}
	}

	public ErrorsArray getErrors() {
		return errors;
	}

	/**
	 * The errors of one answer, in the order given.
	 */
	public static class ErrorsArray extends ArrayList<Errors> {

		private static final long serialVersionUID = 1L;
	}

	/**
	 * One error: its message id and message.
	 */
	public static class Errors extends Element {

		public Errors(Map<String, Object> values) {
			super(values);
		}

		public String getMessageId() {
			return getStringValue("messageId");
		}

		public String getMessage() {
			return getStringValue("message");
		}
	}
}
