/*
 * Writes each BleCommand frame to one GATT characteristic as a series of packets, one write at a
 * time, with every step driven by Handler messages. send schedules a timeout and keeps a resend
 * copy when the message type allows retries, then splits the frame into writeQueue; each
 * BleManager write callback starts the next packet. When a pass ends, the frame is resent after
 * 500 ms until the retries are used up. After that, onReady is called or, 500 ms later, completion
 * is reported. Timeout and completion clear both queues and every pending message.
 */
package trip.lebian.com.frogtrip.blu.send;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

import trip.lebian.com.frogtrip.blu.BleManager;
import trip.lebian.com.frogtrip.blu.model.BleCommand;
import trip.lebian.com.frogtrip.blu.core.listener.NotifyCallback;
import trip.lebian.com.frogtrip.blu.callback.SendCallback;
import trip.lebian.com.frogtrip.blu.error.BleException;
import trip.lebian.com.frogtrip.blu.util.BluLog;
import trip.lebian.com.frogtrip.blu.util.ByteUtil;
import trip.lebian.com.frogtrip.blu.util.HexUtil;

/**
 * 蓝牙发送的字节数据队列
 */
public class SendQueue {

    private static volatile SendQueue instance;

    private SendCallback callback;
    private BluetoothGattCharacteristic characteristic;
    private LinkedBlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<byte[]> completeQueue = new LinkedBlockingQueue<>();
    private BleCommand current;    //正在发送的指令，旧指令迟到的写回调不再续发

    /**
     * Message what codes; arg1 carries the number of resend passes left and obj carries the
     * command.
     */
    private int writeMsg = 1;
    private int retryMsg = 2;
    private int timeoutMsg = 3;
    private int completeMsg = 4;
    private final int delayMillis = 500;
    private Handler handler;

    private SendQueue() {

        // A Handler built with no arguments binds to the Looper of the thread that first calls
        // getInstance, so every step below runs on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == writeMsg) {   //写队列
                    writeNext(msg.arg1, (BleCommand) msg.obj);

                } else if (msg.what == retryMsg) {    //重传队列
                    // Resends stop once clearQueues or clearCompleteQueue has emptied the saved
                    // copy.
                    if (!completeQueue.isEmpty()) {
                        if (completeQueue.peek() == null) {
                            return;
                        }
                        // Logs the passes done so far: with 4 retries and arg1 at 3, the first
                        // resend logs 1.
                        BluLog.logTag("send",
                                String.valueOf(((BleCommand) msg.obj).getType().getRetries() - msg.arg1));
                        sendPacket(completeQueue.peek(), msg.arg1, (BleCommand) msg.obj);
                    }

                } else if (msg.what == timeoutMsg) {    //超时
                    // Drops queued packets and every pending message, including further resends
                    // and completion, before progress 1 is reported.
                    clearQueues();
                    if (callback != null) {
                        callback.onProgress((BleCommand) msg.obj, 1);
                    }

                } else if (msg.what == completeMsg) {   //完成
                    // A type with zero retries never stores a copy here, so it never gets progress
                    // 2.
                    if (!completeQueue.isEmpty()) {
                        BluLog.logTag("dataCompleteInfoQueue_size", String.valueOf(completeQueue.size()));
                        clearQueues();
                        if (callback != null) {
                            callback.onProgress((BleCommand) msg.obj, 2);
                        }
                    }
                }
            }
        };
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            throw new RuntimeException("");
        }
        this.characteristic = characteristic;
    }


    public void setCallback(SendCallback callback) {
        if (callback == null) {
            throw new RuntimeException("");
        }
        this.callback = callback;
    }

    public static SendQueue getInstance() {
        if (instance == null) {
            synchronized (SendQueue.class) {
                if (instance == null) {
                    instance = new SendQueue();
                }
            }
        }
        return instance;
    }

    public synchronized void send(BleCommand command) {
        send(command, false);
    }

    public synchronized void send(BleCommand command, boolean highLevel) {
        if (callback != null && highLevel) {
            callback.onTimeout();
        }
        completeQueue.clear();
        current = command;

        if (command.getType().getRetries() != 0) {
            // Measured from this call across all passes: MSG_CONTROL has 10 s for its five writes
            // of the frame.
            handler.sendMessageDelayed(obtainMessage(timeoutMsg, 0, command), command.getType().getTimeout());
            completeQueue.offer(command.getData());
        }
        // arg1 starts at the retry count and drops by one on each resend, so 4 retries mean 5 full
        // passes.
        sendPacket(command.getData(), command.getType().getRetries(), command);
    }

    private void sendPacket(byte[] data, int msgId, BleCommand command) {
        // Only one writeMsg is queued here; later packets are chained from the write callbacks
        // through onWriteDone.
        writeQueue.addAll(ByteUtil.splitPackets(data));
        handler.sendMessage(obtainMessage(writeMsg, msgId, command));
    }

    private Message obtainMessage(int msgType, int msgId, BleCommand command) {
        Message msg = Message.obtain();
        msg.what = msgType;
        msg.arg1 = msgId;
        msg.obj = command;
        return msg;
    }

    private void writeNext(final int msgId, final BleCommand command) {
        if (writeQueue == null || writeQueue.isEmpty()) {
            return;
        }
        if (writeQueue.peek() == null) {
            return;
        }

        // Success and failure continue in the same way, so a failed packet is repeated only by the
        // next full resend pass.
        BleManager.getInstance().write(characteristic, writeQueue.poll(), new NotifyCallback() {
            @Override
            public void onSuccess(byte[] data) {
                BluLog.log("Send onSuccess!-----" + HexUtil.bytesToHex(data));
                onWriteDone(msgId, command);
            }

            @Override
            public void onFailure(BleException exception) {
                BluLog.log("Send onFail!");
                onWriteDone(msgId, command);
            }
        });
    }

    private void onWriteDone(int msgId, BleCommand command) {
        if (command != current) {
            return;
        }
        if (writeQueue.peek() != null) { //有数据包，写
            handler.sendMessage(obtainMessage(writeMsg, msgId, command));
        } else if (msgId > 0) {    //无数据包，重传
            handler.sendMessageDelayed(obtainMessage(retryMsg, msgId - 1, command), delayMillis);
        } else if (command.isNotifyReady()) {
            if (callback != null) {
                callback.onReady();
            }
        } else {
            handler.sendMessageDelayed(obtainMessage(completeMsg, msgId, command), delayMillis);
        }
    }

    // 清空发送队列、完成队列并删除Handler中的所有消息，不再续发当前指令
    public void clearQueues() {
        if (!writeQueue.isEmpty()) {
            writeQueue.clear();
        }
        if (!completeQueue.isEmpty()) {
            completeQueue.clear();
        }
        // Passing null removes every message of this handler, including the timeout.
        handler.removeCallbacksAndMessages(null);
        current = null;
    }

    // 清空完成队列并删除Handler中的重传消息和完成消息
    public void clearCompleteQueue() {
        if (!completeQueue.isEmpty()) {
            completeQueue.clear();
        }
        handler.removeMessages(retryMsg);
        handler.removeMessages(completeMsg);
    }

    // 删除Handler里面的超时消息和完成消息
    public void removeMessages() {
        handler.removeMessages(timeoutMsg);
        handler.removeMessages(completeMsg);
    }
}
