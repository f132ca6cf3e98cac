/*
 * Subclasses build their screen through four hooks called in a fixed order, and any caller can
 * request runtime permissions through the static helper, which asks from the top activity held by
 * MyApplication. Only one request runs at a time: the static listener marks it as pending and
 * later requests wait in a static queue. Whichever BaseActivity receives the result answers that
 * listener and starts the next waiting request.
 */
package trip.lebian.com.frogtrip.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.listener.DataListener;

/**
 * 所有页面的基类：onCreate 依次调用 setContent、initView、initData、initClick，
 * 并提供标题栏返回和运行时权限申请。
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Lets onRequestPermissionsResult tell this helper's result apart from other permission
     * requests made on the same activity.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static DataListener permissionListener;
    // 系统一次只处理一组权限申请：申请中再来的申请等上一组有结果后再发
    private static final List<Runnable> waitingRequests = new ArrayList<>();

    /**
     * Holds the runtime subclass's simple name, not "BaseActivity".
     */
    protected final String TAG = getClass().getSimpleName();
    protected Toolbar toolbar;
    protected MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so setContent and the later hooks can use it.
        app = MyApplication.getInstance();
        setContent();
        initView();
        initData();
        initClick();
    }

    protected abstract void setContent();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    //点击标题栏返回键关闭页面
    protected void setNavigationFinish(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Needs an action bar installed first, for example through setSupportActionBar; without one
     * getSupportActionBar returns null.
     */
    protected void setNavigationHomeAsUp(boolean show) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    /**
     * 申请运行时权限：全部已授予时调用 onRefresh，否则向系统申请，结果中被拒绝的权限交给 onDataLoaded。
     */
    public static void requestRuntimePermission(String[] permissions, DataListener listener) {
        // The system dialog is shown over the topmost live activity, so at least one activity must
        // be alive.
        Activity activity = MyApplication.getTopActivity();
        List<String> needed = new ArrayList<>();
        // Only permissions not yet granted are asked for; if every one is already granted,
        // onRefresh runs synchronously.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            listener.onRefresh();
        } else if (permissionListener != null) {
            // The queued lambda checks the permissions again when it runs. Example: if A and B
            // both need the camera and A's dialog grants it, B gets onRefresh without a second
            // dialog.
            waitingRequests.add(() -> requestRuntimePermission(permissions, listener));
        } else {
            // Setting the listener before asking marks a request as pending, so calls made
            // meanwhile are queued.
            permissionListener = listener;
            ActivityCompat.requestPermissions(activity, needed.toArray(new String[needed.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with another code, or arriving when no request is pending, are left to super.
        if (requestCode != PERMISSION_REQUEST_CODE || permissionListener == null) {
            return;
        }
        DataListener listener = permissionListener;
        // Cleared before the listener runs, so a request made from inside the listener starts at
        // once instead of waiting in the queue.
        permissionListener = null;
        List<String> denied = new ArrayList<>();
        // grantResults runs parallel to permissions; each entry that is not PERMISSION_GRANTED is
        // reported as denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onRefresh();
        } else {
            listener.onDataLoaded(denied);
        }
        if (!waitingRequests.isEmpty()) {
            // Each result starts only the head of the queue; that request may finish at once or
            // open the next dialog.
            waitingRequests.remove(0).run();
        }
    }
}
