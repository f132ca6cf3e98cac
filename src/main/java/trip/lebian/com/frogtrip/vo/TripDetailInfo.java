/*
 * Holds the trip part of a detail response as plain mutable fields. Every method is a getter or
 * setter over one field, with no checks or derived values. Compared with ReserveTripItem it adds
 * profit, overtime, parking subsidy and real-pay amounts, drops the car model, image and
 * before/after Strings, and stores updateTime as a long. It does not implement Serializable, so
 * unlike ReserveTripItem it cannot go through Java serialization as it stands.
 */
package trip.lebian.com.frogtrip.vo;

public class TripDetailInfo {

    /**
     * carownerProfit, realPayAmount and the other amounts are independent floats; nothing here
     * computes realPayAmount from totalAmount or carownerProfit, so callers must keep them
     * consistent.
     */
    private String carOwner;
    private float carownerProfit;
    /**
     * createTime, startTime and updateTime are all longs, so a span such as startTime - createTime
     * is a plain subtraction in whatever unit the values were set in; nothing here requires them
     * to be in order.
     */
    private long createTime;
    private double fromLat;
    private double fromLgt;
    private String fromLoc;
    private String id;
    /**
     * isGiveBack and tripStatus are ints here but Strings in UnFinishInfo, so moving a value
     * between the two classes needs Integer.parseInt or String.valueOf.
     */
    private int isGiveBack;
    /**
     * kilometre is a float here but an int in UnFinishInfo; copying across with a cast truncates,
     * so (int) 12.7f gives 12.
     */
    private float kilometre;
    private float kilometreAmount;
    /**
     * Fractions are held inexactly in float: 0.1f is stored as about 0.100000001, so sums of many
     * amounts drift and should be rounded before display.
     */
    private float kilometreExpenses;
    private float occupancyAmount;
    private float occupancyExpenses;
    /**
     * These durations are ints here but longs in UnFinishInfo; casting a long above 2147483647
     * wraps, so (int) 2147483648L gives -2147483648.
     */
    private int occupancyStartMinute;
    private int occupancyTime;
    private float overtimeLengthAmount;
    /**
     * parkingSubsidy is a float here and in TripDetailPayInfo, but a String in UnFinishInfo.
     */
    private float parkingSubsidy;
    private String plateNumber;
    /**
     * realPayAmount is a float here but a double in TripDetailPayInfo; storing that double through
     * this setter needs a (float) cast, which can lose precision.
     */
    private float realPayAmount;
    private long startTime;
    private float timeExpenses;
    private int timeLength;
    private float timeLengthAmount;
    private double toLat;
    private double toLgt;
    private String toLoc;
    private float totalAmount;
    private int tripStatus;
    private String unlockCode;
    private long updateTime;
    private String userId;

    /**
     * Each getter returns the field as stored and each setter overwrites it with no validation;
     * unset numbers read as 0 and unset Strings as null.
     */
    public float getRealPayAmount() {
        return realPayAmount;
    }

    public void setRealPayAmount(float realPayAmount) {
        this.realPayAmount = realPayAmount;
    }

    public float getCarownerProfit() {
        return carownerProfit;
    }

    public void setCarownerProfit(float carownerProfit) {
        this.carownerProfit = carownerProfit;
    }

    public float getOvertimeLengthAmount() {
        return overtimeLengthAmount;
    }

    public void setOvertimeLengthAmount(float overtimeLengthAmount) {
        this.overtimeLengthAmount = overtimeLengthAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCarOwner() {
        return carOwner;
    }

    public void setCarOwner(String carOwner) {
        this.carOwner = carOwner;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public String getFromLoc() {
        return fromLoc;
    }

    public void setFromLoc(String fromLoc) {
        this.fromLoc = fromLoc;
    }

    public double getToLat() {
        return toLat;
    }

    public void setToLat(double toLat) {
        this.toLat = toLat;
    }

    public double getToLgt() {
        return toLgt;
    }

    public void setToLgt(double toLgt) {
        this.toLgt = toLgt;
    }

    public String getToLoc() {
        return toLoc;
    }

    public void setToLoc(String toLoc) {
        this.toLoc = toLoc;
    }

    public int getIsGiveBack() {
        return isGiveBack;
    }

    public void setIsGiveBack(int isGiveBack) {
        this.isGiveBack = isGiveBack;
    }

    public float getKilometre() {
        return kilometre;
    }

    public void setKilometre(float kilometre) {
        this.kilometre = kilometre;
    }

    public float getKilometreAmount() {
        return kilometreAmount;
    }

    public void setKilometreAmount(float kilometreAmount) {
        this.kilometreAmount = kilometreAmount;
    }

    public float getKilometreExpenses() {
        return kilometreExpenses;
    }

    public void setKilometreExpenses(float kilometreExpenses) {
        this.kilometreExpenses = kilometreExpenses;
    }

    public float getOccupancyAmount() {
        return occupancyAmount;
    }

    public void setOccupancyAmount(float occupancyAmount) {
        this.occupancyAmount = occupancyAmount;
    }

    public float getOccupancyExpenses() {
        return occupancyExpenses;
    }

    public void setOccupancyExpenses(float occupancyExpenses) {
        this.occupancyExpenses = occupancyExpenses;
    }

    public int getOccupancyStartMinute() {
        return occupancyStartMinute;
    }

    public void setOccupancyStartMinute(int occupancyStartMinute) {
        this.occupancyStartMinute = occupancyStartMinute;
    }

    public int getOccupancyTime() {
        return occupancyTime;
    }

    public void setOccupancyTime(int occupancyTime) {
        this.occupancyTime = occupancyTime;
    }

    public float getParkingSubsidy() {
        return parkingSubsidy;
    }

    public void setParkingSubsidy(float parkingSubsidy) {
        this.parkingSubsidy = parkingSubsidy;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public float getTimeExpenses() {
        return timeExpenses;
    }

    public void setTimeExpenses(float timeExpenses) {
        this.timeExpenses = timeExpenses;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public float getTimeLengthAmount() {
        return timeLengthAmount;
    }

    public void setTimeLengthAmount(float timeLengthAmount) {
        this.timeLengthAmount = timeLengthAmount;
    }

    /**
     * Returns only what was last set; it is not the sum of kilometreAmount, occupancyAmount,
     * timeLengthAmount and overtimeLengthAmount.
     */
    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(int tripStatus) {
        this.tripStatus = tripStatus;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public void setUnlockCode(String unlockCode) {
        this.unlockCode = unlockCode;
    }

    /**
     * Returns 0 when setUpdateTime was never called, which cannot be told apart from a real zero.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
