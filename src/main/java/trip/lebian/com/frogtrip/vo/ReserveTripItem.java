/*
 * Holds one trip record as plain mutable state. Every method is a getter or setter that reads or
 * writes a single private field, with no checks, conversion or derived values. The class
 * implements Serializable and all of its fields are primitives or Strings, so a whole instance can
 * go through Java serialization, for example as the trip inside ReserveVo. Numeric fields start at
 * zero and String fields at null, so a reader cannot tell an unset number from a real zero.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

// 订车订单实体
public class ReserveTripItem implements Serializable{

    /**
     * id, userId and carOwner are free-form Strings; nothing here checks their format or
     * emptiness, or that they refer to existing records.
     */
    private String id;
    private String userId;
    private String carOwner;
    /**
     * createTime and startTime are longs while endTime and updateTime are Strings, so comparing or
     * subtracting times needs the String ones parsed first, and this class fixes no format for
     * them.
     */
    private long createTime;
    private String endTime;
    /**
     * Coordinates are doubles stored as given; no range check keeps latitude within -90..90 or
     * longitude within -180..180, and an unset pair reads as 0.0, 0.0.
     */
    private double fromLat;
    private double fromLgt;
    private String  fromLoc;
    /**
     * isGiveBack is an int rather than a boolean, so the setter accepts any int; which values mean
     * what is decided outside this class.
     */
    private int isGiveBack;
    /**
     * The money and distance fields are floats, which keep about seven significant decimal digits:
     * 1234567.89 is stored as 1234567.875, so large values lose their second decimal place.
     */
    private float kilometreExpenses;
    private float mileage;
    private float mileageAmount;
    private float occupancyAmount;
    private float occupancyExpenses;
    /**
     * occupancyStartMinute, occupancyTime and timeLength hold whole numbers only; a fractional
     * duration must be rounded or truncated by the caller before the setter takes it.
     */
    private int occupancyStartMinute;
    private int occupancyTime;
    private String  plateNumber;
    private long startTime;
    private float timeExpenses;
    private int timeLength;
    private float timeLengthAmount;
    private double toLat;
    private double  toLgt;
    private String  toLoc;
    private float totalAmount;
    /**
     * tripStatus is a bare int with no enum or check, so the setter accepts any code, including
     * ones the rest of the program may not handle.
     */
    private int tripStatus;
    /**
     * unlockCode is a String, so leading zeros in a code are kept as typed, which an int field
     * would drop.
     */
    private String  unlockCode;
    private String updateTime;
    private String  carModel;
    private String  img;
    /**
     * The four after* and four before* Strings are independent fields; nothing links them in pairs
     * or requires every field of a group to be set.
     */
    private String afterFour;
    private String afterOne;
    private String afterThree;
    private String afterTwo;
    private String  beforeFour;
    private String beforeOne;
    private String beforeThree;
    private String beforeTwo;

    /**
     * All accessors below follow one pattern: the getter returns the field as stored and the
     * setter overwrites it, last call wins, with no validation, copying or notification.
     */
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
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

    public String getAfterFour() {
        return afterFour;
    }

    public void setAfterFour(String afterFour) {
        this.afterFour = afterFour;
    }

    public String getAfterOne() {
        return afterOne;
    }

    public void setAfterOne(String afterOne) {
        this.afterOne = afterOne;
    }

    public String getAfterThree() {
        return afterThree;
    }

    public void setAfterThree(String afterThree) {
        this.afterThree = afterThree;
    }

    public String getAfterTwo() {
        return afterTwo;
    }

    public void setAfterTwo(String afterTwo) {
        this.afterTwo = afterTwo;
    }

    public String getBeforeFour() {
        return beforeFour;
    }

    public void setBeforeFour(String beforeFour) {
        this.beforeFour = beforeFour;
    }

    public String getBeforeOne() {
        return beforeOne;
    }

    public void setBeforeOne(String beforeOne) {
        this.beforeOne = beforeOne;
    }

    public String getBeforeThree() {
        return beforeThree;
    }

    public void setBeforeThree(String beforeThree) {
        this.beforeThree = beforeThree;
    }

    public String getBeforeTwo() {
        return beforeTwo;
    }

    public void setBeforeTwo(String beforeTwo) {
        this.beforeTwo = beforeTwo;
    }

    /**
     * Returns 0 until setCreateTime is called; no flag records whether the value was ever set.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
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

    public String getFromLoc() {
        return fromLoc;
    }

    public void setFromLoc(String fromLoc) {
        this.fromLoc = fromLoc;
    }

    public int getIsGiveBack() {
        return isGiveBack;
    }

    public void setIsGiveBack(int isGiveBack) {
        this.isGiveBack = isGiveBack;
    }

    /**
     * mileage and mileageAmount are set independently; nothing here recomputes mileageAmount from
     * mileage and kilometreExpenses, so a caller that changes one must update the others itself.
     */
    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public float getMileageAmount() {
        return mileageAmount;
    }

    public void setMileageAmount(float mileageAmount) {
        this.mileageAmount = mileageAmount;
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

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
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
     * totalAmount is never derived from the part amounts here, so it can disagree with their sum
     * if callers set them inconsistently.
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
     * updateTime is a String here but a long in TripDetailInfo, so copying between the two classes
     * needs an explicit conversion.
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
