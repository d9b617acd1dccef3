/*
 * Holds the one Decoder the program shares, reached through getDecoder.
 */
package jp.co.velralio.advop.ecoinfo.wrapper.json;

public class JsonUtils {

	private static final Decoder DECODER = new Decoder();

	public static Decoder getDecoder() {
		return DECODER;
	}

	private JsonUtils() {
	}
}
