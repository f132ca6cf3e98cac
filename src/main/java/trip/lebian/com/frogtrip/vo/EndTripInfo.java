/*
 * Carries the details of one trip: String ids, long times and a long duration, double start
 * coordinates, float kilometre and amount fields, an int status and an int insuranceAmount that
 * starts at 0. Values are stored exactly as passed to the setters, with no validation and no
 * cross-checks between fields.
 */
package trip.lebian.com.frogtrip.vo;

public class EndTripInfo {
    private String carId;
    /**
     * couponDeduction is a double here, while occupancyAmount and the parking fields are float, so
     * mixing them widens the floats: 0.1f read as a double is 0.10000000149011612.
     */
    private double  couponDeduction;
    private long    createTime;
    private long    endTime;
    /**
     * fromLat and fromLgt have no range check, so any double, NaN included, is accepted.
     */
    private double  fromLat;
    private double  fromLgt;
    private String  id;
    /**
     * A float keeps about seven significant digits, so a value with more digits is rounded when
     * the setter stores it.
     */
    private float   kilometre;
    private float   occupancyAmount;
    private float   parkingSubsidy;
    private float   parkingSubsidyPerhours;
    private long    timeLength;
    /**
     * tripStatus is a bare int with no range check; any int is accepted, and it reads 0 before it
     * is set.
     */
    private int     tripStatus;

    private int insuranceAmount = 0;//是否有有盗抢保险

    public int getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(int insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public float getOccupancyAmount() {
        return occupancyAmount;
    }

    public void setOccupancyAmount(float occupancyAmount) {
        this.occupancyAmount = occupancyAmount;
    }

    public float getParkingSubsidyPerhours() {
        return parkingSubsidyPerhours;
    }

    public void setParkingSubsidyPerhours(float parkingSubsidyPerhours) {
        this.parkingSubsidyPerhours = parkingSubsidyPerhours;
    }

    public float getParkingSubsidy() {
        return parkingSubsidy;
    }

    public void setParkingSubsidy(float parkingSubsidy) {
        this.parkingSubsidy = parkingSubsidy;
    }

    public float getKilometre() {
        return kilometre;
    }

    public void setKilometre(float kilometre) {
        this.kilometre = kilometre;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public double getCouponDeduction() {
        return couponDeduction;
    }

    public void setCouponDeduction(double couponDeduction) {
        this.couponDeduction = couponDeduction;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getFromLat() {
        return fromLat;
    }

    public void setFromLat(double fromLat) {
        this.fromLat = fromLat;
    }

    public double getFromLgt() {
        return fromLgt;
    }

    public void setFromLgt(double fromLgt) {
        this.fromLgt = fromLgt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(int tripStatus) {
        this.tripStatus = tripStatus;
    }
}
