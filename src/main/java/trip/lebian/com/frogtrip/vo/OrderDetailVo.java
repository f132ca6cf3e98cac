/*
 * Serializable wrapper that holds one NewTripInfo under a trip property.
 */
package trip.lebian.com.frogtrip.vo;

import java.io.Serializable;

public class OrderDetailVo implements Serializable {
	private NewTripInfo trip;

	public NewTripInfo getTrip() {
		return trip;
	}

	public void setTrip(NewTripInfo trip) {
		this.trip = trip;
	}

}
