/*
 * Groups car info, payment and trip into one Serializable holder whose getters and setters pass
 * the references through unchanged.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

// 订车返回信息
public class ReserveVo implements Serializable{

    /**
     * Java serialization of a ReserveVo throws NotSerializableException if a non-null carInfo or
     * payment is of a class that does not implement Serializable.
     */
    private ReserveCarInfo carInfo;
    private EndPaymentInfo payment;
    private ReserveTripItem trip;

    public ReserveCarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(ReserveCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public EndPaymentInfo getPayment() {
        return payment;
    }

    public void setPayment(EndPaymentInfo payment) {
        this.payment = payment;
    }

    public ReserveTripItem getTrip() {
        return trip;
    }

    public void setTrip(ReserveTripItem trip) {
        this.trip = trip;
    }
}
