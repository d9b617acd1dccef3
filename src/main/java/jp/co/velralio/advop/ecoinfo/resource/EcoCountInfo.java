/*
 * Holds one set of page counts, rates and a counting period, read from a map by the Element
 * helpers. The constructor's isNow flag chooses between plain keys and the same keys with the
 * "Latest" suffix, so one class covers both the current data and the history data. After that, the
 * setters change the fields directly and the map is not read again.
 */
package jp.co.velralio.advop.ecoinfo.resource;

import java.util.Map;

import jp.co.velralio.advop.ecoinfo.wrapper.common.Element;

public class EcoCountInfo extends Element{
    private static final String KEY_TOTAL_PAGE = "totalPage";
    private static final String KEY_COLOR_PAGE = "colorPage";
    private static final String KEY_DUPLEX_SHEET = "duplexSheet";
    private static final String KEY_COMBINE_PAGE = "combinePage";
    private static final String KEY_COLOR_RATE = "colorRate";
    private static final String KEY_DUPLEX_RATE = "duplexRate";
    private static final String KEY_COMBINE_RATE = "combineRate";
    private static final String KEY_PAPER_REDUCE_RATE = "paperReduceRate";
    private static final String KEY_COUNT_START = "countStart";
    private static final String KEY_COUNT_END = "countEnd";
    /**
     * Appended to each base key for history data: "totalPage" + "Latest" gives "totalPageLatest".
     */
    private static final String KEY_HIST = "Latest";
    
    /**
     * These -1 and null initial values are always replaced in the constructor by whatever
     * getNumberValue or getStringValue returns.
     */
    int totalPage = -1;
    int colorPage = -1;
    int duplexSheet = -1;
    int combinePage = -1;
    int colorRate = -1;
    int duplexRate = -1;
    int combineRate = -1;
    int paperReduceRate = -1;
    String countStart = null;
    String countEnd = null;
    
    /**
     * Records which key set the fields were read from; the shown code only reads it during
     * construction.
     */
    boolean isNow = true;

    public EcoCountInfo(Map<String, Object> values, boolean isNow) {
        super(values);
        this.isNow = isNow;
        
        // Both branches fill the same ten fields; they differ only in the key names. A new field
        // must therefore be added to both branches.
        if(isNow) {
            totalPage = getNumberValue(KEY_TOTAL_PAGE);
            colorPage = getNumberValue(KEY_COLOR_PAGE);
            duplexSheet = getNumberValue(KEY_DUPLEX_SHEET);
            combinePage = getNumberValue(KEY_COMBINE_PAGE);
            colorRate = getNumberValue(KEY_COLOR_RATE);
            duplexRate = getNumberValue(KEY_DUPLEX_RATE);
            combineRate = getNumberValue(KEY_COMBINE_RATE);
            paperReduceRate = getNumberValue(KEY_PAPER_REDUCE_RATE);
            countStart = getStringValue(KEY_COUNT_START);
            countEnd = getStringValue(KEY_COUNT_END);
        } else {
            // Example: for colorRate this looks up "colorRateLatest".
            totalPage = getNumberValue(KEY_TOTAL_PAGE + KEY_HIST);
            colorPage = getNumberValue(KEY_COLOR_PAGE + KEY_HIST);
            duplexSheet = getNumberValue(KEY_DUPLEX_SHEET + KEY_HIST);
            combinePage = getNumberValue(KEY_COMBINE_PAGE + KEY_HIST);
            colorRate = getNumberValue(KEY_COLOR_RATE + KEY_HIST);
            duplexRate = getNumberValue(KEY_DUPLEX_RATE + KEY_HIST);
            combineRate = getNumberValue(KEY_COMBINE_RATE + KEY_HIST);
            paperReduceRate = getNumberValue(KEY_PAPER_REDUCE_RATE + KEY_HIST);
            countStart = getStringValue(KEY_COUNT_START + KEY_HIST);
            countEnd = getStringValue(KEY_COUNT_END + KEY_HIST);
        }
    }

    public int getTotalPage() { return totalPage; };
    public int getColorPage() { return colorPage; }
    public int getDuplexSheet() { return duplexSheet; };
    public int getCombinePage() { return combinePage; }
    public int getColorRate() { return colorRate; }
    public int getDuplexRate() { return duplexRate; }
    public int getCombineRate() { return combineRate; }
    public int getPaperReduceRate() { return paperReduceRate; }
    public String getCountStart() { return countStart; }
    public String getCountEnd() { return countEnd; }

    /**
     * The setters only change the in-memory field and do not touch the map given to the
     * constructor.
     */
    public void setTotalPage(int num) { totalPage = num; };
    public void setColorPage(int num) { colorPage = num; }
    public void setDuplexSheet(int num) { duplexSheet = num; };
    public void setCombinePage(int num) { combinePage = num; }
    public void setColorRate(int num) { colorRate = num; }
    public void setDuplexRate(int num) { duplexRate = num; }
    public void setCombineRate(int num) { combineRate = num; }
    public void setPaperReduceRate(int num) { paperReduceRate = num; }
    public void setCountStart(String date) { countStart = date; }
    public void setCountEnd(String date) { countEnd = date; }
    
    @Override
    public String toString() {
        // Class.toString yields "class " followed by the fully qualified name, so the output
        // starts "class jp.co.velralio.advop.ecoinfo.resource.EcoCountInfo{".
        String str = EcoCountInfo.class.toString() + "{";
        str += "totalPage:" + totalPage;
        str += ", colorPage:" + colorPage;
        str += ", duplexSheet:" + duplexSheet;
        str += ", combinePage:" + combinePage;
        str += ", colorRate:" + colorRate;
        str += ", duplexRate:" + duplexRate;
        str += ", combineRate:" + combineRate;
        str += ", paperReduceRate:" + paperReduceRate;
        str += ", countStart:" + countStart;
        str += ", countEnd:" + countEnd;
        str += "}";
        return str;
    }
}
