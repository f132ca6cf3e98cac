/*
 * Shows a map for setting an address. It requests coarse location permission, runs one low-power
 * location fix, drops a draggable marker at the result and centres the map there. When the marker
 * is dragged and released, the map is cleared, a fresh marker is placed at the drop point, and a
 * reverse geocode of that point is started; the returned address is logged. latitude and longitude
 * hold the last fixed or dropped position and are written by both the location callback and the
 * drag listener. startLocation runs only from the permission callback, so the location client may
 * never exist.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.util.DialogUtils;
import org.prinetix.StatusBarHelper;

/**
 * Description: 车主地址设置页面
 */

public class OwerAddressActivity extends BaseActivity {

    private TextView titleView;
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * This stays null until the permission callback runs startLocation, which is why onDestroy
     * checks it.
     */
    private LocationClient locationClient;// 定位相关
    /**
     * Zero until a location fix or a marker drop sets it; the marker is always placed from these
     * two fields.
     */
    private double latitude = 0.0; //纬度
    private double longitude = 0.0; //经度

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_ower_address);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleView.setText("设置地址");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        mapView = (MapView) findViewById(R.id.mapview);
        baiduMap = mapView.getMap(); //获取百度地图
        // Zoom is set once here; LocationReceiver later moves only the map centre.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        baiduMap.animateMapStatus(msu);
        baiduMap.setMyLocationEnabled(true);
    }

    @Override
    protected void initData() {
        // Location is not started here; it starts from the onRefresh path of the listener in
        // requestLocationPermission.
        requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});

        baiduMap.setOnMarkerDragListener(
                new BaiduMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDrag(Marker marker) {
                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        // All overlays are cleared, and one marker is re-added where it was
                        // dropped. The reverse geocode below uses the same position.
                        latitude = marker.getPosition().latitude;
                        longitude = marker.getPosition().longitude;
                        baiduMap.clear();

                        // 设置显示点
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.mipmap.icon_location);

                        // 设置点的在地图的属性
                        OverlayOptions options = new MarkerOptions()
                                .position(new LatLng(latitude, longitude))
                                .icon(bitmap).anchor(0.5f, 0.5f).zIndex(9)
                                .draggable(true);

                        // 在地图设置标注点
                        baiduMap.addOverlay(options);
                        //地址解析
                        final GeoCoder geoCoder = GeoCoder.newInstance();
                        // A new GeoCoder is made for each drop, held final so its own callback can
                        // destroy it once the result arrives.
                        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                        LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                        reverseGeoCodeOption.location(latLng);
                        geoCoder.reverseGeoCode(reverseGeoCodeOption);
                        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                            @Override
                            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                            }

                            @Override
                            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                // The address is only logged; it is not kept in a field or shown
                                // on screen.
                                String address = reverseGeoCodeResult.getAddress(); //获取逆地理编码的地址信息
                                Log.e(TAG, "onGetReverseGeoCodeResult: address=" + address);
                                // Destroys the geocoder made for this drop, so each drop's
                                // geocoder lives for one result.
                                geoCoder.destroy();
                            }
                        });
                    }

                    @Override
                    public void onMarkerDragStart(Marker marker) {

                    }
                }
        );
    }
    @Override
    protected void initClick() {
    }
    @Override
    public void onClick(View v) {

    }

    private void requestLocationPermission(String[] permissions) {
        // onRefresh starts location. onDataLoaded ignores the list it is given and instead shows a
        // dialog offering the system location-source settings.
        requestRuntimePermission(permissions, new DataListener() {
            @Override
            public void onRefresh() {
                startLocation();
            }

            @Override
            public void onDataLoaded(List<String> dataList) {
                DialogUtils.showConfirmDialog(OwerAddressActivity.this, "请在定位服务设置中打开GPS精确定位",
                        new View.OnClickListener() { //去设置
                            @Override
                            public void onClick(View v) {
                                // Opens the system location settings screen, then closes the
                                // confirm dialog.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
            }
        });
    }

    /**
     * 定位结果监听，定位成功后在地图上标注当前位置
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) { //接收定位结果
            // A longitude below 1e-10, for example 0.0, is reported as a failure, and no marker is
            // drawn or centred.
            if (location.getLongitude() < 1e-10) {
                Toast.makeText(OwerAddressActivity.this, "定位失败", Toast.LENGTH_LONG).show();
            } else {
                // These are stored in the shared fields, so the marker below and any later drag
                // start from this fix.
                latitude = location.getLatitude(); //纬度
                longitude = location.getLongitude(); //经度

                // 设置显示点
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_location);
                // 设置点的在地图的属性
                OverlayOptions options = new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .icon(bitmap).anchor(0.5f, 0.5f).zIndex(9)
                        .draggable(true);
                // 在地图设置标注点
                baiduMap.addOverlay(options);
                // Moves only the map centre to the fix, keeping the zoom set in initView.
                LatLng latLng = new LatLng(latitude, longitude); //准备移动的位置
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            }
            // This runs on both success and failure, so each start yields a single result; another
            // fix needs startLocation again.
            locationClient.stop(); //停止定位
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Each call builds a new client on the application context and registers a new receiver,
        // so it is meant to run once per permission result.
        locationClient = new LocationClient(getApplicationContext());
        // Options are set before start() so the first fix already uses them.
        configureLocationOption(); //配置定位参数
        locationClient.registerLocationListener(new LocationReceiver()); //注册监听函数
        locationClient.start();
    }

    /**
     * 配置定位参数
     */
    private void configureLocationOption() {
        LocationClientOption locationOption = new LocationClientOption();
        // Low-power mode with GPS off fits the coarse location permission that is requested.
        locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); //低功耗定位模式
        // Fixes are asked for in the same bd09ll coordinate system that the map's LatLng markers
        // use.
        locationOption.setCoorType("bd09ll");//百度经纬度坐标系
        locationOption.setIsNeedAddress(false);
        locationOption.setOpenGps(false); //不打开GPS
        locationOption.setIsNeedLocationDescribe(false);
        locationOption.setIsNeedLocationPoiList(false);
        locationOption.setIgnoreKillProcess(true);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setEnableSimulateGps(false);
        locationClient.setLocOption(locationOption);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is passed the activity's resume, pause and destroy calls so it stays in step
        // with the activity.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The client exists only if startLocation ran, so a screen left before permission resolved
        // skips this.
        if (locationClient != null) {
            locationClient.stop();
        }
        // The map is destroyed before super.onDestroy, after location updates have been stopped.
        mapView.onDestroy();
        super.onDestroy();
    }
}
