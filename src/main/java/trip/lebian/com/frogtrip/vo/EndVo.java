/*
 * Pairs one EndPaymentInfo with one EndTripInfo; each reference stays null until its setter runs,
 * so readers must check both before use.
 */
package trip.lebian.com.frogtrip.vo;

public class EndVo {
    private EndPaymentInfo payment;
    private EndTripInfo    trip;

    public EndPaymentInfo getPayment() {
        return payment;
    }

    public void setPayment(EndPaymentInfo payment) {
        this.payment = payment;
    }

    public EndTripInfo getTrip() {
        return trip;
    }

    public void setTrip(EndTripInfo trip) {
        this.trip = trip;
    }
}
