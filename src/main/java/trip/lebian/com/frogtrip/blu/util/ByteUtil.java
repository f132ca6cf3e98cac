/*
 * Helpers for the framed protocol described below. wrap finishes a frame whose body already starts
 * with the flag and a length placeholder, and checksum sums its bytes. The conversions handle
 * big-endian numbers and UTF-8 strings, and splitPackets cuts a finished frame into 20-byte
 * writes.
 */
package trip.lebian.com.frogtrip.blu.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字节处理
 * <p/>
 * 帧格式：标志 0x7E 0x10 | 长度(2) | 序号(2) | 命令字(2) | 数据 | 校验(2) | 帧尾 0x7E 0x10，
 * 长度为第 4 字节起到校验为止的字节数，多字节数值均为大端。
 */
public class ByteUtil {

    private static final Charset CHARSET = Charset.forName("UTF-8");
    private static final int PACKET_SIZE = 20;  //BLE 单包最大 20 字节

    public static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, pos, part.length);
            pos += part.length;
        }
        return result;
    }

    /**
     * 封帧：填长度，补校验和帧尾
     */
    public static byte[] wrap(byte[] body, byte[] tail) {
        // Counts the body bytes from offset 4 plus 2 for the checksum, e.g. an 11-byte body gives
        // 9.
        int length = body.length - 4 + 2;
        // Covers only sequence, command and data, so the length bytes filled in below do not
        // change it.
        byte[] checksum = shortToBytes((short) checksum(body, 4, body.length - 4));
        byte[] frame = concat(body, checksum, tail);
        // Written big-endian into the concatenated frame, not into the caller's body array.
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        return frame;
    }

    /**
     * 校验：各字节无符号值之和取低 16 位
     */
    public static int checksum(byte[] data, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            // The mask treats each byte as unsigned, e.g. 0x01 and 0xFF sum to 0x0100.
            sum += data[i] & 0xFF;
        }
        return sum & 0xFFFF;
    }

    public static byte[] toBytes(short value, boolean bigEndian) {
        if (bigEndian) {
            // The byte cast keeps only the low 8 bits of each shift, e.g. 0x1234 gives {0x12,
            // 0x34}.
            return new byte[]{(byte) (value >> 8), (byte) value};
        }
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] shortToBytes(short value) {
        return toBytes(value, true);
    }

    public static byte[] stringToBytes(String value) {
        return value.getBytes(CHARSET);
    }

    public static String bytesToString(byte[] data) {
        return new String(data, CHARSET);
    }

    //无符号大端
    public static int bytesToInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            // Only the last four bytes survive the shifts, e.g. {0x01, 0x02} gives 258.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static int readInt(byte[] data, int offset) {
        // Reads four bytes at offset as a signed big-endian int; offset + 3 must lie inside the
        // array.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }

    //按 BLE 单包大小分包
    public static List<byte[]> splitPackets(byte[] data) {
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += PACKET_SIZE) {
            // The last packet holds the remainder, e.g. 45 bytes give 20, 20 and 5; empty input
            // gives no packets.
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
        }
        return packets;
    }
}
