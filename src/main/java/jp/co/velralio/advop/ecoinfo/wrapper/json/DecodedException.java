package jp.co.velralio.advop.ecoinfo.wrapper.json;

/**
 * A text that could not be decoded as JSON of the asked type.
 */
public class DecodedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is the parser's own exception, kept for its message.
	 */
	public DecodedException(Throwable cause) {
		super(cause);
	}
}
