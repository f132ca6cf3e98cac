/*
 * Plain mutable holder for one parsed device reply, filled through setters; status is the only
 * field with a getter.
 */
package trip.lebian.com.frogtrip.blu.model;

/**
 * 设备回复：状态（1 GPS，2 车辆状态，3 车辆信息，4 控制结果）、数据、接收时间
 */
public class CommandResult {

    private int status;
    private String data;
    private long time;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
