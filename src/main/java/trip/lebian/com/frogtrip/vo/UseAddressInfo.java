/*
 * Holds four strings for one address entry, addressId, linkman, phone and address, each stored and
 * returned as given with no format checks. Every field reads null until set, and the id is text
 * rather than a number.
 */
package trip.lebian.com.frogtrip.vo;

public class UseAddressInfo {
    private String addressId;
    private String linkman;
    private String phone;
    private String address;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
