/*
 * Holds one nearby car: text details, position, battery and range, rental state and pricing. It is
 * Serializable, so a whole instance can be put in an Intent or Bundle, and any field type added
 * later must be Serializable too. Object fields default to null and primitive fields to 0 when
 * never set, so a 0 cannot be told apart from a missing value.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

/**
 * A car near the user. lat/lgt are GPS coordinates, quantity is the battery level 0..1, endurance is in km,
 * parkingLength is in milliseconds.
 */
public class CarInfo implements Serializable {
    private String id;
    private String carImg;
    private String carModel;
    private String carType;
    private String plateNumber;
    private String location;
    private String backAddress;
    /**
     * The coordinates are doubles, unlike the float fields, so no precision is lost when they are
     * stored.
     */
    private double lat;
    private double lgt;
    /**
     * As a fraction, a half-charged car holds 0.5, and multiplying by 100 gives the percentage,
     * 50.
     */
    private float quantity;
    private float endurance;
    private int seatNumber;
    /**
     * Accepts any int; no values are defined or checked here.
     */
    private int rentOutStatus;
    /**
     * In milliseconds, 90 minutes is 5,400,000.
     */
    private long parkingLength;
    private long rentOutEndTime;
    /**
     * parkingSubsidy is a double while the two per-unit prices are floats, so arithmetic that
     * mixes them widens to double.
     */
    private double parkingSubsidy;
    /**
     * An int, so it holds whole units only.
     */
    private int insuranceAmount;
    /**
     * Floats keep about seven significant digits, so values such as 0.1 are stored inexactly and
     * sums can show long decimals unless they are rounded.
     */
    private float kilometreExpenses;
    private float timeExpenses;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBackAddress() {
        return backAddress;
    }

    public void setBackAddress(String backAddress) {
        this.backAddress = backAddress;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLgt() {
        return lgt;
    }

    public void setLgt(double lgt) {
        this.lgt = lgt;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getEndurance() {
        return endurance;
    }

    public void setEndurance(float endurance) {
        this.endurance = endurance;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
    }

    public int getRentOutStatus() {
        return rentOutStatus;
    }

    public void setRentOutStatus(int rentOutStatus) {
        this.rentOutStatus = rentOutStatus;
    }

    public long getParkingLength() {
        return parkingLength;
    }

    public void setParkingLength(long parkingLength) {
        this.parkingLength = parkingLength;
    }

    public long getRentOutEndTime() {
        return rentOutEndTime;
    }

    public void setRentOutEndTime(long rentOutEndTime) {
        this.rentOutEndTime = rentOutEndTime;
    }

    public double getParkingSubsidy() {
        return parkingSubsidy;
    }

    public void setParkingSubsidy(double parkingSubsidy) {
        this.parkingSubsidy = parkingSubsidy;
    }

    public int getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(int insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public float getKilometreExpenses() {
        return kilometreExpenses;
    }

    public void setKilometreExpenses(float kilometreExpenses) {
        this.kilometreExpenses = kilometreExpenses;
    }

    public float getTimeExpenses() {
        return timeExpenses;
    }

    public void setTimeExpenses(float timeExpenses) {
        this.timeExpenses = timeExpenses;
    }
}
