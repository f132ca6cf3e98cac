/*
 * A plain holder for the logged-in user's session and profile values. Each field has a getter and
 * a setter that store and return the string as given, with no parsing or checks, and unset fields
 * read null. Values that are numbers elsewhere, such as isCarowner and carownerStatus (ints in
 * UserTwoInfo) or startTime (a long in StartTripInfo), must be converted when moved in or out, and
 * parsing a null one fails.
 */
package trip.lebian.com.frogtrip.vo;

/**
 * The logged-in user as kept in SharedPreferences; every value is stored as a string.
 */
public class UserVo {
    /**
     * token, refreshToken and expiration are three separate strings with nothing tying them
     * together, so code that replaces one must set the others itself.
     */
    private String token;
    private String refreshToken;
    private String expiration;
    private String userId;
    private String name;
    private String sex;
    private String phone;
    private String iconPath;
    /**
     * isRenzheng is a string, so any test on it is a string comparison, and an unset value is null
     * rather than false.
     */
    private String isRenzheng;
    /**
     * img1 to img4 are four separate fields, not a list, so code that fills or clears them must
     * call each setter.
     */
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    /**
     * tripStatus and tripId are stored independently, and nothing here keeps them consistent when
     * one changes.
     */
    private String tripStatus;
    private String tripId;
    private String carownerStatus;
    private String isCarowner;
    private String isRentaluser;
    /**
     * paymentNo, totalAmount and couponDeduction are all strings. Any arithmetic on the amounts
     * needs them parsed first, and a null or empty value makes that parse fail.
     */
    private String paymentNo;
    private String totalAmount;
    private String couponDeduction;
    private String alipayUser;
    /**
     * startTime is text here, while StartTripInfo holds it as a long, so it must be turned into a
     * string, for example with String.valueOf, when copied in.
     */
    private String startTime;
    private String carImg;
    /**
     * vipTime, like startTime, is a string whose format this class does not enforce.
     */
    private String vipTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIsRenzheng() {
        return isRenzheng;
    }

    public void setIsRenzheng(String isRenzheng) {
        this.isRenzheng = isRenzheng;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public String getImg4() {
        return img4;
    }

    public void setImg4(String img4) {
        this.img4 = img4;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getCarownerStatus() {
        return carownerStatus;
    }

    public void setCarownerStatus(String carownerStatus) {
        this.carownerStatus = carownerStatus;
    }

    public String getIsCarowner() {
        return isCarowner;
    }

    public void setIsCarowner(String isCarowner) {
        this.isCarowner = isCarowner;
    }

    public String getIsRentaluser() {
        return isRentaluser;
    }

    public void setIsRentaluser(String isRentaluser) {
        this.isRentaluser = isRentaluser;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCouponDeduction() {
        return couponDeduction;
    }

    public void setCouponDeduction(String couponDeduction) {
        this.couponDeduction = couponDeduction;
    }

    public String getAlipayUser() {
        return alipayUser;
    }

    public void setAlipayUser(String alipayUser) {
        this.alipayUser = alipayUser;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCarImg() {
        return carImg;
    }

    public void setCarImg(String carImg) {
        this.carImg = carImg;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }
}
