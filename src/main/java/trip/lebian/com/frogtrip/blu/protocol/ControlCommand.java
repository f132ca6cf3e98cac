/*
 * Names the door and car-finding control actions, each with a string value fixed at declaration
 * and read through getValue.
 */
package trip.lebian.com.frogtrip.blu.protocol;

/**
 * 控制命令
 */

public enum ControlCommand {

    CONTROL_CLOSE_DOOR(""),             //关门
    CONTROL_CLOSE_DOOR_OUTAGE(""),
    CONTROL_OPEN_DOOR(""),              //开门
    CONTROL_OPEN_DOOR_POWER(""),        //电动开门
    CONTROL_REMOTE_LOOK_FOR_CAR("");    //寻车

    private final String value;

    private ControlCommand(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
