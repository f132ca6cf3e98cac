/*
 * Gives each message kind a timeout in milliseconds, a retry count and an integer type code.
 * SendQueue reads the timeout and the retries. A retry count of zero, as for MSG_NORMAL, means no
 * timeout is scheduled and no resend copy is kept.
 */
package trip.lebian.com.frogtrip.blu.protocol;

/**
 * 信息类型
 */
public enum MessageType {

    MSG_GPS(5 * 1000, 4, 1),        //GPS信息
    MSG_STATE(5 * 1000, 4, 2),      //车辆状态
    MSG_CAR(5 * 1000, 4, 3),        //车子信息
    MSG_NORMAL(5 * 1000, 0, 0),     //一般信息
    MSG_CONTROL(10 * 1000, 4, 4);   //控制信息

    private final int timeout;
    private final int retries;
    private final int type;

    private MessageType(int timeout, int retries, int type) {
        this.timeout = timeout;
        this.retries = retries;
        this.type = type;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetries() {
        return retries;
    }

    public int getType() {
        return type;
    }
}
