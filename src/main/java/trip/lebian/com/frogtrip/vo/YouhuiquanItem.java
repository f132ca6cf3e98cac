/*
 * A plain bean for one entry, holding a name, a float amount, a double discount, a float
 * useMinAmount and a long failureTime, each stored and returned as given.
 */
package trip.lebian.com.frogtrip.vo;

/**
 * amount != 0 is a fixed-value coupon, otherwise discount (0..1) is the rate.
 */
public class YouhuiquanItem {
    private String couponName;
    /**
     * amount defaults to 0f, so under the rule above an entry whose amount was never set is
     * treated as a discount entry.
     */
    private float amount;
    private double discount;
    /**
     * useMinAmount and failureTime read 0 until set, and nothing here compares them with anything.
     */
    private float useMinAmount;
    private long failureTime;

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public float getUseMinAmount() {
        return useMinAmount;
    }

    public void setUseMinAmount(float useMinAmount) {
        this.useMinAmount = useMinAmount;
    }

    public long getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(long failureTime) {
        this.failureTime = failureTime;
    }
}
