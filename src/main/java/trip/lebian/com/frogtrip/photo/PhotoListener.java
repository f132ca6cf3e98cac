package trip.lebian.com.frogtrip.photo;

/**
 * Listener slot of ImagePagerAdapter; nothing calls it.
 */
public interface PhotoListener {
}
