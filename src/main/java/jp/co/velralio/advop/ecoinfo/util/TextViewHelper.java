/*
 * Finds the largest whole font size, at or below a given maximum, at which a string measures no
 * wider than a given pixel width. It tries sizes downward one at a time and returns -1 when no
 * positive size fits.
 */
package jp.co.velralio.advop.ecoinfo.util;

import android.graphics.Paint;
import android.util.Log;

public class TextViewHelper {

	private static final String TAG = Tag.PREFIX + TextViewHelper.class.getSimpleName();

	public static final int FONT_SIZE_UNDEFINED = -1;

	/**
	 * TextViewに表示するメッセージが、指定されたTextView領域に、指定したフォントサイズの範囲で、収まるTextサイズを取得する。<br>
	 * @param strMsg Textメッセージ文字列
	 * @param tvWidth Textviewの領域幅
	 * @param fontSizeMax 最大フォントサイズ
	 * @return Textviewに収まるフォントサイズ <br>
	 *         （-1を返す場合は、指定したフォントサイズでは文字サイズを0にしても、Textviewに収まりきらないことを示す。）
	 */
	public static int getFontSize(String strMsg, int tvWidth, int fontSizeMax) {

		int suitableFontSize = FONT_SIZE_UNDEFINED;
		float tmpWidth = 0;
		// Counts down by 1 from the maximum. Size 0 is never tried, and a maximum of 0 or less
		// skips the loop and returns -1.
		int fontSizeTmp = fontSizeMax;

		// Measures with a fresh Paint's default settings plus anti-aliasing, not with the target
		// view's own paint.
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		while (fontSizeTmp > 0) {
			paint.setTextSize(fontSizeTmp);
			// テキストを描写する場合の幅を計算する
			tmpWidth = paint.measureText(strMsg);
			Log.d(TAG, "[" + fontSizeTmp + "], tmpWidth:" + tmpWidth);
			// A width exactly equal to tvWidth counts as fitting. For example, with a maximum of
			// 20, if the text is wider than tvWidth at sizes 20 to 17 but fits at 16, the result
			// is 16.
			if (tmpWidth > tvWidth) {
				// textviewの領域幅にテキストの描写領域が収まらない場合は、フォントサイズを小さくする
				fontSizeTmp --;
			} else {
				// このフォントサイズの場合、必要な描写領域がTextview労域に収まる場合は、このサイズをTextviewのサイズとする
				suitableFontSize = fontSizeTmp;
				break;
			}
		}// end while

		Log.i(TAG, "getFontSize text:" + strMsg
				+ ", width:" + tvWidth
				+ ", defaultSize:" + fontSizeMax
				+ ", result:" + suitableFontSize);
		return suitableFontSize;
	}
}
