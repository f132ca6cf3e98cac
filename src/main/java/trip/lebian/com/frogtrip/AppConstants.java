/*
 * CACHE_DIR is evaluated when the interface is first initialized, so MyApplication.getInstance()
 * must already return the application by then. FROG_TRIP_DIR lies under external storage.
 */
package trip.lebian.com.frogtrip;

import android.os.Environment;

import java.io.File;

import trip.lebian.com.frogtrip.application.MyApplication;

/**
 * 程序会用到的一些常量
 */
public interface AppConstants {

    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;

    /**
     * 程序缓存目录
     */
    String CACHE_DIR = MyApplication.getInstance().getCacheDir().getAbsolutePath();

    String FROG_TRIP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "frog" + File.separator + "trip";

}
