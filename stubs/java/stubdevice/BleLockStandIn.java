/*
 * Stand-in for the car's Bluetooth LE lock (a device, not a library): it takes the frames the app
 * writes on the lock's write characteristic and builds the frames the lock sends back as
 * notifications, in the app's frame layout:
 *   0x7E 0x10 | length(2) | sequence(2) | command id(2) | payload | checksum(2) | 0x7E 0x10
 * length = bytes from the sequence up to and including the checksum; checksum = ByteUtil.checksum
 * over the same bytes without the checksum; all numbers big-endian.
 * Answers:
 *   control frame (8-byte value, key length, key, device id) -> 0x0295 control result
 *   0x0243 -> 0x0283 GPS, 0x0A06 -> 0x0A07 state, 0x0298 -> 0x0299 car info
 *   the echo of a device-ready value -> nothing
 * Every result payload is: status(1) | sequence of the answered frame(2) | the two bytes before
 * its checksum (its device id, where it has one), so the status sits 7 bytes before the end of
 * the frame proper, where the app reads it.
 */
package stubdevice;

import java.util.Arrays;

import trip.lebian.com.frogtrip.blu.util.ByteUtil;

public class BleLockStandIn {

    private static final byte[] MARK = {0x7e, 0x10};

    private static final int ID_CONTROL_RESULT = 0x0295;
    private static final int ID_GPS_QUERY = 0x0243;
    private static final int ID_GPS = 0x0283;
    private static final int ID_STATE_QUERY = 0x0A06;
    private static final int ID_STATE = 0x0A07;
    private static final int ID_CAR_QUERY = 0x0298;
    private static final int ID_CAR = 0x0299;
    private static final int ID_READY = 0x6001;

    private int sequence;                   // the lock's own frame sequence
    private int status;                     // result code of control commands, 0 = success
    private int readyValue = -1;            // value sent in the last device-ready frame
    private byte[] received = new byte[0];  // packets of a frame not yet complete

    /** Result code the lock gives control commands (0 success, 1 bus busy, 4/6 invalid auth ...). */
    public void setStatus(int status) {
        this.status = status;
    }

    /** Device-ready frame (0x6001): the value the app must echo, then flag 0 = ready. */
    public byte[] readyFrame(int value) {
        readyValue = value & 0xFFFF;
        return frame(ID_READY, new byte[]{(byte) (value >> 8), (byte) value, 0x00});
    }

    /**
     * Takes one packet written by the app (at most 20 bytes). Returns the answer once the frame is
     * complete, or null while it is not, or when the frame needs no answer.
     */
    public byte[] receive(byte[] packet) {
        received = ByteUtil.concat(received, packet);
        if (received.length > 0 && received[0] != MARK[0]) {
            received = new byte[0];
            return null;
        }
        if (received.length < 4) {
            return null;
        }
        int size = u16(received, 2) + 4 + MARK.length;
        if (received.length < size) {
            return null;
        }
        byte[] frame = Arrays.copyOfRange(received, 0, size);
        received = Arrays.copyOfRange(received, size, received.length);
        return answer(frame);
    }

    /** Answer to one whole frame written by the app, or null if none is due. */
    public byte[] answer(byte[] command) {
        if (command.length < 8 || command[0] != MARK[0] || command[1] != MARK[1]) {
            return null;
        }
        int end = u16(command, 2) + 4;  // end of the checksum
        if (command.length < end || end < 8) {
            return null;
        }
        int sum = ByteUtil.checksum(command, 4, end - 6);
        if (u16(command, end - 2) != sum) {
            return null;
        }
        int fields = end - 2 - 6;       // bytes between the sequence and the checksum
        byte[] result = {(byte) status, command[4], command[5], command[end - 4], command[end - 3]};
        if (fields >= 11) {
            return frame(ID_CONTROL_RESULT, result);
        }
        if (readyValue >= 0 && fields <= 5 && command[end - 3] == 0x00
                && u16(command, end - 5) == readyValue) {
            readyValue = -1;
            return null;
        }
        result[0] = 0x00;
        switch (u16(command, 6)) {
            case ID_GPS_QUERY:
                return frame(ID_GPS, result);
            case ID_STATE_QUERY:
                return frame(ID_STATE, result);
            case ID_CAR_QUERY:
                return frame(ID_CAR, result);
            default:
                return null;
        }
    }

    private byte[] frame(int id, byte[] payload) {
        sequence = (sequence + 1) & 0xFFFF;
        byte[] body = ByteUtil.concat(MARK, new byte[2], new byte[]{(byte) (sequence >> 8), (byte) sequence,
                (byte) (id >> 8), (byte) id}, payload);
        int length = body.length - 4 + 2;
        body[2] = (byte) (length >> 8);
        body[3] = (byte) length;
        int sum = ByteUtil.checksum(body, 4, body.length - 4);
        return ByteUtil.concat(body, new byte[]{(byte) (sum >> 8), (byte) sum}, MARK);
    }

    private static int u16(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }
}
