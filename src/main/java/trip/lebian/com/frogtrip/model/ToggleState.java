/*
 * Mutable boolean flag with the same shape as ToggleHolder, holding one on or off value.
 */
package trip.lebian.com.frogtrip.model;

public class ToggleState {

    private boolean isEnabled;

    public ToggleState(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean getEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
