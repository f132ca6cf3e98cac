/*
 * Groups a deposit, a device deposit, an account object and a list of subsidy log rows, with
 * accessors only.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class ZuChePocketVo {
    /**
     * Unlike the float amounts in the log items, both deposits are doubles.
     */
    private double deposit;
    private double deviceDeposit;

    public double getDeviceDeposit() {
        return deviceDeposit;
    }

    public void setDeviceDeposit(double deviceDeposit) {
        this.deviceDeposit = deviceDeposit;
    }

    private ZuChePocketAccountInfo account;
    /**
     * Null until setSubsidyLogs is called. The getter returns the same list object, so changes
     * made through it change this holder's list.
     */
    private List<ZuChePocketSubsidyLogsItem> subsidyLogs;

    public ZuChePocketAccountInfo getAccount() {
        return account;
    }

    public void setAccount(ZuChePocketAccountInfo account) {
        this.account = account;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public List<ZuChePocketSubsidyLogsItem> getSubsidyLogs() {
        return subsidyLogs;
    }

    public void setSubsidyLogs(List<ZuChePocketSubsidyLogsItem> subsidyLogs) {
        this.subsidyLogs = subsidyLogs;
    }
}
