/*
 * Wraps a list of MsgPageItem messages in data; the list is null until set.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class MsgPageInfo {
    private List<MsgPageItem> data;

    public List<MsgPageItem> getData() {
        return data;
    }

    public void setData(List<MsgPageItem> data) {
        this.data = data;
    }
}
