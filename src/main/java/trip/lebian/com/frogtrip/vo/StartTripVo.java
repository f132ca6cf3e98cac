/*
 * Wraps a single StartTripInfo reference with a getter and setter; unlike ReserveVo it is not
 * Serializable.
 */
package trip.lebian.com.frogtrip.vo;

public class StartTripVo {

    private StartTripInfo trip;

    public StartTripInfo getTrip() {
        return trip;
    }

    public void setTrip(StartTripInfo trip) {
        this.trip = trip;
    }
}
