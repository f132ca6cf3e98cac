/*
 * Reads a whole file into a byte array and returns it as one Base64 string.
 */
package trip.lebian.com.frogtrip.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件内容转 Base64 文本，用于上传图片
 */
public class FileEncoder {

    //读取失败时返回 ""
    public static String encode(File file) {
        // A missing file has length 0, and opening it then throws, which gives "".
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked, so it loops; if the file shrinks, the loop
            // stops at end of stream and the remaining bytes stay zero.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // NO_WRAP leaves out line breaks.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }
}
