/*
 * Keeps the subset of order fields that a list row shows. It is a separate class from NewTripInfo,
 * so a change to one does not carry over to the other. It is Serializable, so a row can be handed
 * on whole in an Intent or Bundle.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

/**
 * One long-term rental order in the order list. The fields match NewTripInfo.
 */
public class PageTripItem implements Serializable {
    private String id;
    private String carModel;
    private String plateNumber;
    /**
     * totalAmount and tripStatus stay strings, as in NewTripInfo, so they must be parsed before
     * arithmetic and compared with equals.
     */
    private String totalAmount;
    private String tripStatus;
    /**
     * startTime and endTime default to 0 when they are not set.
     */
    private long startTime;
    private long endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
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
}
