/*
 * A screen with no layout that runs bike navigation setup in two asynchronous steps, engine
 * initialization and then route planning between the two points, before it opens the guide screen.
 * Each failure shows a toast and closes the screen, and success also closes it after launching the
 * guide.
 */
package trip.lebian.com.frogtrip.bd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.model.LatLng;

import trip.lebian.com.frogtrip.activity.zuche.BNaviGuideActivity;
import trip.lebian.com.frogtrip.util.ToastUtils;

/**
 * 导航到车辆：起终点（百度坐标）由 extras fromLat、fromLgt、toLat、toLgt 传入，
 * 初始化骑行导航引擎并规划路线，成功后进入导航界面。
 */
public class BNaviMainActivity extends Activity {

    private BikeNavigateHelper bikeNavigateHelper;
    private LatLng startPt;
    private LatLng endPt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra defaults to 0, which gives a point at latitude 0, longitude 0 rather
        // than an error.
        startPt = new LatLng(intent.getDoubleExtra("fromLat", 0), intent.getDoubleExtra("fromLgt", 0));
        endPt = new LatLng(intent.getDoubleExtra("toLat", 0), intent.getDoubleExtra("toLgt", 0));

        bikeNavigateHelper = BikeNavigateHelper.getInstance();
        // Route planning starts only from the success callback, because the engine must be ready
        // first.
        bikeNavigateHelper.initNaviEngine(this, new IBEngineInitListener() {
            @Override
            public void engineInitSuccess() {
                routePlan();
            }

            @Override
            public void engineInitFail() {
                ToastUtils.show(BNaviMainActivity.this, "导航引擎初始化失败");
                finish();
            }
        });
    }

    private void routePlan() {
        BikeNaviLaunchParam param = new BikeNaviLaunchParam().stPt(startPt).endPt(endPt);
        bikeNavigateHelper.routePlanWithParams(param, new IBRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
            }

            @Override
            public void onRoutePlanSuccess() {
                startActivity(new Intent(BNaviMainActivity.this, BNaviGuideActivity.class));
                // Finishing removes this layoutless screen from the back stack, so leaving the
                // guide does not return to it.
                finish();
            }

            @Override
            public void onRoutePlanFail(BikeRoutePlanError error) {
                ToastUtils.show(BNaviMainActivity.this, "路线规划失败");
                finish();
            }
        });
    }
}
