/*
 * Holds a trip record as plain fields, each with one getter and one setter and no computation. Its
 * field types differ from TripDetailInfo and ReserveTripItem: amounts are doubles, durations are
 * longs, kilometre is an int, and isGiveBack, tripStatus and parkingSubsidy are Strings. It also
 * carries carId, which neither of those classes has.
 */
package trip.lebian.com.frogtrip.vo;

public class UnFinishInfo {

    private String carId;
    private String carOwner;
    private long createTime;
    private double fromLat;
    private double fromLgt;
    private String fromLoc;
    private String id;
    /**
     * isGiveBack and tripStatus are Strings, so tests against a code must use equals rather than
     * == and must handle null when the field is unset.
     */
    private String isGiveBack;
    /**
     * kilometre is an int, so a distance such as 12.7 must be rounded or truncated before
     * setKilometre; Math.round(12.7) returns 13 as a long and still needs a cast.
     */
    private int kilometre;
    /**
     * These doubles carry about 15 to 16 significant digits against about seven for the floats in
     * TripDetailInfo, so copying from this class into that one can lose precision.
     */
    private double kilometreAmount;
    private double kilometreExpenses;
    private double occupancyAmount;
    private double occupancyExpenses;
    private long occupancyStartMinute;
    private long occupancyTime;
    /**
     * overtimeLength has no matching field in TripDetailInfo, which keeps only
     * overtimeLengthAmount.
     */
    private long overtimeLength;
    private double overtimeLengthAmount;
    /**
     * parkingSubsidy is a String here but a float in TripDetailInfo; copying it across needs
     * Float.parseFloat, which throws NumberFormatException on non-numeric text.
     */
    private String parkingSubsidy;
    private String plateNumber;
    /**
     * startTime and createTime are longs; no rule here requires startTime to be later than
     * createTime.
     */
    private long startTime;
    private double timeExpenses;
    private long timeLength;
    private double timeLengthAmount;
    private double toLat;
    private double toLgt;
    private String toLoc;
    private double totalAmount;
    private String tripStatus;
    private String unlockCode;
    private String userId;
    private String carModel;
    private String carImg;

    /**
     * The accessors are declared in a different order from the fields, which has no effect on
     * behaviour; each returns or overwrites exactly one field.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public void setUnlockCode(String unlockCode) {
        this.unlockCode = unlockCode;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarImg() {
        return carImg;
    }

    public void setCarImg(String carImg) {
        this.carImg = carImg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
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

    /**
     * Returns the String as stored, or null when it was never set, so callers must check for null
     * before calling methods on it.
     */
    public String getIsGiveBack() {
        return isGiveBack;
    }

    public void setIsGiveBack(String isGiveBack) {
        this.isGiveBack = isGiveBack;
    }

    public int getKilometre() {
        return kilometre;
    }

    public void setKilometre(int kilometre) {
        this.kilometre = kilometre;
    }

    public double getKilometreAmount() {
        return kilometreAmount;
    }

    public void setKilometreAmount(double kilometreAmount) {
        this.kilometreAmount = kilometreAmount;
    }

    public double getKilometreExpenses() {
        return kilometreExpenses;
    }

    public void setKilometreExpenses(double kilometreExpenses) {
        this.kilometreExpenses = kilometreExpenses;
    }

    public double getOccupancyAmount() {
        return occupancyAmount;
    }

    public void setOccupancyAmount(double occupancyAmount) {
        this.occupancyAmount = occupancyAmount;
    }

    public double getOccupancyExpenses() {
        return occupancyExpenses;
    }

    public void setOccupancyExpenses(double occupancyExpenses) {
        this.occupancyExpenses = occupancyExpenses;
    }

    public long getOccupancyStartMinute() {
        return occupancyStartMinute;
    }

    public void setOccupancyStartMinute(long occupancyStartMinute) {
        this.occupancyStartMinute = occupancyStartMinute;
    }

    public long getOccupancyTime() {
        return occupancyTime;
    }

    public void setOccupancyTime(long occupancyTime) {
        this.occupancyTime = occupancyTime;
    }

    public String getParkingSubsidy() {
        return parkingSubsidy;
    }

    public void setParkingSubsidy(String parkingSubsidy) {
        this.parkingSubsidy = parkingSubsidy;
    }

    public double getTimeExpenses() {
        return timeExpenses;
    }

    public void setTimeExpenses(double timeExpenses) {
        this.timeExpenses = timeExpenses;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public double getTimeLengthAmount() {
        return timeLengthAmount;
    }

    public void setTimeLengthAmount(double timeLengthAmount) {
        this.timeLengthAmount = timeLengthAmount;
    }

    /**
     * Not derived from the other amounts; it returns whatever setTotalAmount last stored, or 0.0
     * if it was never called.
     */
    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getOvertimeLengthAmount() {
        return overtimeLengthAmount;
    }

    public void setOvertimeLengthAmount(double overtimeLengthAmount) {
        this.overtimeLengthAmount = overtimeLengthAmount;
    }

    /**
     * overtimeLength and overtimeLengthAmount are set separately; nothing recomputes the amount
     * when the length changes.
     */
    public long getOvertimeLength() {
        return overtimeLength;
    }

    public void setOvertimeLength(long overtimeLength) {
        this.overtimeLength = overtimeLength;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }
}
