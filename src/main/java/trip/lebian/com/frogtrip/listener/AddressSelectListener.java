package trip.lebian.com.frogtrip.listener;

/**
 * Row selection callback. Callers override whichever of the two names their adapter calls.
 */
public interface AddressSelectListener {
    default void onSelect(int position) {
    }

    default void onSelected(int position) {
    }
}
