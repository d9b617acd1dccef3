/*
 * Response body for an eco message, read from a map. It stores the type string and always builds
 * both a numeric-ID part and a free-text part, whatever the type says. Callers read ecoMessageType
 * and then use EcoMessageId or EcoMessageText as needed.
 */
package jp.co.velralio.advop.ecoinfo.resource;

import java.util.Map;

import jp.co.velralio.advop.ecoinfo.wrapper.common.Element;
import jp.co.velralio.advop.ecoinfo.wrapper.common.ResponseBody;

public class EcoMessage extends Element implements ResponseBody {
    private static final String TAG = EcoMessage.class.getSimpleName();

    /**
     * Expected values of ecoMessageType; this class stores the type without checking it against
     * them.
     */
    public static final String MESSAGE_TYPE_ID = "message_id";
    public static final String MESSAGE_TYPE_FREE_TEXT = "free_text_message";

    private static final String KEY_ECO_MESSAGE_TYPE = "ecoMessageType";
    private static final String KEY_ECO_MESSAGE_ID = "ecoMessageId";
    private static final String KEY_ECO_MESSAGE_TEXT = "ecoMessageText";

    String ecoMessageType = null;
    EcoMessageId ecoMessageId = null;
    EcoMessageText ecoMessageText = null;

    public EcoMessage(Map<String, Object> values) {
        super(values);
        ecoMessageType = getStringValue(KEY_ECO_MESSAGE_TYPE);
        // Both nested objects are built from their own sub-maps even when the type selects only
        // one of them.
        ecoMessageId = new EcoMessageId(getObjectValue(KEY_ECO_MESSAGE_ID));
        ecoMessageText = new EcoMessageText(getObjectValue(KEY_ECO_MESSAGE_TEXT));
    }

    public String getEcoMessageType() { return ecoMessageType; }
    public EcoMessageId getEcoMessageId() { return ecoMessageId; }
    public EcoMessageText getEcoMessageText() { return ecoMessageText; }

    public void setEcoMessageType(String type) { ecoMessageType = type; }
    public void setEcoMessageId(EcoMessageId id) { ecoMessageId = id; }
    public void setEcoMessageText(EcoMessageText text) { ecoMessageText = text; }

    @Override
    public String toString() {
        // This TAG has no "W_Eco:" prefix, so the output begins "EcoMessage{".
        String str = TAG + "{";
        str += "ecoMessageType:" + ecoMessageType;
        if(ecoMessageId != null) {
            str += ", ecoMessageId:" + ecoMessageId.toString();     
        } else {
            str += ", ecoMessageId:" + ecoMessageId;
        }
        if(ecoMessageText != null) {
            str += ", ecoMessageText:" + ecoMessageText.toString();
        } else {
            str += ", ecoMessageText:" + ecoMessageText;
        }
        
        str += "}";
        
        return str;
    }
}
