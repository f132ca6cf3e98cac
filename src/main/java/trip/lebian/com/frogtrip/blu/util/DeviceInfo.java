/*
 * Exposes a static device id that starts at 0.
 */
package trip.lebian.com.frogtrip.blu.util;

/**
 * 设备信息
 */
public class DeviceInfo {

    //设备编号，未分配时为 0
    private static short deviceId = 0;

    public static short getDeviceId() {
        return deviceId;
    }
}
