/*
 * Response body that holds two sets of eco counters read from one map. The current figures come
 * from the nested "ecoCount" entry and the history figures from "ecoHist". Each set is parsed by
 * EcoCountInfo, which uses different key names depending on the flag passed in.
 */
package jp.co.velralio.advop.ecoinfo.resource;

import java.util.Map;

import jp.co.velralio.advop.ecoinfo.wrapper.common.Element;
import jp.co.velralio.advop.ecoinfo.wrapper.common.ResponseBody;

public class EcoCount extends Element implements ResponseBody{
    private static final String TAG = "WEco:" + EcoCount.class.getSimpleName();

    private static final String KEY_ECO_COUNT = "ecoCount";
    private static final String KEY_ECO_HIST = "ecoHist";
    
    EcoCountInfo ecoCount = null;
    EcoCountInfo ecoHist = null;
    
    public EcoCount(Map<String, Object> values) {
        super(values);
        // true makes EcoCountInfo read plain keys such as "totalPage"; false (for ecoHist) makes
        // it read keys ending in "Latest".
        ecoCount = new EcoCountInfo(getObjectValue(KEY_ECO_COUNT), true);
        ecoHist = new EcoCountInfo(getObjectValue(KEY_ECO_HIST), false);
    }

    public EcoCountInfo getEcoCount() { return ecoCount; };
    public EcoCountInfo getEcoHist() { return ecoHist; }

    public void setEcoCount(EcoCountInfo info) { ecoCount = info; };
    public void setEcoHist(EcoCountInfo info) { ecoHist = info; }
    
    @Override
    public String toString() {
        String str = TAG + "{ ";
        str += "ecoCount:";
        if(ecoCount != null) {
            str += ecoCount.toString();
        } else {
            str += ecoCount;
        }
        str += " ,ecoHist:";
        if(ecoHist != null) {
            str += ecoHist.toString();
        } else {
            str += ecoHist;
        }
        str += "}";
        return str; 
    }
}
