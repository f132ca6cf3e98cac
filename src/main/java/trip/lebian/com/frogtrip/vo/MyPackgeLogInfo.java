/*
 * Wraps one List of MyPackgeLogDataItem named data, which is null until setData is called.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class MyPackgeLogInfo {
    private List<MyPackgeLogDataItem> data;

    public List<MyPackgeLogDataItem> getData() {
        return data;
    }

    public void setData(List<MyPackgeLogDataItem> data) {
        this.data = data;
    }
}
