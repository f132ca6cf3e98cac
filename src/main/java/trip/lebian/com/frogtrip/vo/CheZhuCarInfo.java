/*
 * Holds the live state of one car as int codes plus a float quantity. Every field defaults to 0
 * until set, so 0 also stands for a missing value.
 */
package trip.lebian.com.frogtrip.vo;

public class CheZhuCarInfo {
    private int doorStatus;
    /**
     * isRun is an int, not a boolean, so any code fits and nothing limits it to 0 or 1.
     */
    private int isRun;
    private int rentOutStatus;
    private float quantity;

    public int getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(int doorStatus) {
        this.doorStatus = doorStatus;
    }

    public int getIsRun() {
        return isRun;
    }

    public void setIsRun(int isRun) {
        this.isRun = isRun;
    }

    public int getRentOutStatus() {
        return rentOutStatus;
    }

    public void setRentOutStatus(int rentOutStatus) {
        this.rentOutStatus = rentOutStatus;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
