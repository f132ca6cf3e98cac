/*
 * Holds a single total amount as a double, which is 0 until set.
 */
package trip.lebian.com.frogtrip.vo;

public class MonthDataInfo {
    private double totalAmount;

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
