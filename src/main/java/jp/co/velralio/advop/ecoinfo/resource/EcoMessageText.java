/*
 * Holds up to three lines of free text, read from keys "text1" to "text3". getText and setText
 * address a line by EcoMessageId's LINE_1 to LINE_3 constants, so text line n matches ID line n.
 */
package jp.co.velralio.advop.ecoinfo.resource;

import android.util.Log;

import java.util.Map;

import jp.co.velralio.advop.ecoinfo.wrapper.common.Element;

public class EcoMessageText extends Element {
    private static final String TAG = "W_Eco:" + EcoMessageText.class.getSimpleName();
    
    private static final String KEY_TEXT1 = "text1";
    private static final String KEY_TEXT2 = "text2";
    private static final String KEY_TEXT3 = "text3";
    
    String text1 = null;
    String text2 = null;
    String text3 = null;

    public EcoMessageText(Map<String, Object> values) {
        super(values);
        text1 = getStringValue(KEY_TEXT1);
        text2 = getStringValue(KEY_TEXT2);
        text3 = getStringValue(KEY_TEXT3);
    }

    /**
     * Returns null both for an invalid line number (with a warning) and for a line whose stored
     * text is null.
     */
    public String getText(int line) { 
        String result = null;
        
        switch(line) {
        case EcoMessageId.LINE_1:
            result = text1;
            break;
        case EcoMessageId.LINE_2:
            result = text2;
            break;
        case EcoMessageId.LINE_3:
            result = text3;
            break;

        default:
            Log.w(TAG, "getText failed. invalid line:"+line);
            
        }
        
        return result;
    }

    /**
     * Returns false and leaves every line unchanged when line is not 1, 2 or 3. Passing null text
     * is accepted and clears that line.
     */
    public boolean setText(int line, String text) { 
        boolean result = true;

        switch(line) {
        case EcoMessageId.LINE_1:
            text1 = text;
            break;
        case EcoMessageId.LINE_2:
            text2 = text;
            break;
        case EcoMessageId.LINE_3:
            text3 = text;
            break;

        default:
            Log.w(TAG, "setText failed. invalid line:"+line);
            result = false;
            
        }
        
        return result;
    }
    
    @Override
    public String toString() {
        String str = TAG + "{";
        str += "text1:" + text1 + ",";
        str += "text2:" + text2 + ", ";
        str += "text3:" + text3;
        
        str += "}";
        
        return str;
    }
}
