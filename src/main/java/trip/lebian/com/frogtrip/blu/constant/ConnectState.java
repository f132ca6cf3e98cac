/*
 * Enumerates the scan and connection stages of a BLE link, each with an integer code read through
 * getValue: 1 to 7 for the scan and connect stages, and 9 for disconnect.
 */
package trip.lebian.com.frogtrip.blu.constant;

/*
 * 连接状态：
 *  1)、SCAN_PROCESS：扫描中
 *  2)、SCAN_SUCCESS：扫描成功
 *  3)、SCAN_TIMEOUT：扫描超时
 *  4)、CONNECT_PROCESS：设备连接中
 *  5)、CONNECT_SUCCESS：设备连接成功
 *  6)、CONNECT_FAILURE：设备连接失败
 *  7)、CONNECT_TIMEOUT：设备连接超时
 *  8)、DISCONNECT：设备断开连接
 */
public enum ConnectState{

    SCAN_PROCESS(1), SCAN_SUCCESS(2), SCAN_TIMEOUT(3),
    CONNECT_PROCESS(4), CONNECT_SUCCESS(5), CONNECT_FAILURE(6), CONNECT_TIMEOUT(7),
    DISCONNECT(9);

    private int value;

    private ConnectState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
