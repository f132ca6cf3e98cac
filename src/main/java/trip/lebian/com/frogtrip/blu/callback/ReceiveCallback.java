package trip.lebian.com.frogtrip.blu.callback;

import trip.lebian.com.frogtrip.blu.model.CommandResult;

/**
 * 对控制端返回指令的响应
 */
public interface ReceiveCallback {

    /**
     * 控制端发回设备就绪
     */
    void onDeviceReady(int random);

    /**
     * 状态反馈
     */
    void onStatus(int ackSeq);

    /**
     * 指令结果
     */
    void onResult(CommandResult data, String sendCode, int status);
}
