/*
 * The constructor fixes the send side, and the reply time and status are filled in later through
 * setters; only sendData can be read back.
 */
package trip.lebian.com.frogtrip.blu.model;

/**
 * 控制指令记录：发送时间、发送的整帧（十六进制）、回复时间、回复状态
 */
public class CommandLedger {

    private String sendTime;
    private String sendData;
    private String receiveTime;
    private String status;

    public CommandLedger(String sendTime, String sendData) {
        this.sendTime = sendTime;
        this.sendData = sendData;
    }

    public String getSendData() {
        return sendData;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
