/*
 * The tests run TextViewHelper.getFontSize under Robolectric's native graphics, so Paint measures
 * real text widths.
 */
package jp.co.velralio.advop.ecoinfo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The widget's font fitting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextViewHelperTest {

	@Test
	public void fontShrinksUntilTheTextFits() {
		String text = "Full colour use";
		// At a width of 1000 the text fits at the maximum, so 20 comes back unchanged.
		assertEquals(20, TextViewHelper.getFontSize(text, 1000, 20));

		// A width of 60 forces shrinking. The result must be the largest size that fits: size
		// fits, and size + 1 does not.
		int size = TextViewHelper.getFontSize(text, 60, 20);
		assertTrue(size > 0 && size < 20);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		assertTrue(paint.measureText(text) <= 60);
		paint.setTextSize(size + 1);
		assertTrue(paint.measureText(text) > 60);

		// A zero width or a zero maximum size both give FONT_SIZE_UNDEFINED.
		assertEquals(TextViewHelper.FONT_SIZE_UNDEFINED, TextViewHelper.getFontSize(text, 0, 20));
		assertEquals(TextViewHelper.FONT_SIZE_UNDEFINED, TextViewHelper.getFontSize(text, 1000, 0));
	}
}
