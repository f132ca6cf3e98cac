/*
 * Holds the payment figures for one trip as plain fields, each with one getter and one setter and
 * no logic. The amounts mix int, float, double and String types, so any arithmetic over them must
 * convert each value first.
 */
package trip.lebian.com.frogtrip.vo;

public class TripDetailPayInfo {

    /**
     * couponDeduction and realPayAmount are doubles while totalAmount is a float; nothing here
     * subtracts the deduction, so realPayAmount holds only what a caller set.
     */
    private double couponDeduction;
    private String couponId;
    private long createTime;
    /**
     * insuranceAmount is an int, so a fractional amount must be cast before the setter: (int) 12.5
     * stores 12.
     */
    private int insuranceAmount;
    /**
     * isComplete and valid are plain ints; any value is accepted, and what each value means is
     * decided outside this class.
     */
    private int isComplete;
    /**
     * kilometreAmount, occupancyAmount and timeLengthAmount are Strings and are null when unset;
     * Double.parseDouble throws NullPointerException on null and NumberFormatException on
     * non-numeric text, so parsing must handle both cases.
     */
    private String kilometreAmount;
    private String occupancyAmount;
    private double overtimeDistanceAmount;
    private double overtimeLengthAmount;
    private float parkingSubsidy;
    private String paymentNo;
    private double realPayAmount;
    private String timeLengthAmount;
    private float totalAmount;
    /**
     * tripId is a plain String; a TripDetailVo holds this record beside a TripDetailInfo without
     * tying tripId to that trip's id.
     */
    private String tripId;
    private int valid;

    public float getParkingSubsidy() {
        return parkingSubsidy;
    }

    public void setParkingSubsidy(float parkingSubsidy) {
        this.parkingSubsidy = parkingSubsidy;
    }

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

    public int getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(int insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public double getOvertimeLengthAmount() {
        return overtimeLengthAmount;
    }

    public void setOvertimeLengthAmount(double overtimeLengthAmount) {
        this.overtimeLengthAmount = overtimeLengthAmount;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getOccupancyAmount() {
        return occupancyAmount;
    }

    public void setOccupancyAmount(String occupancyAmount) {
        this.occupancyAmount = occupancyAmount;
    }

    public String getTimeLengthAmount() {
        return timeLengthAmount;
    }

    public void setTimeLengthAmount(String timeLengthAmount) {
        this.timeLengthAmount = timeLengthAmount;
    }

    public String getKilometreAmount() {
        return kilometreAmount;
    }

    public void setKilometreAmount(String kilometreAmount) {
        this.kilometreAmount = kilometreAmount;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public double getCouponDeduction() {
        return couponDeduction;
    }

    public void setCouponDeduction(double couponDeduction) {
        this.couponDeduction = couponDeduction;
    }

    /**
     * totalAmount is a float while realPayAmount is a double; comparing them widens the float, so
     * 0.1f against 0.1 reads as unequal.
     */
    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
