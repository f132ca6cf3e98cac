/*
 * Bundles a trip's detail, its payment and a list of TripDtailListInfo entries into one object,
 * with getters and setters that pass the references through without copying.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class TripDetailVo {

    private TripDetailInfo trip;
    private TripDetailPayInfo payment;
    /**
     * The list is stored and returned by reference, so later changes through the caller's list
     * show up here; it is null until set.
     */
    private List<TripDtailListInfo> tripTrack;

    public TripDetailInfo getTrip() {
        return trip;
    }

    public void setTrip(TripDetailInfo trip) {
        this.trip = trip;
    }

    public List<TripDtailListInfo> getTripTrack() {
        return tripTrack;
    }

    public void setTripTrack(List<TripDtailListInfo> tripTrack) {
        this.tripTrack = tripTrack;
    }

    public TripDetailPayInfo getPayment() {
        return payment;
    }

    public void setPayment(TripDetailPayInfo payment) {
        this.payment = payment;
    }
}
