/*
 * A plain bean for a user record: each field has a getter and a setter that store and return the
 * value with no checks or conversion. Text fields read null and the int and long fields read 0
 * until set, so a 0 can't be told apart from a value that was never filled in. Several fields
 * share names with UserVo but differ in type, so copying between the two needs conversion.
 */
package trip.lebian.com.frogtrip.vo;

public class UserTwoInfo {
    private String userId;
    private String username;
    private String nickname;
    private String realname;
    private String phone;
    private String sex;
    private String headImg;
    private String alipayUser;
    /**
     * These are int fields, not booleans, even where the name starts with is; callers compare them
     * against numbers, and an unset one reads 0.
     */
    private int userType;
    private int isRentaluser;
    private int rentaluserStatus;
    private int isCarowner;
    private int carownerStatus;
    /**
     * enoughDeposit and enoughDeviceDeposite have the same names and int type as in
     * ZuChePocketAccountInfo, so values copy across directly; the getter names keep the spelling
     * Deposite.
     */
    private int enoughDeposit;
    private int enoughDeviceDeposite;
    /**
     * createTime and updateTime are longs here, while UserVo keeps times such as startTime and
     * expiration as strings.
     */
    private long createTime;
    private long updateTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getAlipayUser() {
        return alipayUser;
    }

    public void setAlipayUser(String alipayUser) {
        this.alipayUser = alipayUser;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getIsRentaluser() {
        return isRentaluser;
    }

    public void setIsRentaluser(int isRentaluser) {
        this.isRentaluser = isRentaluser;
    }

    public int getRentaluserStatus() {
        return rentaluserStatus;
    }

    public void setRentaluserStatus(int rentaluserStatus) {
        this.rentaluserStatus = rentaluserStatus;
    }

    public int getIsCarowner() {
        return isCarowner;
    }

    public void setIsCarowner(int isCarowner) {
        this.isCarowner = isCarowner;
    }

    public int getCarownerStatus() {
        return carownerStatus;
    }

    public void setCarownerStatus(int carownerStatus) {
        this.carownerStatus = carownerStatus;
    }

    public int getEnoughDeposit() {
        return enoughDeposit;
    }

    public void setEnoughDeposit(int enoughDeposit) {
        this.enoughDeposit = enoughDeposit;
    }

    public int getEnoughDeviceDeposite() {
        return enoughDeviceDeposite;
    }

    public void setEnoughDeviceDeposite(int enoughDeviceDeposite) {
        this.enoughDeviceDeposite = enoughDeviceDeposite;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
