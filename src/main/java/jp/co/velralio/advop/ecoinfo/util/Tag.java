package jp.co.velralio.advop.ecoinfo.util;

/**
 * ログ出力時Tag
 */
public class Tag {

	/** ログ出力名 */
	public static final String PREFIX = "W_Eco:";
}
