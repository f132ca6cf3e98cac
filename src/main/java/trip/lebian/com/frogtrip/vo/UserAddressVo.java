/*
 * Holds a list of UseAddressInfo entries under addressList.
 */
package trip.lebian.com.frogtrip.vo;

import java.util.ArrayList;
import java.util.List;

public class UserAddressVo{
    private List<UseAddressInfo> addressList;

    public List<UseAddressInfo> getAddressList() {
        // Null reads as a new empty list on each call, so additions to it are not kept.
        return addressList == null ? new ArrayList<UseAddressInfo>() : addressList;
    }

    public void setAddressList(List<UseAddressInfo> addressList) {
        this.addressList = addressList;
    }
}
