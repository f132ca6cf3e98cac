/*
 * Carries the figures of one payment: a payment number and trip id as Strings, plus eight double
 * amounts that include a separately stored realPayAmount. Nothing here derives one amount from the
 * others; each value is whatever its setter last received, or 0.0 by default.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

/**
 * Every field is a String or a primitive, so default serialization writes all of them. No
 * serialVersionUID is declared, so the runtime computes one from the class shape, and adding or
 * removing a field makes earlier serialized instances fail to read back.
 */
public class EndPaymentInfo implements Serializable{
    private String  paymentNo;
    private String  tripId;
    /**
     * Amounts are binary doubles, so sums drift: 0.1 + 0.2 gives 0.30000000000000004, and
     * displayed totals need rounding.
     */
    private double  totalAmount;
    private double  couponDeduction;
    private double  kilometreAmount;
    private double  occupancyAmount;
    private double  overtimeDistanceAmount;
    private double  timeLengthAmount;
    private double  overtimeLengthAmount;

    /**
     * realPayAmount is set on its own; no method checks it against totalAmount or couponDeduction.
     */
    private double  realPayAmount;

    public double getRealPayAmount() {
        return realPayAmount;
    }

    public void setRealPayAmount(double realPayAmount) {
        this.realPayAmount = realPayAmount;
    }

    public double getOvertimeDistanceAmount() {
        return overtimeDistanceAmount;
    }

    public void setOvertimeDistanceAmount(double overtimeDistanceAmount) {
        this.overtimeDistanceAmount = overtimeDistanceAmount;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public double getCouponDeduction() {
        return couponDeduction;
    }

    public void setCouponDeduction(double couponDeduction) {
        this.couponDeduction = couponDeduction;
    }

    public double getOccupancyAmount() {
        return occupancyAmount;
    }

    public void setOccupancyAmount(double occupancyAmount) {
        this.occupancyAmount = occupancyAmount;
    }

    public double getTimeLengthAmount() {
        return timeLengthAmount;
    }

    public void setTimeLengthAmount(double timeLengthAmount) {
        this.timeLengthAmount = timeLengthAmount;
    }

    public double getKilometreAmount() {
        return kilometreAmount;
    }

    public void setKilometreAmount(double kilometreAmount) {
        this.kilometreAmount = kilometreAmount;
    }

    public double getOvertimeLengthAmount() {
        return overtimeLengthAmount;
    }

    public void setOvertimeLengthAmount(double overtimeLengthAmount) {
        this.overtimeLengthAmount = overtimeLengthAmount;
    }
}
