/*
 * Holds one List of FaPiaoUnInfo; the getter returns the stored list itself, so edits made through
 * it change this object.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.List;

public class FaPiaoVo {
    private List<FaPiaoUnInfo> noInvoiceTripList;

    public List<FaPiaoUnInfo> getNoInvoiceTripList() {
        return noInvoiceTripList;
    }

    public void setNoInvoiceTripList(List<FaPiaoUnInfo> noInvoiceTripList) {
        this.noInvoiceTripList = noInvoiceTripList;
    }
}
