/*
 * Wraps the list of long-term rental cars; the list is null until set.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class CarAllVo {
    private List<CarAllInfo> cars;

    public List<CarAllInfo> getCars() {
        return cars;
    }

    public void setCars(List<CarAllInfo> cars) {
        this.cars = cars;
    }
}
