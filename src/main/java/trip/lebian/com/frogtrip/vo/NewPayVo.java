/*
 * Pairs a NewPayInfo payment with a NewTripInfo trip. Either one may be null when it has not been
 * set, so each needs its own check.
 */
package trip.lebian.com.frogtrip.vo;

public class NewPayVo {
    private NewPayInfo payment;
    private NewTripInfo trip;

    public NewPayInfo getPayment() {
        return payment;
    }

    public void setPayment(NewPayInfo payment) {
        this.payment = payment;
    }

    public NewTripInfo getTrip() {
        return trip;
    }

    public void setTrip(NewTripInfo trip) {
        this.trip = trip;
    }
}
