/*
 * Holds one long start time, 0 until set. UserVo keeps a field of the same name as a String.
 */
package trip.lebian.com.frogtrip.vo;

public class StartTripInfo {
    private long startTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
