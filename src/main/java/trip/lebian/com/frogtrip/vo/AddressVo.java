/*
 * Wraps a single list of AddressItem values; the getter returns, and the setter stores, the
 * caller's list reference unchanged.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.ArrayList;

public class AddressVo {
    private ArrayList<AddressItem> backAddressList;

    public ArrayList<AddressItem> getBackAddressList() {
        return backAddressList;
    }

    public void setBackAddressList(ArrayList<AddressItem> backAddressList) {
        this.backAddressList = backAddressList;
    }
}
