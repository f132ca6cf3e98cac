/*
 * Bundles contact, car, price, duration and status details with three timestamps. Money, duration
 * and the two flags are strings and the times are longs. It is Serializable, so a whole order can
 * be put in an Intent or Bundle, and any field added later must be Serializable too.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

/**
 * A long-term rental order. totalDuration is in days or months, read with Integer.valueOf.
 */
public class NewTripInfo implements Serializable {
    private String id;
    private String address;
    private String linkman;
    private String phone;
    private String carModel;
    private String plateNumber;
    /**
     * The prices are text, so they need parsing before any arithmetic and keep whatever decimal
     * form they were given in.
     */
    private String expensesPerDay;
    private String expensesPerMonth;
    /**
     * With Integer.valueOf, "3" gives 3, while "3.0", "" and null all throw NumberFormatException.
     */
    private String totalDuration;
    private String totalAmount;
    /**
     * isPay and tripStatus are strings, so comparisons need equals: == on two equal strings can be
     * false when they are different objects.
     */
    private String isPay;
    private String tripStatus;
    /**
     * The three times are longs that default to 0, so an unset end time reads as 0 rather than as
     * missing.
     */
    private long startTime;
    private long endTime;
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getExpensesPerDay() {
        return expensesPerDay;
    }

    public void setExpensesPerDay(String expensesPerDay) {
        this.expensesPerDay = expensesPerDay;
    }

    public String getExpensesPerMonth() {
        return expensesPerMonth;
    }

    public void setExpensesPerMonth(String expensesPerMonth) {
        this.expensesPerMonth = expensesPerMonth;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
