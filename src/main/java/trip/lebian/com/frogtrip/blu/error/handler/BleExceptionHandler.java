/*
 * Sends a BleException to one of five abstract handlers according to its runtime subclass, so a
 * concrete handler only decides what to do for each kind of error. handle tests for
 * GattConnectException, then GattException, then timeout, then initiated, and passes anything else
 * to handleOtherException. A null argument does nothing. handle returns the handler itself, so
 * calls can be chained.
 */
package trip.lebian.com.frogtrip.blu.error.handler;

import trip.lebian.com.frogtrip.blu.error.BleException;
import trip.lebian.com.frogtrip.blu.error.BleTimeoutException;
import trip.lebian.com.frogtrip.blu.error.GattConnectException;
import trip.lebian.com.frogtrip.blu.error.GattException;
import trip.lebian.com.frogtrip.blu.error.InitiatedException;
import trip.lebian.com.frogtrip.blu.error.OtherException;

public abstract class BleExceptionHandler {

    public BleExceptionHandler handle(BleException exception) {
        if (exception != null) {
            // GattConnectException and GattException both extend BleException directly, so the
            // order of these first two checks does not change which handler runs.
            if (exception instanceof GattConnectException) {
                handleConnectException((GattConnectException) exception);
            } else if (exception instanceof GattException) {
                handleGattException((GattException) exception);
            } else if (exception instanceof BleTimeoutException) {
                handleTimeoutException((BleTimeoutException) exception);
            } else if (exception instanceof InitiatedException) {
                handleInitiatedException((InitiatedException) exception);
            } else {
                handleOtherException((OtherException) exception);
            }
        }
        return this;
    }

    protected abstract void handleConnectException(GattConnectException e);

    protected abstract void handleGattException(GattException e);

    protected abstract void handleInitiatedException(InitiatedException e);

    protected abstract void handleTimeoutException(BleTimeoutException e);

    protected abstract void handleOtherException(OtherException e);

}
