/*
 * Holds one UseAddressInfo in an address property with plain getter and setter.
 */
package trip.lebian.com.frogtrip.vo;

public class AddressNewVo {
	private UseAddressInfo address;

	public UseAddressInfo getAddress() {
		return address;
	}

	public void setAddress(UseAddressInfo address) {
		this.address = address;
	}
}
