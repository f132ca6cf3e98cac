/*
 * Builds the path from getExternalFilesDir(DIRECTORY_DOWNLOADS) and the file name, and deletes the
 * file only when it exists.
 */
package trip.lebian.com.frogtrip.install;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载目录中的安装包文件
 */
public class ApkFiles {

    /**
     * 删除下载目录（getExternalFilesDir(DOWNLOADS)）中的旧安装包
     */
    public static void clearApk(Context context, String fileName) {
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }
}
