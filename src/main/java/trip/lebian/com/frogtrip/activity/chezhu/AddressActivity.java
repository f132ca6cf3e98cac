/*
 * Lets the user pick a return-car address on a map and saves it to the server. Location fixes from
 * the LocationClient center the map once. The first fix also creates the GeoCoder and attaches the
 * search text watcher. After that, each map drag or typed keyword refills the shared pois list
 * through reverse geocoding or a city POI search, and both list adapters show that same list.
 * Tapping an entry converts its coordinates and calls submitAddress. If the stored expiration has
 * passed, it refreshes the access token first; then postAddress sends the address and finishes
 * with RESULT_OK and the address text.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.LocationPoiAdapter;
import trip.lebian.com.frogtrip.adapter.PoiSearchAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.CoordinateConverter2;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.LoginVO;

/**
 * The activity is itself the text watcher, location listener, map status listener and geocoder
 * listener, so every callback below works directly on the same fields.
 */
public class AddressActivity extends BaseActivity implements TextWatcher, BDLocationListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    private Context context = this;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    //地图
    private MapView mapView;
    private ListView poiListView;
    private BaiduMap baiduMap;
    private MyLocationConfiguration.LocationMode locationMode;
    /**
     * One list backs both poiAdapter and searchAdapter; it is only cleared and refilled in place,
     * never reassigned, so both adapters keep showing whatever the latest reverse geocode or
     * keyword search put in it.
     */
    private List<PoiInfo> pois = new ArrayList<>();
    /**
     * Starts at (0, 0) and is replaced with a new LatLng on every location fix.
     */
    private LatLng currentLatLng = new LatLng(0.0, 0.0);
    private LocationPoiAdapter poiAdapter;
    private LocationClient locationClient;
    /**
     * True until the first fix arrives; only that fix animates the map to the user's position.
     */
    private boolean firstLocate = true;

    //搜索
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private ListView searchPoiList;
    private PoiSearchAdapter searchAdapter;

    /**
     * Stays null until the first location fix, and that null check also makes
     * onMapStatusChangeFinish ignore map moves before then.
     */
    private GeoCoder geoCoder;
    /**
     * City name from the latest fix, used to scope keyword searches in afterTextChanged.
     */
    private String city;
    /**
     * Empty means a new address; a non-empty id is added to the request in postAddress.
     */
    private String addressId = "";

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_address);
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);

        toolbar.setTitle("");
        toolbarTitle.setText("设置还车地址");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        initMap();
    }

    @Override
    protected void initData() {
        String id = getIntent().getStringExtra("addressId");
        Log.e(TAG, "initData: " + id);
        // AddressSetActivity passes "" when adding and an item's id when editing; an empty value
        // keeps addressId empty, so postAddress leaves the addressId parameter out.
        if (!id.equals("")) {
            addressId = id;
        } else {
            addressId = "";
        }
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 地图初始化
     */
    private void initMap() {
        mapView = (MapView) findViewById(R.id.main_bdmap);
        baiduMap = mapView.getMap();
        poiListView = (ListView) findViewById(R.id.main_pois);

        searchLayout = (RelativeLayout) findViewById(R.id.main_top_RL);
        searchEdit = (EditText) findViewById(R.id.main_search_address);
        searchPoiList = (ListView) findViewById(R.id.main_search_pois);
        // Both adapters are built on the same pois list, so every refill calls
        // notifyDataSetChanged on each to update both views.
        searchAdapter = new PoiSearchAdapter(this, pois, currentLatLng);

        searchPoiList.setAdapter(searchAdapter);
        searchPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The converted pair is later read as index 0 for latitude and index 1 for
                // longitude by postAddress.
                double[] latLon = CoordinateConverter2.convert(pois.get(position).location.latitude, pois.get(position).location.longitude);
                Log.e(TAG, "onItemClick: " + latLon[0] + "//////+" + latLon[1]);
                submitAddress(latLon, searchAdapter.getSummary(position));
            }
        });

        poiAdapter = new LocationPoiAdapter(this, pois);
        poiListView.setAdapter(poiAdapter);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                double[] latLon = CoordinateConverter2.convert(pois.get(position).location.latitude, pois.get(position).location.longitude);
                Log.e(TAG, "onItemClick: " + latLon[0] + "//////+" + latLon[1]);
                submitAddress(latLon, searchAdapter.getSummary(position));

            }
        });
        // Zoom 18 matches the level used when the first fix recenters the map.
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18.0f).build());
        baiduMap.setMapStatus(u);
        baiduMap.setOnMapStatusChangeListener(this);
        baiduMap.setMyLocationEnabled(true);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // bd09ll asks for fixes in the map SDK's own latitude/longitude system, the one the map
        // view and geocoder work in here.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        // Request a fix every 1000 ms; after the first, a fix only updates the location data.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus status) {

    }

    /**
     * 地图拖动结束传递位置
     *
     * @param status 地图当前的状态
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (geoCoder == null)
            return;
        // The map center after the drag is reverse-geocoded; the answer arrives in
        // onGetReverseGeoCodeResult and replaces the pois list.
        LatLng target = status.target;
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(target);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * 百度地图定位监听
     *
     * @param location 定位结果
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null || baiduMap == null)
            return;
        //围绕自己变化
        MyLocationData data = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(location.getDirection())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        // Every fix, about once a second, updates the location marker, currentLatLng and city; the
        // setup further down runs only on the first one.
        baiduMap.setMyLocationData(data);
        if (firstLocate) {
            //改变地图定位的视角
            firstLocate = false;
            MapStatusUpdate update = MapStatusUpdateFactory
                    .newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18.0f);
            baiduMap.animateMapStatus(update);
        }
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        city = location.getCity();
        // The search watcher and the geocoder are set up once, on the first fix.
        if (geoCoder != null)
            return;
        // Attaching the watcher only now means no keyword search can run before a fix has set
        // city.
        searchEdit.addTextChangedListener(this);
        geoCoder = GeoCoder.newInstance();
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        // Reverse-geocoding the user's own position fills the list once before any drag happens.
        reverseGeoCodeOption.location(new LatLng(location.getLatitude(), location.getLongitude()));
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * 处理搜索动作，
     *
     * @param editable 编辑框的可编辑内容
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the box only hides the search results; pois is left as it is and still shows in
        // the bottom list.
        if (editable.length() == 0 || "".equals(editable.toString())) {
            searchPoiList.setVisibility(View.GONE);
            return;
        }

        // A new PoiSearch is created on every text change, and each one destroys itself once its
        // result has been handled.
        final PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null POI list (no matches) still clears pois, so both lists go empty while the
                // search list is made visible.
                pois.clear();
                if (poiResult.getAllPoi() != null) {
                    pois.addAll(poiResult.getAllPoi());
                }
                poiAdapter.notifyDataSetChanged();
                searchAdapter.notifyDataSetChanged();
                searchPoiList.setVisibility(View.VISIBLE);
                ViewUtil.hideKeyboard(searchEdit, AddressActivity.this);
                poiSearch.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        PoiCitySearchOption option = new PoiCitySearchOption();
        option.keyword(editable.toString());
        option.city(city);
        // Only the first page, at most 10 matches, is requested.
        option.pageCapacity(10);
        option.pageNum(1);

        poiSearch.searchInCity(option);

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * GeoCoder位置逆解析处理
     *
     * @param reverseGeoCodeResult 被解析的结果
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Reverse-geocode results replace whatever a keyword search last put in pois, since both
        // share the list.
        pois.clear();
        if (reverseGeoCodeResult.getPoiList() != null) {
            pois.addAll(reverseGeoCodeResult.getPoiList());
        }
        poiAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * 提交地址
     *
     * @param latLn   纬度， 经度
     * @param address 地址详情
     */
    public void submitAddress(double[] latLn, String address) {
        // Expiration is compared as epoch milliseconds: a stored 1000 against a clock of 2000
        // counts as expired and takes the refresh branch, while 3000 would skip straight to
        // postAddress.
        if (!NetworkUtils.isNetworkAvailable(AddressActivity.this)) {
            DialogUtils.showMessage(AddressActivity.this, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            // The loading dialog opened here, like the one in the else branch, is closed by
            // postAddress's onAfter or by the refresh failure handler.
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            // The new expiration and access token are saved before postAddress
                            // builds its Bearer header from SharedPrefs.loadUser.
                            SharedPrefs.saveString(AddressActivity.this.context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(AddressActivity.this.context, "token", vo.getAccessToken().getValue());
                            postAddress(latLn, address);
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            // When the refresh fails, the loading dialog is closed, the error
                            // is shown and nothing is posted.
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, msg);
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            postAddress(latLn, address);
        }
    }

    private void postAddress(double[] latLn, final String address) {
        RequestParams params = new RequestParams(context);
        params.putString("address", address);
        params.putDouble("lat", latLn[0]);
        params.putDouble("lng", latLn[1]);
        // An empty addressId omits the parameter; this is the only difference in the request
        // between adding and editing an address.
        if (!addressId.equals("")) {
            params.putString("addressId", addressId);
        }
        OkHttpUtils.post()
                .tag(context)
                .url(BaseURL.BASE_URL + "/rest/api/backAddress/put")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {

                        // The chosen address text goes back to the caller; AddressSetActivity
                        // reloads its list when it gets RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("address", address);
                        setResult(RESULT_OK, intent);
                        AddressActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        ToastUtils.showToast(AddressActivity.this.context, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // onAfter closes the dialog after both success and failure.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 生命周期管理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop first, then the map layer and view are released; geoCoder is
        // destroyed only if a fix ever created it.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        mapView = null;
    }
}
