/*
 * Builds outgoing frames. Each builder joins a FrameHeader header with a command-specific body and
 * hands it, together with the fixed frameTail, to ByteUtil.wrap. buildCommand also records the
 * frame as hex in a CommandLedger and leaves that ledger alone in the caller's queue; the other
 * builders attach no ledger. One shared instance is created lazily.
 */
package trip.lebian.com.frogtrip.blu.send;

import java.util.concurrent.LinkedBlockingDeque;

import trip.lebian.com.frogtrip.blu.model.BleCommand;
import trip.lebian.com.frogtrip.blu.model.CommandLedger;
import trip.lebian.com.frogtrip.blu.util.ByteUtil;
import trip.lebian.com.frogtrip.blu.util.DeviceInfo;
import trip.lebian.com.frogtrip.blu.util.FrameHeader;
import trip.lebian.com.frogtrip.blu.util.BluLog;
import trip.lebian.com.frogtrip.blu.util.HexUtil;

/**
 * 设备控制指令构建
 */

public class CommandFactory {

    /**
     * Passed to wrap with every body; these are the same two bytes, 0x7e 0x10, that ResponseParser
     * expects at the start of a frame.
     */
    private static final byte[] frameTail = {0x7e, 0x10};
    private static volatile CommandFactory instance;

    private CommandFactory() {
    }

    public static CommandFactory getInstance() {
        if (instance == null) {
            synchronized (CommandFactory.class) {
                if (instance == null) {
                    instance = new CommandFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 发送数据
     */
    public BleCommand buildCommand(final String cmd, String data, final LinkedBlockingDeque<CommandLedger> dataQueue) {
        BluLog.log("cmd:" + cmd);
        byte[] header = header();

        byte[] cmdValue = HexUtil.hexToBytes(data);

        byte[] cmdKey = ByteUtil.stringToBytes(cmd);

        // One byte holding the key length. route in ResponseParser reads it back from index 16 of
        // the finished frame and reads the key from index 17, so whatever precedes this byte in
        // the wrapped frame must stay 16 bytes long.
        byte[] cmdValueLength = {(byte) cmdKey.length};
        byte[] deviceId = ByteUtil.toBytes(DeviceInfo.getDeviceId(), true);

        byte[] body = ByteUtil.concat(header, new byte[]{}, cmdValue, cmdValueLength, cmdKey, deviceId);
        byte[] frame = ByteUtil.wrap(body, frameTail);

        //指令写进队列
        dataQueue.clear();
        CommandLedger ledger = new CommandLedger(String.valueOf(System.currentTimeMillis()), HexUtil.bytesToHex(frame));
        dataQueue.offer(ledger);
        return new BleCommand(frame, ledger);
    }

    /**
     * 查询请求
     */
    public BleCommand buildState() {
        byte[] header = header();
        // Fixed query key followed by the device id. buildState, buildCar and buildGps create no
        // ledger, so their replies are not paired with a sent frame.
        byte[] cmdKey = {0x0a, 0x06};
        byte[] deviceId = ByteUtil.toBytes(DeviceInfo.getDeviceId(), true);

        byte[] body = ByteUtil.concat(header, cmdKey, deviceId);
        byte[] frame = ByteUtil.wrap(body, frameTail);
        return new BleCommand(frame);
    }

    public BleCommand buildCar() {
        byte[] header = header();
        byte[] cmdKey = {0x02, (byte) 0x98};
        byte[] deviceId = ByteUtil.toBytes(DeviceInfo.getDeviceId(), true);

        byte[] body = ByteUtil.concat(header, cmdKey, deviceId);
        byte[] frame = ByteUtil.wrap(body, frameTail);
        return new BleCommand(frame);
    }

    public BleCommand buildGps() {
        byte[] cmdKey = {0x02, (byte) 0x43};
        return new BleCommand(wrapFrame(cmdKey));
    }

    public byte[] buildPing() {
        byte[] cmdKey = {0x55, 0x55};
        return wrapFrame(cmdKey);
    }

    public BleCommand buildTimed(int time) {
        byte[] header = header();
        // The cast keeps only the low 16 bits, so a time of 70000 is written as 4464; a single
        // zero flag byte follows.
        byte[] timeBytes = ByteUtil.toBytes((short) time, true);
        byte[] flag = {0x00};
        byte[] body = ByteUtil.concat(header, new byte[]{}, timeBytes, flag);
        byte[] frame = ByteUtil.wrap(body, frameTail);

        return new BleCommand(frame);
    }

    //封装数据包
    private byte[] wrapFrame(byte[] bytes) {
        byte[] sectionA = header();
        byte[] sectionB = bytes;
        byte[] payload = ByteUtil.concat(sectionA, sectionB);
        return ByteUtil.wrap(payload, frameTail);
    }

    private byte[] header() {
        return FrameHeader.build();
    }

}
