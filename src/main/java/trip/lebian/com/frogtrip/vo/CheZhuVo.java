/*
 * Groups four values in one object: an int leaseTotalTime and references to an AddressItem, a
 * MonthDataInfo and a CheZhuCarInfo, each read and written through an unchecked getter and setter.
 */
package trip.lebian.com.frogtrip.vo;

public class CheZhuVo {
    /**
     * As an int it holds values up to 2,147,483,647 and is 0 when never set.
     */
    private int leaseTotalTime;
    private AddressItem backAddress;
    private MonthDataInfo monthData;
    private CheZhuCarInfo carInfo;

    public int getLeaseTotalTime() {
        return leaseTotalTime;
    }

    public void setLeaseTotalTime(int leaseTotalTime) {
        this.leaseTotalTime = leaseTotalTime;
    }

    public AddressItem getBackAddress() {
        return backAddress;
    }

    public void setBackAddress(AddressItem backAddress) {
        this.backAddress = backAddress;
    }

    public MonthDataInfo getMonthData() {
        return monthData;
    }

    public void setMonthData(MonthDataInfo monthData) {
        this.monthData = monthData;
    }

    public CheZhuCarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CheZhuCarInfo carInfo) {
        this.carInfo = carInfo;
    }
}
