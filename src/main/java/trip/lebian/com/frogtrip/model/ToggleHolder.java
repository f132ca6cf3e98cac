/*
 * Mutable boolean flag, set at construction and read or changed through getEnabled and setEnabled.
 */
package trip.lebian.com.frogtrip.model;

public class ToggleHolder {
    private boolean isEnabled;

    public ToggleHolder(boolean enabled) {
        isEnabled = enabled;
    }
    public boolean getEnabled() {
        return isEnabled;
    }
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
