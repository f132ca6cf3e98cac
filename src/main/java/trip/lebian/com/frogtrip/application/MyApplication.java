/*
 * Application singleton that initializes the map SDK and the trip database at start, tracks live
 * activities in a list ordered by most recent resume, and holds the current trip's id, rent type,
 * distance and cost. Lifecycle callbacks registered in onCreate keep the list current, and the
 * lookup and finish helpers compare each activity's runtime simple class name with the given name.
 * GPS nodes live in the database and distance and cost live only in memory, so resetTrip clears
 * all three together.
 */
package trip.lebian.com.frogtrip.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.LinkedList;

import trip.lebian.com.frogtrip.database.DatabaseHelper;
import trip.lebian.com.frogtrip.database.MyDatabaseManager;
import trip.lebian.com.frogtrip.database.NodeGPS;

/**
 * 应用入口：记录打开的页面（按类名查找和关闭），以及行程中的轨迹、里程和费用。
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance and getTopActivity return or read null before the
     * application has been created.
     */
    private static MyApplication instance;

    /**
     * Activities are added on creation, moved to the end on each resume and removed on destroy, so
     * the last element is the most recently resumed live activity.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();
    private MyDatabaseManager databaseManager;

    private String tripId = "";
    private int rentType = 1;   //1 日租，2 月租
    private float distance;     //行程里程，公里
    private float cost;         //行程费用，元

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SDKInitializer.initialize(this);
        // The writable database is opened once at start and shared through getDatabaseManager.
        databaseManager = new MyDatabaseManager(new DatabaseHelper(this).getWritableDatabase());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //最近回到前台的页面排在最后
                activities.remove(activity);
                // Removing before adding keeps each activity in the list only once while moving it
                // to the end.
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * 当前在最上层的页面
     */
    public static Activity getTopActivity() {
        // Returns null when no activity is alive.
        return instance.activities.isEmpty() ? null : instance.activities.getLast();
    }

    /**
     * 按类名查找打开的页面，没有时返回 null
     */
    public Activity getActivity(String name) {
        // When several live activities share a class, the first in list order is returned, which
        // is the one resumed least recently.
        for (Activity activity : activities) {
            if (activity.getClass().getSimpleName().equals(name)) {
                return activity;
            }
        }
        return null;
    }

    //关闭该类名的页面
    public void finishActivity(String name) {
        // The loop runs over a snapshot, so the list can change while activities finish.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getSimpleName().equals(name)) {
                activity.finish();
            }
        }
    }

    //关闭除该类名以外的所有页面
    public void finishActivitiesNotMatching(String name) {
        // Example: "MainActivity" finishes every live activity whose simple class name differs
        // from it.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.getClass().getSimpleName().equals(name)) {
                activity.finish();
            }
        }
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public int getRentType() {
        return rentType;
    }

    public void setRentType(int rentType) {
        this.rentType = rentType;
    }

    public MyDatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    /**
     * 本次行程记录的轨迹点
     */
    public ArrayList<NodeGPS> getGpsNodes() {
        // Reads the nodes from the database on each call.
        return databaseManager.getNodes();
    }

    //行程开始：清空轨迹、里程和费用
    public void resetTrip() {
        databaseManager.clearNodes();
        distance = 0;
        cost = 0;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }
}
