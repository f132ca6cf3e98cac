/*
 * Runs a bound service that downloads the app's APK through the system DownloadManager and, when
 * it finishes, hands the file to the installer. Clients call the binder to queue a download,
 * cancel one, choose auto-install or poll progress. Each queued id is recorded with its file path
 * in downloadPaths. The completion receiver, registered in onCreate and unregistered in onDestroy,
 * uses that map to find the file and reads autoInstall at that moment.
 */
package trip.lebian.com.frogtrip.install;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.util.LongSparseArray;
import android.widget.Toast;

import java.io.File;

public class DownloadService extends Service {

    private DownloadManager downloadManager;

    /**
     * Only ids queued through this binder have an entry, so completion broadcasts for any other
     * download look up null and take the logging branch.
     */
    private LongSparseArray<String> downloadPaths;

    private DownloadCompleteReceiver completeReceiver;

    private long downloadId;

    private DownloadBinder binder = new DownloadBinder();

    //是否自动弹出安装
    private boolean autoInstall = false;
    //下载进度
    private int progress = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadPaths = new LongSparseArray<>();
        completeReceiver = new DownloadCompleteReceiver();
        registerReceiver(completeReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(completeReceiver);
        super.onDestroy();
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the id extra yields -1, which has no entry in downloadPaths.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //判断下载失败或者成功
            String apkPath = downloadPaths.get(downloadId);
            Toast.makeText(context, apkPath + "", Toast.LENGTH_LONG).show();
            // The same broadcast arrives whether the download failed or succeeded, so a progress
            // of 100 or more, queried again here, is treated as success before preparing and
            // installing.
            if (apkPath != null && !apkPath.isEmpty() && binder.getProgress(downloadId) >= 100) {
                FileHelper.prepareApk(apkPath);
                //调用ApkInstaller安装Apk
                ApkInstaller.install(context, apkPath, autoInstall);
            } else {
                Log.e("DownloadFinishReceiver", "apkPath is null");
            }
        }
    }

    public class DownloadBinder extends Binder {

        /**
         * 开始下载
         */
        public long enqueueDownload(String downloadUrl) {
            // Called with the same file name used as the destination below, before the new request
            // is queued.
            ApkFiles.clearApk(DownloadService.this,
                    "frogtrip.apk");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            //指定下载路径和下载文件名
            File apkFile = new File(
                    getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "frogtrip.apk");   //设置保存的路径
            // The file sits in the app-specific external downloads directory, with the same fixed
            // name for every download.
            request.setDestinationUri(Uri.fromFile(apkFile));
            //设置下载时和下载后在系统的下载管理器中的显示的标题
            request.setTitle("青蛙出行");
            downloadId = downloadManager.enqueue(request);//执行下载
            Log.d("DownloadBinder", apkFile.getAbsolutePath());
            //存储下载文件的路径
            downloadPaths.put(downloadId, apkFile.getAbsolutePath());
            return downloadId;
        }

        /**
         * Removes the download from DownloadManager and calls clearApk on the fixed file name. The
         * id's entry in downloadPaths is kept.
         */
        public void cancelDownload(long downloadId) {
            downloadManager.remove(downloadId);
            ApkFiles.clearApk(DownloadService.this,
                    "frogtrip.apk");
        }

        /**
         * Takes effect for any download that completes after the call, since the receiver reads
         * the field only when a completion broadcast arrives.
         */
        public void setAutoInstall(boolean auto) {
            autoInstall = auto;
        }

        /**
         * 获取下载进度
         */
        public int getProgress(long downloadId) {
            int progress = 0;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int downloadBytes = cursor.getInt(cursor.getColumnIndex(
                            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Multiplying by 1.0f forces float division. For example, 5,000,000 of
                    // 10,000,000 bytes gives 50.
                    progress = (int) ((downloadBytes * 1.0f / totalBytes) * 100);
                    DownloadService.this.progress = progress;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return progress;
        }
    }
}
