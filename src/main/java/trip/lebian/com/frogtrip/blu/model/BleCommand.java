/*
 * Holds one outgoing frame and how to send it: message type, optional text and uuid, whether a
 * ready notification is wanted, and optionally a CommandLedger record.
 */
package trip.lebian.com.frogtrip.blu.model;

import trip.lebian.com.frogtrip.blu.protocol.MessageType;

/**
 * 待发送的指令：整帧数据及其发送方式
 */
public class BleCommand {

    /**
     * isIncrease and isNotifyReady both return this value.
     */
    private boolean increase;   //发送完毕后需要就绪通知
    private byte[] data;
    /**
     * The first two constructors keep this default; only the full constructor or setType changes
     * it.
     */
    private MessageType type = MessageType.MSG_NORMAL;
    private String text;
    private String uuid;
    private CommandLedger ledger;

    /**
     * Leaves increase false and text and uuid null.
     */
    public BleCommand(byte[] data) {
        this.data = data;
    }

    public BleCommand(byte[] data, CommandLedger ledger) {
        this.data = data;
        this.ledger = ledger;
    }

    public BleCommand(boolean increase, byte[] data, MessageType type, String text, String uuid) {
        this.increase = increase;
        this.data = data;
        this.type = type;
        this.text = text;
        this.uuid = uuid;
    }

    public byte[] getData() {
        return data;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isIncrease() {
        return increase;
    }

    public void setIncrease(boolean increase) {
        this.increase = increase;
    }

    public boolean isNotifyReady() {
        return increase;
    }
}
