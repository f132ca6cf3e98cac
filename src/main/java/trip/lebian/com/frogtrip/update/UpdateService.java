/*
 * onStartCommand checks the URL, then a worker thread runs download and posts the outcome to the
 * main thread. On success the downloaded version is recorded and ApkInstaller is started; on
 * failure a toast is shown. Every path ends with stopSelf(startId).
 */
package trip.lebian.com.frogtrip.update;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import trip.lebian.com.frogtrip.install.ApkInstaller;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;

/**
 * 下载新版本apk（extra "downurl"）到 download/frogTrip.apk，下载完成后记录已下载的版本并打开安装界面。
 */
public class UpdateService extends Service {

    /**
     * Fixed target, so each download overwrites the previous file.
     */
    private final String apkPath = Environment.getExternalStorageDirectory() + "/download/frogTrip.apk";
    /**
     * Posts results to the main thread, where the toast and the installer are started.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or an empty URL ends this start without downloading.
        final String downUrl = intent == null ? null : intent.getStringExtra("downurl");
        if (downUrl == null || downUrl.equals("")) {
            ToastUtils.show(this, "下载地址错误");
            // stopSelf(startId) stops the service only if no later start has arrived, so a second
            // download still running is not cut off.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ToastUtils.show(this, "正在下载新版本");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(downUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // The version from loadVersionInfo is marked as downloaded before the
                            // install screen opens.
                            SharedPrefs.setDownLoadOk(UpdateService.this, SharedPrefs.loadVersionInfo(UpdateService.this));
                            ApkInstaller.install(UpdateService.this, apkPath, true);
                        } else {
                            ToastUtils.show(UpdateService.this, "下载失败，请稍后重试");
                        }
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    private boolean download(String downUrl) {
        File file = new File(apkPath);
        file.getParentFile().mkdirs();
        try {
            // Synchronous call, made on the worker thread.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(downUrl).build()).execute();
            try {
                // Responses outside 2xx return false without writing the file.
                if (!response.isSuccessful()) {
                    return false;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // out is closed even if the copy fails; the outer finally closes the response
                    // and its body stream.
                    out.close();
                }
                return true;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After any exception the partly written file is deleted, so an interrupted copy is
            // not left behind.
            file.delete();
            return false;
        }
    }
}
