/*
 * Serializable holder for a list of PageTripItem entries.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageTripInfo implements Serializable{
    private List<PageTripItem> data;

    public List<PageTripItem> getData() {
        // Null data yields a new empty list on each call, so items added to it are not stored.
        return data == null ? new ArrayList<PageTripItem>() : data;
    }

    public void setData(List<PageTripItem> data) {
        this.data = data;
    }
}
