/*
 * Result of a single characteristic write; onSuccess receives a copy of the characteristic's
 * value.
 */
package trip.lebian.com.frogtrip.blu.core.listener;

import trip.lebian.com.frogtrip.blu.error.BleException;

/**
 * 写特征值回调（一包一次）
 */
public interface NotifyCallback {

    void onSuccess(byte[] data);

    void onFailure(BleException exception);
}
