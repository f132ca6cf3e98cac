package trip.lebian.com.frogtrip.blu.callback;

import trip.lebian.com.frogtrip.blu.model.BleCommand;

/**
 * 发送指令回调
 */
public interface SendCallback {

    /**
     * 指令发送完毕且需要就绪通知时调用
     */
    void onReady();

    /**
     * 指令发送进度
     * param progress : （1）超时；（2）完成
     */
    void onProgress(BleCommand command, int progress);

    /**
     * 发送高优先级指令前调用
     */
    void onTimeout();
}
