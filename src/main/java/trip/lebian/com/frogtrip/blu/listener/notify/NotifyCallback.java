/*
 * Receives each notification's bytes on the main thread, or a failure while notifications are
 * being enabled.
 */
package trip.lebian.com.frogtrip.blu.listener.notify;

import trip.lebian.com.frogtrip.blu.error.BleException;

/**
 * 特征值通知回调
 */
public interface NotifyCallback {

    void onNotify(byte[] data);

    void onFailure(BleException exception);
}
