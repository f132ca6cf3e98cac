/*
 * Flat record of one trip: rider and car identifiers, start and end times and positions, distance,
 * a fee breakdown and status codes. Each field is reached only through its own getter and setter,
 * which store and return the value unchanged. The class does no arithmetic and checks no rule
 * between fields. Numeric fields left unset read as zero and string fields as null.
 */
package trip.lebian.com.frogtrip.vo;

public class XingChengItem {
    private String id; //行程id
    private String userId; //用户id
    private String nickname; //用户昵称
    private String headImg; //用户头像
    private String carId; //车辆id
    private String carModel; //车辆型号
    private String carImg; //车辆图片
    private String plateNumber;//车牌号
    private String carOwner;//车主id
    private String phone; //用户电话
    /**
     * Kept as a raw long with no conversion here, so the unit is whatever the caller stores;
     * endTime follows the same rule.
     */
    private long startTime; //行程开始时间  时间戳
    private long endTime; //行程结束时间 时间戳
    /**
     * Not derived from startTime and endTime in this class; it is set on its own, so nothing keeps
     * it equal to their difference.
     */
    private long timeLength; //行程时长
    /**
     * Coordinates default to 0.0 when unset, and 0.0 is also a valid coordinate, so a zero here
     * looks the same as a value that was never set.
     */
    private double fromLat;//行程开始点纬度
    private double fromLgt;//行程开始点经度
    private double toLat; //结束点维度
    private double toLgt; //结束点经度
    /**
     * Kept apart from the numeric latitude and longitude pair; setting one does not update the
     * other.
     */
    private String fromLoc; //行程开始时坐标
    private String toLoc; //行程结束时坐标
    private float kilometre; //里程
    /**
     * Money is held in float, which keeps about seven significant digits; a value such as 12345.67
     * is near that limit, and sums of several of these fields can round.
     */
    private float realPayAmount; //实际支付总金额
    private float totalAmount; //总金额
    /**
     * Each Expenses field pairs with an Amount field for kilometres, time and occupancy. Both are
     * set separately, and neither is added into totalAmount or realPayAmount here.
     */
    private float kilometreExpenses; //里程费
    private float kilometreAmount; //支付里程费
    private float timeExpenses; //时长费
    private float timeLengthAmount; //实际支付时长费
    private float occupancyExpenses; //占有费
    private float occupancyAmount; //实际支付占有费
    private long createTime; //创建时间 时间戳
    private long updateTime; //更新时间
    private float couponDeduction; //优惠券抵扣金额
    private float parkingSubsidy; //停车补贴
    /**
     * Plain int minutes, unlike the long time fields; no occupancy charge is computed from this
     * value or from occupancyStartMinute in this class.
     */
    private int occupancyTime; //占有费时长
    private int occupancyStartMinute; //开始计算占有费的分钟数
    private float carownerProfit; //车主获利
    /**
     * An unset value reads as 0, the first case listed in the comment beside it.
     */
    private int isGiveBack; //是否是在1公里外还车 0: 私桩还车 1：公里规定区域内，公桩停车还车
    /**
     * With no initializer, a freshly built item reads as 0, which the comment beside it lists as
     * the in-progress state, until setTripStatus is called.
     */
    private int tripStatus; //0: 行程中 1：已取消 2：已完成 3：待支付
    /**
     * A String, so a code with leading zeros such as "0123" keeps them, where a numeric type would
     * not.
     */
    private String unlockCode; //还车的时候，还车密码
    /**
     * Like the other status ints, it reads as 0 until its setter is called.
     */
    private int centralLckingStatus;//0 1 中控状态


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

    public int getCentralLckingStatus() {
        return centralLckingStatus;
    }

    public void setCentralLckingStatus(int centralLckingStatus) {
        this.centralLckingStatus = centralLckingStatus;
    }

    public String getCarImg() {
        return carImg;
    }

    public void setCarImg(String carImg) {
        this.carImg = carImg;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns the realname field even though the field is declared further down; field order
     * within a Java class does not affect access, so it reads as null until set.
     */
    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    private String realname;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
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

    public float getCouponDeduction() {
        return couponDeduction;
    }

    public void setCouponDeduction(float couponDeduction) {
        this.couponDeduction = couponDeduction;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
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
     * Returns the stored total as given; it is not recomputed from the fee fields or the coupon
     * deduction.
     */
    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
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

    public float getTimeExpenses() {
        return timeExpenses;
    }

    public void setTimeExpenses(float timeExpenses) {
        this.timeExpenses = timeExpenses;
    }

    public float getTimeLengthAmount() {
        return timeLengthAmount;
    }

    public void setTimeLengthAmount(float timeLengthAmount) {
        this.timeLengthAmount = timeLengthAmount;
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

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

   

}
