/*
 * Finds a byte pattern in a buffer by trying each start position and comparing bytes in turn.
 */
package trip.lebian.com.frogtrip.blu.util;

/**
 * 帧分隔查找
 */
public class Crc {

    /**
     * 返回分隔符在数据中第一次出现的位置，找不到返回 -1（空分隔符不分隔任何数据）
     */
    public static int findDelimiter(byte[] data, byte[] pattern) {
        if (pattern.length == 0) {
            return -1;
        }
        // Stops where the pattern no longer fits, e.g. {0x10, 0x7E} in {0x7E, 0x10, 0x7E, 0x10} is
        // found at 1.
        for (int i = 0; i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
