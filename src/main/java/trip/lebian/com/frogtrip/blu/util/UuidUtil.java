/*
 * Treats null, empty or whitespace-only UUID strings as empty.
 */
package trip.lebian.com.frogtrip.blu.util;

/**
 * UUID 字符串处理
 */
public class UuidUtil {

    public static boolean isEmpty(String uuid) {
        return uuid == null || uuid.trim().length() == 0;
    }
}
