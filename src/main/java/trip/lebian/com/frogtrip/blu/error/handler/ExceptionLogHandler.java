/*
 * Implements every error kind of BleExceptionHandler in the same way, by passing the exception's
 * description to BluLog.log. The gatt status, the BluetoothGatt and the ErrorType are not logged,
 * only the text. Each non-null exception given to handle therefore results in exactly one
 * BluLog.log call.
 */
package trip.lebian.com.frogtrip.blu.error.handler;

import trip.lebian.com.frogtrip.blu.error.BleTimeoutException;
import trip.lebian.com.frogtrip.blu.error.GattConnectException;
import trip.lebian.com.frogtrip.blu.error.GattException;
import trip.lebian.com.frogtrip.blu.error.InitiatedException;
import trip.lebian.com.frogtrip.blu.error.OtherException;
import trip.lebian.com.frogtrip.blu.util.BluLog;

public class ExceptionLogHandler extends BleExceptionHandler {

    @Override
    protected void handleConnectException(GattConnectException e) {
        BluLog.log(e.getDescription());
    }

    @Override
    protected void handleGattException(GattException e) {
        BluLog.log(e.getDescription());
    }

    @Override
    protected void handleTimeoutException(BleTimeoutException e) {
        BluLog.log(e.getDescription());
    }

    @Override
    protected void handleInitiatedException(InitiatedException e) {
        BluLog.log(e.getDescription());
    }

    @Override
    protected void handleOtherException(OtherException e) {
        BluLog.log(e.getDescription());
    }
}
