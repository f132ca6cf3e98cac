/*
 * Wraps a list of YouhuiquanItem under data. The same list reference is stored and returned, and
 * it is null until set.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class YouhuiquanInfo {
    private List<YouhuiquanItem> data;

    public List<YouhuiquanItem> getData() {
        return data;
    }

    public void setData(List<YouhuiquanItem> data) {
        this.data = data;
    }
}
