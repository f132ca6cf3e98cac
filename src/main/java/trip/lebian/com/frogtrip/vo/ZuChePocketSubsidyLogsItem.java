/*
 * One subsidy log row, holding a plate number, an amount and a creation time, each stored exactly
 * as given.
 */
package trip.lebian.com.frogtrip.vo;

public class ZuChePocketSubsidyLogsItem {
    private String plateNumber;
    /**
     * A float with no initializer, so it reads as 0.0 when unset.
     */
    private float subsidyAmount;
    /**
     * A raw long with no conversion, 0 until set.
     */
    private long createTime;

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public float getSubsidyAmount() {
        return subsidyAmount;
    }

    public void setSubsidyAmount(float subsidyAmount) {
        this.subsidyAmount = subsidyAmount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
