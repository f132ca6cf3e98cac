/*
 * Holds balance and profit as floats, deposit as a double, and the two int flags that UserTwoInfo
 * also carries, each stored and returned as given.
 */
package trip.lebian.com.frogtrip.vo;

public class ZuChePocketAccountInfo {
    /**
     * A float keeps about seven significant digits, so 123456.78 is stored as 123456.78125; the
     * double deposit keeps more.
     */
    private float balance;
    private double deposit;
    private float profit;
    private int enoughDeposit;
    private int enoughDeviceDeposite;

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public float getProfit() {
        return profit;
    }

    public void setProfit(float profit) {
        this.profit = profit;
    }

    public int getEnoughDeposit() {
        return enoughDeposit;
    }

    public void setEnoughDeposit(int enoughDeposit) {
        this.enoughDeposit = enoughDeposit;
    }

    public int getEnoughDeviceDeposite() {
        return enoughDeviceDeposite;
    }

    public void setEnoughDeviceDeposite(int enoughDeviceDeposite) {
        this.enoughDeviceDeposite = enoughDeviceDeposite;
    }
}
