/*
 * Wraps a list of XingChengItem under data. The same list reference is stored and returned, and it
 * is null until set.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class XingChegInfo {
    private List<XingChengItem> data;

    public List<XingChengItem> getData() {
        return data;
    }

    public void setData(List<XingChengItem> data) {
        this.data = data;
    }
}
