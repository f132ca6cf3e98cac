/*
 * Holds one trip row of the invoice list, together with a local selection flag that is toggled
 * through setCheck. Text fields default to null and numbers to 0 until set.
 */
package trip.lebian.com.frogtrip.vo;

/**
 * check is the row's selection state on the invoice screen; it is not sent by the server.
 */
public class FaPiaoUnInfo {
    private String tripId;
    private String fromLoc;
    private String toLoc;
    /**
     * A float, so the total of several selected rows carries rounding error and should be rounded
     * before it is shown.
     */
    private float actualAmount;
    private long startTime;
    /**
     * Starts false for every new instance, so no row is selected until setCheck(true) is called.
     */
    private boolean check;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getFromLoc() {
        return fromLoc;
    }

    public void setFromLoc(String fromLoc) {
        this.fromLoc = fromLoc;
    }

    public String getToLoc() {
        return toLoc;
    }

    public void setToLoc(String toLoc) {
        this.toLoc = toLoc;
    }

    public float getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(float actualAmount) {
        this.actualAmount = actualAmount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
