/*
 * Maps each numeric code from 1 to 13 to one constant, and each constant gives the Java charset
 * name used to encode or decode text for that code. Callers turn a stored or received code into a
 * constant with convCharCodeToEnum, then ask that constant for its charset name. Codes outside 1
 * to 13 are logged and rejected with an UnsupportedEncodingException.
 */
package jp.co.velralio.advop.ecoinfo.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public enum CharCodeType {

	Shift_JIS(1) {
		@Override
		public String getCharsetName() {
			return "Shift_JIS";
		}
	},
	WinLatin1(2) {
		@Override
		public String getCharsetName() {
			return "windows-1252";
		}
	},
	WinLatin2(3) {
		@Override
		public String getCharsetName() {
			return "windows-1250";
		}
	},
	WinGreek(4) {
		@Override
		public String getCharsetName() {
			return "windows-1253";
		}
	},
	WinCyrillic(5) {
		@Override
		public String getCharsetName() {
			return "windows-1251";
		}
	},
	WinTurkish(6) {
		@Override
		public String getCharsetName() {
			return "windows-1254";
		}
	},
	WinBaltic(7) {
		@Override
		public String getCharsetName() {
			return "windows-1257";
		}
	},
	GB2312(8) {
		@Override
		public String getCharsetName() {
			return "GB2312";
		}
	},
	Big5(9) {
		@Override
		public String getCharsetName() {
			return "Big5";
		}
	},
	WinHebrew(10) {
		@Override
		public String getCharsetName() {
			return "windows-1255";
		}
	},
	WinArabic(11) {
		@Override
		public String getCharsetName() {
			return "windows-1256";
		}
	},
	DosThai(12) {
		@Override
		public String getCharsetName() {
			return "windows-874";
		}
	},
	KS_C_5601_1992(13) {
		@Override
		public String getCharsetName() {
			return "EUC-KR";
		}
	};

	private static final String TAG = Tag.PREFIX + CharCodeType.class.getSimpleName();

	/**
	 * Set once per constant. Each code from 1 to 13 appears exactly once, so a lookup matches at
	 * most one constant.
	 */
	private int char_code;

	private CharCodeType(int char_code) {
		this.char_code = char_code;
	}

	private int getCharCodeType() {
		return char_code;
	}

	/**
	 * Scans values() in declaration order. For example, 13 returns KS_C_5601_1992, whose name is
	 * "EUC-KR", while 0 or 14 reaches the log and throws.
	 */
	public static CharCodeType convCharCodeToEnum(int charCode) throws UnsupportedEncodingException {
		for (CharCodeType c : CharCodeType.values()) {
			if (c.getCharCodeType() == charCode) {
				return c;
			}
		}
		Log.e(TAG, "convCharCodeToEnum. Unsupported charCode[" + charCode + "]");
		throw new UnsupportedEncodingException();
	}

	/**
	 * Every constant overrides this to return a fixed name, and none of the shown overrides
	 * throws. Callers must still handle the checked exception.
	 */
	public abstract String getCharsetName() throws UnsupportedEncodingException;
}
