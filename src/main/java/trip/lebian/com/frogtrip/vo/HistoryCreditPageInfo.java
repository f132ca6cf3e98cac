/*
 * Wraps the list of HistoryCreditDataItem entries in data; it is null until set.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class HistoryCreditPageInfo {
    private List<HistoryCreditDataItem> data;

    public List<HistoryCreditDataItem> getData() {
        return data;
    }

    public void setData(List<HistoryCreditDataItem> data) {
        this.data = data;
    }
}
