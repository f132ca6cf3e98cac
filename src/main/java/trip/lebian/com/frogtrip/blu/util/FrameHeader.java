/*
 * Builds the six-byte frame head with a rolling 16-bit sequence number.
 */
package trip.lebian.com.frogtrip.blu.util;

/**
 * 帧头：标志 0x7E 0x10、长度（封帧时填写）、序号
 */
public class FrameHeader {

    private static int sequence = 0;

    public static synchronized byte[] build() {
        // Incremented before use, so the first frame gets 1 and 0xFFFF wraps to 0.
        sequence = (sequence + 1) & 0xFFFF;
        return new byte[]{0x7e, 0x10, 0x00, 0x00, (byte) (sequence >> 8), (byte) sequence};
    }
}
