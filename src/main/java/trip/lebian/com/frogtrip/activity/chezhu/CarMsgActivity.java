/*
 * Shows the owner's car on a Baidu map with its address, range and battery level, and lets the
 * user start navigation from the device's position to the car. initData checks the network and the
 * stored access token, refreshing the token first when it has expired. fetchVehicleInfo then loads
 * the car, and showCarInfo fills the views, converts the car's GPS fix to Baidu coordinates and
 * stores it as the route end. Location permission is requested only after that; when it is
 * granted, a one-shot LocationClient fix fills the route start. The start and end fields are
 * shared by these callbacks and onClick, which opens navigation only once both points are set.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.bd.BNaviMainActivity;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.custom.ChargeProgressBar;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.CheZhuCarVo;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.OwerCarInfo;

/**
 * 车主 - 车辆信息
 */
public class CarMsgActivity extends BaseActivity {

    /**
     * Refers to this activity, so the anonymous callbacks below can hand it to the helper classes.
     */
    private Context context = this;
    private ChargeProgressBar chargeProgress;//图形充电进度显示布局
    private TextView addressText;//地址文字
    private TextView mileageText;//里程文字
    private TextView batteryText;//电量进度文字描述
    private LinearLayout navLayout;//导航按钮
    /**
     * Each field stays 0 until it is filled: the end pair by showCarInfo, the start pair by
     * LocationReceiver. onClick treats any value not above 0 as not yet known.
     */
    private double startLat, startLng, endLat, endLng;//导航起点和终点坐标
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Created in startLocation, so it stays null until permission has been granted and
     * startLocation has run.
     */
    private LocationClient locationClient;
    private TextView toolbarTitle;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_car_msg);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("车辆信息");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        chargeProgress = (ChargeProgressBar) findViewById(R.id.cp_ac_carmsg);
        addressText = (TextView) findViewById(R.id.tv_ac_carmsg_address);
        mileageText = (TextView) findViewById(R.id.tv_ac_carmsg_licheng);
        batteryText = (TextView) findViewById(R.id.tv_ac_carmsg_dianliang);
        navLayout = (LinearLayout) findViewById(R.id.ll_daohang);

        mapView = (MapView) findViewById(R.id.mapview_carmsg);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // The maximum level comes first: zoom is limited to levels 5 through 21.
        baiduMap.setMaxAndMinZoomLevel(21, 5);
    }

    @Override
    protected void initData() {
        baiduMap.setMyLocationEnabled(true);
        // Starts at zoom 15. showCarInfo later moves the centre to the car with newLatLng, which
        // keeps this zoom level.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        mapView.showZoomControls(false);
        checkTokenAndLoad();
    }

    @Override
    protected void initClick() {
        navLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both points are required. For example, if the car position arrived but the device fix
        // failed, startLat is still 0, so the toast is shown instead of navigation. Coordinates at
        // or below zero, as in the southern or western hemisphere, are rejected the same way.
        if (startLat <= 0 || startLng <= 0 || endLng <= 0 || endLat <= 0) {
            ToastUtils.showToast(this, "没有定位到您的位置");
            return;
        }
        // Both pairs are in Baidu coordinates: the end comes from convertGpsToBd09 and the start
        // from the bd09ll location option.
        Intent i = new Intent(this, BNaviMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("fromLat", startLat);
        bundle.putDouble("fromLgt", startLng);
        bundle.putDouble("toLat", endLat);
        bundle.putDouble("toLgt", endLng);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Runs before the vehicle request. With no network it shows a dialog and stops. Otherwise it
     * opens the loading dialog and fetches the vehicle, either directly or after a token refresh.
     */
    private void checkTokenAndLoad() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }
        // The expiration is stored as a string of epoch milliseconds. A value equal to the current
        // time already counts as expired.
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            // This request sends the refresh token under the Token scheme, unlike the Bearer
            // access token used by the data request.
            OkHttpUtils
                    .get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            LoginVO vo = JSON.parseObject(data, LoginVO.class);
                            // Both values are saved before fetchVehicleInfo runs, because it reads
                            // the token again through SharedPrefs.loadUser for its Authorization
                            // header.
                            SharedPrefs.saveString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            fetchVehicleInfo();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On this path the vehicle request never runs, so its onAfter cannot
                            // close the loading dialog; it is closed here instead.
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, msg);
                        }

                        @Override
                        public void onAfter(int code) {

                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            fetchVehicleInfo();
        }
    }

    /**
     * The views are filled only when the response, its location string and its info object are all
     * non-null; otherwise the screen is left unchanged. onAfter closes the loading dialog opened
     * by checkTokenAndLoad after both success and failure.
     */
    private void fetchVehicleInfo() {
        OkHttpUtils
                .get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/get")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        CheZhuCarVo vo = JSON.parseObject(data, CheZhuCarVo.class);
                        if (vo != null) {
                            String location = vo.getLocation();
                            OwerCarInfo carInfo = vo.getInfo();
                            if (location != null && carInfo != null) {
                                showCarInfo(location, carInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public void onAfter(int code) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * An empty address string leaves the earlier text in place; the map, range and battery views
     * are still updated.
     */
    private void showCarInfo(String address, OwerCarInfo carInfo) {
        if (!address.equals("")) {
            addressText.setText(address);
        }
        if (carInfo != null) {
            double lat = carInfo.getLat();
            double lgt = carInfo.getLgt();
            // The server position is treated as raw GPS and converted, so the marker, the camera
            // and the navigation end all share the map's coordinate system.
            LatLng carCurrent = convertGpsToBd09(lat, lgt);
            endLat = carCurrent.latitude;
            endLng = carCurrent.longitude;
            addCarMarker(baiduMap, R.mipmap.icon_car_green, carCurrent);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(convertGpsToBd09(lat, lgt)));
            mileageText.setText("可行驶里程：" + carInfo.getEndurance() + "公里");
            // Quantity is a fraction. For example, 0.456 times 100 is 45.6, and the int cast
            // truncates it to 45%.
            batteryText.setText("当前电量：" + ((int) (carInfo.getQuantity() * 100)) + "%");
            chargeProgress.setProgress(carInfo.getQuantity());
            // Exactly 0.2 counts as low and gets the red border, while 0.21 gets green.
            if (carInfo.getQuantity() > 0.2) {
                chargeProgress.setBorderColor(Color.GREEN);
            } else {
                chargeProgress.setBorderColor(Color.RED);
            }
            // Device location is requested only here, so the route start cannot exist before the
            // car info has loaded.
            requestLocationPermission(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION
            });
        }
    }

    /**
     * 添加车辆位置图标
     */
    public void addCarMarker(BaiduMap baiduMap, int icon, LatLng location) {
        BitmapDescriptor car = BitmapDescriptorFactory
                .fromResource(icon);

        // Anchor 0.5, 0.5 centres the icon over the car's position.
        MarkerOptions option = new MarkerOptions().position(location).icon(car).anchor(0.5f, 0.5f);

        // Each call adds a new overlay; earlier markers are not removed.
        baiduMap.addOverlay(option);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the map view before the activity itself is torn down.
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Uses GPS as the source type and returns the point in Baidu's coordinate system, the one the
     * map displays.
     */
    private LatLng convertGpsToBd09(double lat, double lgt) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat, lgt));
        return converter.convert();
    }

    /**
     * onRefresh starts the location fix. onDataLoaded receives the denied permissions and shows a
     * dialog whose button opens the system location settings and then closes the dialog.
     */
    private void requestLocationPermission(String[] permissionList) {
        requestRuntimePermission(permissionList, new DataListener() {
            @Override
            public void onRefresh() {
                startLocation();
            }

            @Override
            public void onDataLoaded(List<String> deniedPermission) {
                DialogUtils.showConfirmDialog(context, "请在定位服务设置中打开GPS精确定位", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivity(i);
                        DialogUtils.dismissConfirmDialog();
                    }
                });
            }
        });
    }

    /**
     * Creates a new client on each call. The listener is registered before start so the first
     * result reaches LocationReceiver.
     */
    private void startLocation() {
        locationClient = new LocationClient(getApplicationContext());
        setLocationOption();
        locationClient.registerLocationListener(new LocationReceiver());
        locationClient.start();
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // Battery-saving mode with GPS turned off, so the fix comes from network positioning.
        // Results are in bd09ll, matching the converted car position.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(false);
        option.setOpenGps(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A longitude below 1e-10, including 0 from a failed fix, counts as failure. It leaves
            // the start point at 0, which keeps onClick blocked.
            if (location.getLongitude() < 0.0000000001d) {
                Toast.makeText(CarMsgActivity.this, "定位失败", Toast.LENGTH_LONG).show();
            } else {
                startLat = location.getLatitude();
                startLng = location.getLongitude();
            }
            // Stopping after the first callback makes this a single fix. No further positions
            // arrive unless startLocation runs again.
            locationClient.stop();
        }
    }
}
