/*
 * Records one credit change: a signed int amount, a long creation time, an int change type, and
 * String id and userId values, all stored without validation through getters and setters.
 */
package trip.lebian.com.frogtrip.vo;

public class HistoryCreditDataItem {
    /**
     * Because changeCredits is a signed int, it can hold negative as well as positive values
     * within the int range.
     */
    private int changeCredits;
    private long createTime;
    private int creditsChangeType;
    private String id;
    private String userId;

    public int getChangeCredits() {
        return changeCredits;
    }

    public void setChangeCredits(int changeCredits) {
        this.changeCredits = changeCredits;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCreditsChangeType() {
        return creditsChangeType;
    }

    public void setCreditsChangeType(int creditsChangeType) {
        this.creditsChangeType = creditsChangeType;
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
}
