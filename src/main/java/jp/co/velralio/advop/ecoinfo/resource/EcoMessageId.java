/*
 * Holds up to three message IDs, one for each display line, read from keys "id1" to "id3". getId
 * and setId select a field by line number LINE_1 to LINE_3; EcoMessageText uses the same constants
 * for its text lines.
 */
package jp.co.velralio.advop.ecoinfo.resource;

import android.util.Log;

import java.util.Map;

import jp.co.velralio.advop.ecoinfo.wrapper.common.Element;

public class EcoMessageId extends Element {
    private static final String TAG = "W_Eco:" + EcoMessageId.class.getSimpleName();
    
    public static final int LINE_1 = 1;
    public static final int LINE_2 = 2;
    public static final int LINE_3 = 3;
    
    private static final String KEY_ID1 = "id1";
    private static final String KEY_ID2 = "id2";
    private static final String KEY_ID3 = "id3";
    
    int id1 = -1;
    int id2 = -1;
    int id3 = -1;

    public EcoMessageId(Map<String, Object> values) {
        super(values);
        
        id1 = getNumberValue(KEY_ID1);
        id2 = getNumberValue(KEY_ID2);
        id3 = getNumberValue(KEY_ID3);
    }

    /**
     * Returns -1 and logs a warning for a line number other than 1, 2 or 3. A -1 can therefore
     * mean either an invalid line or a stored -1, and the two cannot be told apart.
     */
    public int getId(int num) { 
        int result = -1;
        
        switch(num) {
        case LINE_1:
            result = id1;
            break;
        case LINE_2:
            result = id2;
            break;
        case LINE_3:
            result = id3;
            break;

        default:
            Log.w(TAG, "getId failed. invalid num:"+num);
            
        }
        
        return result;
    }

    /**
     * Returns false and changes nothing when num is outside 1 to 3. Example: setId(4, 7) logs a
     * warning and returns false.
     */
    public boolean setId(int num, int id) { 
        boolean result = true;

        switch(num) {
        case LINE_1:
            id1 = id;
            break;
        case LINE_2:
            id2 = id;
            break;
        case LINE_3:
            id3 = id;
            break;

        default:
            Log.w(TAG, "setId failed. invalid num:"+num);
            result = false;
            
        }
        
        return result;
    }
    
    @Override
    public String toString() {
        String str = TAG + "{";
        str += "id1:" + id1;
        str += ", id2:" + id2;
        str += ", id3:" + id3;
        str += "}";
        return str; 
    }
}
