/*
 * Combines a List of HistoryCreditCodeItem, held under the name code, with one
 * HistoryCreditPageInfo; both start null and are replaced wholesale by their setters.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class HistoryCreditVo {
    private List<HistoryCreditCodeItem> code;
    private HistoryCreditPageInfo page;

    public List<HistoryCreditCodeItem> getCode() {
        return code;
    }

    public void setCode(List<HistoryCreditCodeItem> code) {
        this.code = code;
    }

    public HistoryCreditPageInfo getPage() {
        return page;
    }

    public void setPage(HistoryCreditPageInfo page) {
        this.page = page;
    }
}
