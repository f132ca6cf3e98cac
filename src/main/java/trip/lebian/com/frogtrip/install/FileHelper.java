/*
 * Makes an existing file world-readable so another app's installer can read it; missing files are
 * skipped.
 */
package trip.lebian.com.frogtrip.install;

import java.io.File;

/**
 * 安装前的文件处理
 */
public class FileHelper {

    /**
     * 让下载好的安装包对安装程序可读
     */
    public static void prepareApk(String path) {
        File apkFile = new File(path);
        if (apkFile.exists()) {
            apkFile.setReadable(true, false);
        }
    }
}
