/*
 * Same code and codeName pair as HistoryCreditCodeItem; code is an int defaulting to 0 and
 * codeName a string defaulting to null.
 */
package trip.lebian.com.frogtrip.vo;

public class MyPocketTypeItem {
    private int code;
    private String codeName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }
}
