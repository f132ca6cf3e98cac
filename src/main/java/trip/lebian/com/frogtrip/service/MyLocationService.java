/*
 * onCreate sets up a Baidu LocationClient for high-accuracy bd09ll positions with GPS every 5
 * seconds. onStartCommand loads the rented car and the trip start time, goes foreground and starts
 * the client. Each location passes through recordLocation, which appends a node to the GPS track
 * database and pushes the rounded distance and cost into MyApplication. lastLatLng and
 * totalDistance live only in memory and are resumed from the last stored node, so the distance
 * keeps growing across service restarts until the track is cleared.
 */
package trip.lebian.com.frogtrip.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.database.MyDatabaseManager;
import trip.lebian.com.frogtrip.database.NodeGPS;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.vo.CarInfo;

/**
 * 行程中定位：前台通知（id 1008655，停止服务后由调用方取消），每次定位记录一个轨迹点，
 * 并更新 MyApplication 的里程（公里）和费用（元）。
 */
public class MyLocationService extends Service {

    private static final int NOTIFICATION_ID = 1008655;
    private static final String CHANNEL_ID = "trip";
    /**
     * Milliseconds between location requests.
     */
    private static final int SCAN_SPAN = 5000;

    private LocationClient locationClient;
    private CarInfo carInfo;        //租用车辆，含时费和里程费
    private long startTime;         //行程开始时间
    private LatLng lastLatLng;      //上一个定位点
    private double totalDistance;   //累计里程，米

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setScanSpan(SCAN_SPAN);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                recordLocation(location);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reloaded on each start; with no saved car, distance is still updated but cost is not.
        carInfo = (CarInfo) SharedPrefs.loadObject(this, "carInfo");
        startTime = SharedPrefs.getStartTime(this);
        // No saved start time means the trip is timed from now.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        startForeground(NOTIFICATION_ID, buildNotification());
        locationClient.start();
        // Sticky: the system may restart the service with a null intent, which this method never
        // reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationClient.stop();
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        // Channels exist only from Android 8.0; creating an existing channel again keeps it as it
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "行程", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("行程进行中")
                .setOngoing(true)
                .build();
    }

    private void recordLocation(BDLocation location) {
        // Null locations, and ones with a longitude below 1e-10 (zero included), are ignored and
        // leave the track unchanged.
        if (location == null || location.getLongitude() < 0.0000000001) {
            return;
        }
        MyApplication app = MyApplication.getInstance();
        MyDatabaseManager databaseManager = app.getDatabaseManager();
        //轨迹被清空说明行程重新开始
        NodeGPS lastNode = databaseManager.getLastNode();
        if (lastNode == null) {
            lastLatLng = null;
            totalDistance = 0;
        } else if (lastLatLng == null) {
            lastLatLng = new LatLng(lastNode.getmLatitude(), lastNode.getmLongitude());
            totalDistance = lastNode.getDistance();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (lastLatLng != null) {
            // Adds the straight-line metres between consecutive locations; the first location of a
            // trip adds nothing.
            totalDistance += DistanceUtil.getDistance(lastLatLng, latLng);
        }
        lastLatLng = latLng;

        NodeGPS node = new NodeGPS();
        node.setmLatitude(latLng.latitude);
        node.setmLongitude(latLng.longitude);
        node.setTimeStamp(System.currentTimeMillis());
        node.setDistance((float) totalDistance);
        node.setMaxSpeed(location.getSpeed());
        node.setDirection((int) location.getDirection());
        databaseManager.insert(node);

        // Metres to kilometres rounded to two decimals, e.g. 12345.6 m gives round(1234.56) =
        // 1235, so 12.35 km.
        float km = Math.round(totalDistance / 10) / 100f;
        app.setDistance(km);
        if (carInfo != null) {
            // Minutes are truncated, so 89 seconds count as 1; 10 km at rate 2 plus 30 minutes at
            // rate 0.5 gives 35.00 after rounding to two decimals.
            long minutes = (System.currentTimeMillis() - startTime) / 60000;
            float cost = km * carInfo.getKilometreExpenses() + minutes * carInfo.getTimeExpenses();
            app.setCost(Math.round(cost * 100) / 100f);
        }
    }
}
