/*
 * Converts between byte arrays and uppercase hex text, two characters per byte.
 */
package trip.lebian.com.frogtrip.blu.util;

/**
 * 十六进制字符串与字节数组互转
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking after the shift keeps negative bytes in range, e.g. {0x0A, (byte) 0xFF}
            // gives "0AFF".
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last character, e.g. "ABC" gives {0xAB}.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return data;
    }
}
