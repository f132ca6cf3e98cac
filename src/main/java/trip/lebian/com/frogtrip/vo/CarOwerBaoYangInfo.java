/*
 * Wraps a list of CarOwerBaoYangItem entries in data; the list is null until set.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class CarOwerBaoYangInfo {
    private List<CarOwerBaoYangItem> data;

    public List<CarOwerBaoYangItem> getData() {
        return data;
    }

    public void setData(List<CarOwerBaoYangItem> data) {
        this.data = data;
    }
}
