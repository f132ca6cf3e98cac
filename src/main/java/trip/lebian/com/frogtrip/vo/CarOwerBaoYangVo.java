/*
 * Wraps one CarOwerBaoYangInfo under the maintenancePage property; the getter returns null until
 * the setter has been called.
 */
package trip.lebian.com.frogtrip.vo;

public class CarOwerBaoYangVo {
    private CarOwerBaoYangInfo maintenancePage;

    public CarOwerBaoYangInfo getMaintenancePage() {
        return maintenancePage;
    }

    public void setMaintenancePage(CarOwerBaoYangInfo maintenancePage) {
        this.maintenancePage = maintenancePage;
    }
}
