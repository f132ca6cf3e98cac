/*
 * Opens the system package installer for an APK file with an ACTION_VIEW intent, choosing a
 * content URI or a file URI by SDK level. It returns without doing anything when autoInstall is
 * false.
 */
package trip.lebian.com.frogtrip.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 调起系统安装界面安装apk
 */
public class ApkInstaller {

    /**
     * @param apkPath     安装包路径
     * @param autoInstall 是否自动弹出安装，否则不弹出
     */
    public static void install(Context context, String apkPath, boolean autoInstall) {
        if (!autoInstall) {
            return;
        }
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From Android N a file URI in an intent is rejected, so the file is shared through
            // FileProvider with this authority, and read permission is granted to the installer.
            Uri contentUri = FileProvider.getUriForFile(context, "trip.lebian.com.frogtrip.fileprovider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
