/*
 * Holds a credit score and the time it was last updated. credits holds whole numbers only, and
 * updateTime is 0 until it is set.
 */
package trip.lebian.com.frogtrip.vo;

public class CreditInfo {
    private int credits;
    private long updateTime;

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
