/*
 * Wraps the list of CarInfo cars; the list is null until set.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class NearCarVo {
    private List<CarInfo> cars;

    public List<CarInfo> getCars() {
        return cars;
    }

    public void setCars(List<CarInfo> cars) {
        this.cars = cars;
    }
}
