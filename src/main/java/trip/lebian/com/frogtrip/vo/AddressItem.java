/*
 * Pairs an address id with its text. Both fields default to null and are stored as given, with no
 * checks.
 */
package trip.lebian.com.frogtrip.vo;

public class AddressItem {
    private String addressId;
    private String address;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
