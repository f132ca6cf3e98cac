/*
 * Holds one log entry with an amount, a creation time and an int operateType code.
 */
package trip.lebian.com.frogtrip.vo;

public class MyPackgeLogDataItem {
    /**
     * A string, so arithmetic needs parsing first, and a null or non-numeric value fails at that
     * point.
     */
    private String amount;
    private long createTime;
    private int operateType;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }
}
