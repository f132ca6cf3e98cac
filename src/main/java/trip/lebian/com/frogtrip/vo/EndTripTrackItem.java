/*
 * Has no fields or methods, so instances differ only by identity.
 */
package trip.lebian.com.frogtrip.vo;

public class EndTripTrackItem {
}
