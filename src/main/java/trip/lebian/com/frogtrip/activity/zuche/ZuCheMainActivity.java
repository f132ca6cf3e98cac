/*
 * Drives the rental map screen. It gets one location fix, fetches the cars within a radius of that
 * point and orders them by distance. It then shows them twice: as map markers in carMarkers and as
 * pager pages in pageViews, both built from sortedCars, so index i in one matches index i in the
 * other. Choosing a car, by tapping its marker or swiping to its page, swaps that marker for a
 * highlight marker in the same list slot and remembers the replaced icon so the next choice can
 * restore it. Reserving, cancelling, locking, unlocking and ending a trip are REST calls that
 * first compare the stored token expiry with the clock and, when it has passed, fetch a new token
 * before sending the request. Trip state lives in SharedPrefs under carInfo, reserveVo, tripStatus
 * and tripid; these calls write it, and initData, the location callback and refreshUserView read
 * it back to restore the reserved page or the running trip panel.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.l;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.prinetix.StatusBarHelper;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.ViewPagerAdapter;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.SettingActivity;
import trip.lebian.com.frogtrip.activity.YaoYueActivity;
import trip.lebian.com.frogtrip.activity.chezhu.AuditActivity;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.bd.BNaviMainActivity;
import trip.lebian.com.frogtrip.custom.MyViewPager;
import trip.lebian.com.frogtrip.model.ToggleHolder;
import trip.lebian.com.frogtrip.database.NodeGPS;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.service.MyLocationService;
import trip.lebian.com.frogtrip.util.DensityUtil;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.CarInfo;
import trip.lebian.com.frogtrip.vo.CreditInfo;
import trip.lebian.com.frogtrip.vo.CreditVo;
import trip.lebian.com.frogtrip.vo.EndPaymentInfo;
import trip.lebian.com.frogtrip.vo.EndVo;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.NearCarVo;
import trip.lebian.com.frogtrip.vo.ReserveVo;
import trip.lebian.com.frogtrip.vo.UserTwoInfo;
import trip.lebian.com.frogtrip.vo.UserTwoVo;
import trip.lebian.com.frogtrip.vo.UserVo;
import trip.lebian.com.frogtrip.vo.XingChengItem;
import trip.lebian.com.frogtrip.vo.XingChengVo;

/**
 * Acts as the map's load callback, so onMapLoaded sets the first zoom. It is also the click
 * listener for every view wired in initClick, so all taps arrive in onClick(View) and are told
 * apart by view id.
 */
public class ZuCheMainActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback {
    //上下文
    private Context activityContext = this;
    private DrawerLayout drawerLayout;
    private RelativeLayout contentLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Mirrors the drawer's real state from the toggle callbacks. The center avatar button reads it
     * to choose between closing and opening the drawer, so it must stay in step with
     * onDrawerOpened and onDrawerClosed.
     */
    private boolean drawerOpened = false;
    /**
     * Stays 0 until the runnable posted in initData measures the drawer after layout.
     * onDrawerSlide skips moving the content while it is 0.
     */
    private float drawerWidth;
    /**
     * Recreated by every startLocation call and stopped after the first fix its listener receives,
     * so each permission request yields one fresh location rather than a stream.
     */
    private LocationClient locationClient;
    /**
     * Set true only in initData and false in onPause. refreshUserView rebuilds the reserved-car
     * page only while it is true.
     */
    private boolean pageVisible = false;
    /**
     * True when the screen was opened with the fromunlock extra. It switches the rent button, the
     * location callback and onResume into trip mode, and a successful stopTrip sets it back to
     * false.
     */
    private boolean fromUnlock = false;
    /**
     * Written only by updateMyLocation; both stay 0 until the first accepted fix.
     */
    private double currentLat = 0;
    private double currentLng = 0;
    /**
     * Null until the first accepted location fix. The distance sort, the page distance labels and
     * the walking route all measure from it, so it is set before loadNearbyCars is called.
     */
    private LatLng currentLatLng;
    /**
     * Holds the route overlay currently drawn. It is removed before a new route is added and when
     * the pager is closed or an order is cancelled, so at most one route shows.
     */
    private OverlayManager overlayManager = null;
    /**
     * The info window created by showCarRoute. Closing code calls hideInfoWindow whenever this is
     * non-null.
     */
    private InfoWindow infoWindow = null;

    /**
     * Copies of the stored user fields, refreshed on each refreshUserView call. An empty token
     * means the user is logged out.
     */
    private String token;
    private String iconPath;
    private String userName;
    private String userPhone;

    //用户信息控件
    private RoundedImageView headerImage;
    private TextView loginText;
    private TextView headerNameText;
    private TextView headerStatusText;
    private TextView menuPhoneText;
    private TextView menuTripText;
    private TextView menuWalletText;
    private TextView menuCouponText;
    private TextView menuInviteText;
    private TextView menuGuideText;
    private TextView menuSettingText;

    private RoundedImageView centerImage;
    private TextView rentNowText;
    private ImageView locateImage;
    /**
     * totalText and totalLayout swap visibility: each tap hides the tapped one and shows the
     * other.
     */
    private TextView totalText;
    private TextView fiveText;
    private TextView fourText;
    private LinearLayout totalLayout;

    //viewpager
    private List<View> pageViews = new ArrayList<>();
    /**
     * Replaced with a new adapter on every showCarPages call.
     */
    private ViewPagerAdapter pagerAdapter;
    /**
     * Index of the selected pager page, updated by onPageSelected. The circle button reserves
     * sortedCars at this index and requestReserveCar decorates the page at this index, so pages
     * and sortedCars have to share one order.
     */
    private int currentIndex = 0;

    private ImageView carImage;
    private TextView spareInfoText;
    private TextView carPlateText;
    private TextView carBrandText;
    private TextView mileageText;
    private TextView costText;
    private TextView unlockText;
    private TextView spareText;
    private TextView endTripText;
    /**
     * Shows the trip duration as HH:MM:SS. Its base is moved back by the time already elapsed
     * since the trip was created, so reopening the screen continues the count instead of
     * restarting at zero.
     */
    private Chronometer tripChronometer;

    //车辆信息
    private List<CarInfo> nearbyCarList = new ArrayList<>();
    /**
     * A one-element list holding only the stored reserved car, so refreshUserView can show a
     * single page for it instead of all nearby cars.
     */
    private List<CarInfo> reservedCarList = new ArrayList<>();

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Reused for every camera move; each move builds a new status, so the field only holds the
     * last one requested.
     */
    private MapStatus mapStatus;

    private ImageView closePanelImage;
    /**
     * The in-trip panel. Opening slides it up by 280dp and closing slides it back to 0; each
     * animation assumes the panel starts from the other end.
     */
    private FrameLayout tripPanel;
    /**
     * First and last recorded track points, set by the trip timer on each tick and used to pick a
     * zoom from how far apart they are.
     */
    private LatLng startLatLng;
    private LatLng endLatLng;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_main);

        new StatusBarHelper(this).setTransparentBar(ContextCompat.getColor(this, R.color.colorBlack));
    }

    /**
     * Only looks up views. The trip panel's labels, chronometer and car image are searched inside
     * tripPanel, so their ids resolve to that panel's children. initData reads pagerLayout,
     * carPager and circleImage, so it depends on these lookups having run first.
     */
    @Override
    protected void initView() {
        //侧滑菜单
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_ac_main_content);

        mapView = (MapView) findViewById(R.id.map_view);

        headerImage = (RoundedImageView) findViewById(R.id.item_header);
        centerImage = (RoundedImageView) findViewById(R.id.rv_center);
        locateImage = (ImageView) findViewById(R.id.iv_ac_main_dingwei);
        rentNowText = (TextView) findViewById(R.id.tv_ac_main_go);

        loginText = (TextView) findViewById(R.id.tv_header_load);
        menuTripText = (TextView) findViewById(R.id.tv_menu_xingcheng);
        menuWalletText = (TextView) findViewById(R.id.tv_menu_qianbao);
        menuCouponText = (TextView) findViewById(R.id.tv_menu_youhuiquan);
        menuInviteText = (TextView) findViewById(R.id.tv_menu_yaoyue);
        menuGuideText = (TextView) findViewById(R.id.tv_menu_zhinan);
        menuSettingText = (TextView) findViewById(R.id.tv_menu_shezhi);

        headerNameText = (TextView) findViewById(R.id.tv_header_name);
        headerStatusText = (TextView) findViewById(R.id.tv_header_status);
        menuPhoneText = (TextView) findViewById(R.id.tv_menu_phone);

        totalText = (TextView) findViewById(R.id.tv_main_totle);
        fiveText = (TextView) findViewById(R.id.tv_ac_main_ll_five);
        fourText = (TextView) findViewById(R.id.tv_ac_main_ll_four);
        totalLayout = (LinearLayout) findViewById(R.id.ll_ac_main_totle);

        carPager = (MyViewPager) findViewById(R.id.vp_ac_zuchemain);
        circleImage = (ImageView) findViewById(R.id.iv_circle);
        pagerLayout = (RelativeLayout) findViewById(R.id.rl_ac_zuchemain_vp);

        tripPanel = (FrameLayout) findViewById(R.id.fl_ac_zuchemai);
        closePanelImage = (ImageView) findViewById(R.id.iv_ac_chezhumain_close);
        endTripText = (TextView) findViewById(R.id.tv_ac_zuchemai_end);
        unlockText = (TextView) findViewById(R.id.tv_ac_zuchemain_ex);

        carBrandText= (TextView) tripPanel.findViewById(R.id.tv_ac_main_pinpai);
        carPlateText = (TextView) tripPanel.findViewById(R.id.tv_ac_main_carnumber);
        tripChronometer = (Chronometer) tripPanel.findViewById(R.id.tv_ac_main_time);
        mileageText = (TextView) tripPanel.findViewById(R.id.tv_ac_main_licheng);
        costText = (TextView) tripPanel.findViewById(R.id.tv_ac_main_xiaofei);
        carImage = (ImageView) tripPanel.findViewById(R.id.iv_ac_main_car);
    }

    /**
     * One third of the screen height in pixels, set in initData. The circle button moves up by
     * this plus 30dp so it ends above the raised pager.
     */
    private int pagerHeight;
    private int circleWidth;
    private int pagerBottomMargin;
    /**
     * Filled from the reservation response or from the stored reserveVo. While it is empty, the
     * scan button on a page does nothing.
     */
    private String unlockCode = "";
    /**
     * Id of the car last reserved or restored from storage. It is sent as carId to the reserve
     * endpoint and passed to UploadImgActivity together with the unlock code.
     */
    private String carId = "";
    /**
     * The in-trip redraw timer created by startTripTimer. onPause cancels it and onResume starts a
     * new one when fromUnlock is set, so only the latest one keeps running.
     */
    private CountDownTimer tripTimer = null;
    /**
     * Counts the time since the reservation was made. showReservedView cancels any previous timer
     * before starting another, and onDestroy cancels the last one.
     */
    private CountDownTimer reserveTimer = null;

    /**
     * Runs with the views already bound. It reads the launch extras, sizes the pager and decides
     * from the stored trip status whether swiping is allowed. It then wires the drawer, map and
     * route listeners, and ends by asking for location permission, whose onRefresh callback starts
     * the first location fix.
     */
    @Override
    protected void initData() {
        pageVisible = true;
        // Resets the trip mileage label; startTripTimer later overwrites it with the distance of
        // the newest track point.
        mileageText.setText("0km");
        //是否是从开锁流程进入该界面
        if (getIntent().getBooleanExtra("fromunlock", false)) {
            fromUnlock = true;
        }

        if (getIntent().getBooleanExtra("frompay", false)) {
            app.finishActivitiesNotMatching("ZuCheMainActivity");
        }

        // Read before the pager is enabled, because noActiveTrip is derived from it just below.
        String tripStatus = SharedPrefs.loadUser(activityContext).getTripStatus();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pagerLayout.getLayoutParams();
        // For example, a 1920px-high screen gives 640px; the same value is reused in the circle
        // button animations.
        pagerHeight = DensityUtil.getScreenHeight(activityContext) / 3;
        layoutParams.height = pagerHeight;
        pagerBottomMargin = layoutParams.bottomMargin;
        pagerLayout.setLayoutParams(layoutParams);
        // Status "4" or an empty string means no trip is active, so the pager can be swiped. Any
        // other value sets noActiveTrip to false, which locks the pager on the reserved car.
        if (!tripStatus.equals("4") && !tripStatus.equals("")) {
            noActiveTrip = false;
        } else {
            noActiveTrip = true;
        }
        carPager.setEnable(noActiveTrip);


        // Registered here and unregistered in onDestroy; setLoadStatus only receives ToggleHolder
        // events between the two calls.
        EventBus.getDefault().register(this);

        // Posted so it runs after the first layout pass; before that, both widths read 0.
        drawerLayout.post(new Runnable() {
            @Override public void run() {
                drawerWidth = drawerLayout.getWidth();
                circleWidth = circleImage.getWidth();
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.string_drawer_open,
                R.string.string_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpened = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpened = true;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Moves the content sideways by the drawer's width times the slide offset, so the
                // content follows the drawer instead of being covered; a 300px drawer at offset
                // 0.5 shifts it 150px. The drawerWidth check only blocks this until the posted
                // runnable has measured the drawer.
                if (drawerWidth != 0) ViewCompat.setTranslationX(contentLayout, drawerView.getWidth() * slideOffset);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // Zoom is clamped between 5 and 21; the fixed zoom levels used elsewhere, 10 to 18, fall
        // inside this range.
        baiduMap.setMaxAndMinZoomLevel(21,5);
        baiduMap.setOnMapLoadedCallback(this);

        // Selection by marker tap: the tapped car's marker is swapped for a highlight marker, the
        // previous highlight goes back to its saved icon, the camera centers on the car and the
        // pager moves to the matching page.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override public boolean onMarkerClick(Marker marker) {
                // Tells onPageSelected that the coming page change came from a marker tap, so it
                // skips its own marker swap and the highlight is not swapped twice.
                markerClicked = true;
                // Looked up before the marker is removed; it is -1 when the tapped marker is not
                // in carMarkers.
                int clickedIndex = carMarkers.indexOf(marker);

                /**
                 * 选中一个，还原上一个
                 * */
                if (selectedLatLng != null && selectedIcon != null && selectedMarker != null) {
                    int oldIndex = carMarkers.indexOf(selectedMarker);
                    selectedMarker.remove();
                    MarkerOptions options = new MarkerOptions().position(selectedLatLng).icon(selectedIcon).anchor(0.5f, 0.5f);
                    Marker oldMarker = (Marker) baiduMap.addOverlay(options);
                    // The restored marker goes back into the slot the highlight held.
                    if (oldIndex >= 0) {
                        carMarkers.add(oldIndex, oldMarker);
                        carMarkers.remove(oldIndex + 1);
                    }
                }

                // The tapped marker's position and icon are saved before it is removed; the next
                // selection uses them to rebuild the ordinary marker.
                selectedLatLng = marker.getPosition();
                selectedIcon = marker.getIcon();
                marker.remove();
                selectedMarker = createCarMarker(baiduMap, R.mipmap.ic_launcher, marker.getPosition());
                // Puts the highlight marker into the tapped marker's slot by adding then removing.
                // For example, slot 2 of [a,b,c,d] becomes [a,b,c',c,d] and then [a,b,c',d], which
                // keeps the list size and its alignment with sortedCars.
                if (clickedIndex >= 0) {
                    carMarkers.add(clickedIndex, selectedMarker);
                    carMarkers.remove(clickedIndex + 1);
                }

                // Only the target is set, so the camera pans to the car without changing zoom.
                mapStatus = new MapStatus.Builder().target(marker.getPosition()).build();
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

                LatLng clickLatLng = marker.getPosition();
                // The page is found by exact equality of the tapped marker's coordinates and the
                // car's coordinates, and markers are created from those same values. If several
                // cars share coordinates, the last match sets the page.
                for (int i = 0; i < sortedCars.size(); i++) {
                    CarInfo carInfo = sortedCars.get(i);
                    double lat = carInfo.getLat();
                    double lgt = carInfo.getLgt();

                    if (clickLatLng.latitude == lat && clickLatLng.longitude == lgt) {
                        carPager.setCurrentItem(i);
                    }
                }

                return false;
            }
        });

        //获取地图控件引用
        baiduMap.getUiSettings();

        //不显示缩放控件
        mapView.showZoomControls(false);

        // The listener's walking result draws the route that showCarRoute asks for.
        routePlanSearch = RoutePlanSearch.newInstance();
        RoutePlanListener listener = new RoutePlanListener();
        routePlanSearch.setOnGetRoutePlanResultListener(listener);

        // The permission callback starts location, so the first fix, the car list and the user
        // refresh all begin here.
        requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * The onRefresh callback starts a new location client. onDataLoaded shows a confirm dialog
     * whose button opens the system location source settings and dismisses the dialog. It is
     * called at start, from the locate button and after a cancelled order, and each call produces
     * a fresh fix.
     */
    private void requestLocationPermission(String[] permissions) {
        BaseActivity.requestRuntimePermission(permissions, new DataListener() {
            @Override
            public void onRefresh() {
                startLocation();
            }

            @Override
            public void onDataLoaded(List<String> data) {
                DialogUtils.showConfirmDialog(activityContext, "请在定位服务设置中打开GPS精确定位", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivity(intent);
                        DialogUtils.dismissConfirmDialog();
                    }
                });
            }
        });
    }

    /**
     * Every control uses this activity as its listener, so a control added here also needs a
     * matching case in onClick(View).
     */
    @Override
    protected void initClick() {
        headerImage.setOnClickListener(this);
        locateImage.setOnClickListener(this);
        centerImage.setOnClickListener(this);
        loginText.setOnClickListener(this);

        menuTripText.setOnClickListener(this);
        menuWalletText.setOnClickListener(this);
        menuCouponText.setOnClickListener(this);
        menuInviteText.setOnClickListener(this);
        menuGuideText.setOnClickListener(this);
        menuSettingText.setOnClickListener(this);
        menuPhoneText.setOnClickListener(this);

        totalText.setOnClickListener(this);
        totalLayout.setOnClickListener(this);

        rentNowText.setOnClickListener(this);
        circleImage.setOnClickListener(this);

        headerStatusText.setOnClickListener(this);

        closePanelImage.setOnClickListener(this);
        endTripText.setOnClickListener(this);
        unlockText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the ids listed below react; any other id falls through to default.
        if (v == null) return;
        switch (v.getId()) {
            case R.id.rv_center:
                if (drawerOpened) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.tv_ac_main_go:
                // Outside a trip the button raises the car pager; in trip mode (fromUnlock) it
                // raises the trip panel instead.
                if (!fromUnlock) {
                    // An empty stored token means not logged in, so the user is sent to login
                    // before any car is shown.
                    if (SharedPrefs.loadUser(activityContext).getToken().equals("")) {
                        startActivity(new Intent(activityContext, LoginActivity.class));
                        ToastUtils.showToast(activityContext, "亲，您还没有登录呦");
                        return;
                    }
                    // The nearby list is cleared when a new request starts, so this check also
                    // reports no cars while a load is in progress.
                    if (nearbyCarList.size() <= 0) {
                        ToastUtils.showToast(activityContext, "附近没有可用车辆");
                        return;
                    }

                    // The pager rises 280dp while the circle button rises the pager height plus
                    // 30dp, ending above the pager. With a 640px pager and 30dp at density 3
                    // (90px), the circle moves up 730px. The close handlers reverse the same
                    // distances.
                    ObjectAnimator moveUp1 = ObjectAnimator.ofFloat(pagerLayout, "translationY",
                            new float[]{0, -DensityUtil.dp2px(activityContext, 280)});
                    ObjectAnimator moveUp2 = ObjectAnimator.ofFloat(circleImage, "translationY",
                            new float[]{0, -(pagerHeight + DensityUtil.dp2px(activityContext, 30))});
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(300);
                    animatorSet.playTogether(moveUp1, moveUp2);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        // Once the pager is up, the first marker, which is the nearest car because
                        // markers follow sortedCars order, is swapped for the highlight marker in
                        // slot 0, and the camera centers on it.
                        @Override public void onAnimationEnd(Animator animation) {
                            if (sortedCars.size() > 0) {
                                selectedLatLng = carMarkers.get(0).getPosition();
                                selectedIcon = carMarkers.get(0).getIcon();
                                carMarkers.get(0).remove();
                                selectedMarker = createCarMarker(baiduMap, R.mipmap.ic_launcher, carMarkers.get(0).getPosition());
                                carMarkers.add(0, selectedMarker);
                                carMarkers.remove(1);

                                mapStatus = new MapStatus.Builder().target(carMarkers.get(0).getPosition()).build();
                                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                            }
                        }
                    });

                    animatorSet.start();
                } else {
                    // Slides the trip panel up 280dp; the close button and an ending without
                    // payment slide it back from -280dp to 0.
                    ObjectAnimator moveUp0 = ObjectAnimator.ofFloat(tripPanel, "translationY",
                            new float[]{0, -DensityUtil.dp2px(activityContext, 280)});
                    moveUp0.setDuration(300).start();
                }
                break;
            case R.id.iv_ac_main_dingwei:
                // Requesting the permission again leads to a new location client, so the map
                // recenters and, outside a trip, the car list reloads.
                requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                break;
            case R.id.tv_main_totle:
                totalLayout.setVisibility(View.VISIBLE);
                totalText.setVisibility(View.GONE);
                break;
            case R.id.ll_ac_main_totle:
                totalText.setVisibility(View.VISIBLE);
                totalLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_ac_chezhumain_close:
                ObjectAnimator moveDown0 = ObjectAnimator.ofFloat(tripPanel, "translationY",
                        new float[]{-DensityUtil.dp2px(activityContext, 280), 0});
                moveDown0.setDuration(300).start();
                break;
            case R.id.tv_ac_zuchemain_ex:
                /**
                 * 1开2关*/
                if (lockState == 1) {
                    lockCar();
                } else {
                    unlockCar();
                }
                break;
            case R.id.tv_ac_zuchemai_end:
                stopTrip();
                break;
            case R.id.iv_circle:
                // Reserves the car on the visible page; currentIndex indexes sortedCars because
                // the pages were built from that list.
                if (sortedCars != null && sortedCars.size() > 0) {
                    reserveCar(sortedCars.get(currentIndex));
                }
                break;
            case R.id.item_header:
                startActivity(new Intent(this, PersonCenterActivity.class));
                break;
            case R.id.tv_header_status:
                // The routing follows the same status values that refreshUserView displays. A user
                // who is not a rental user ("0") goes to verification, rental-user status "1" goes
                // to the audit screen and "2" to the credit screen; anything else goes back to
                // verification.
                UserVo user = SharedPrefs.loadUser(activityContext);
                if (user.getIsRentaluser().equals("0")) {
                    startActivity(new Intent(activityContext, RenZhengActivity.class));
                    return;
                }
                if (user.getIsRenzheng().equals("1")) {
                    startActivity(new Intent(activityContext, AuditActivity.class));
                } else if (user.getIsRenzheng().equals("2")) {
                    startActivity(new Intent(activityContext, CreditActivity.class));
                } else {
                    startActivity(new Intent(activityContext, RenZhengActivity.class));
                }
                break;
            case R.id.tv_header_load:
                // Request code 104 pairs with result code 103 in onActivityResult, which reloads
                // the user with the returned token.
                startActivityForResult(new Intent(this, LoginActivity.class), 104);
                break;
            case R.id.tv_menu_xingcheng:
                // The trip, wallet, coupon and invite entries all need a token; without one, the
                // user gets a toast and the login screen instead.
                if (SharedPrefs.loadUser(activityContext).getToken().equals("")) {
                    startActivity(new Intent(activityContext, LoginActivity.class));
                    ToastUtils.showToast(activityContext, "亲，您还没有登录呦");
                } else {
                    startActivity(new Intent(this, XingChengActivity.class));
                }
                break;
            case R.id.tv_menu_qianbao:
                if (SharedPrefs.loadUser(activityContext).getToken().equals("")) {
                    startActivity(new Intent(activityContext, LoginActivity.class));
                    ToastUtils.showToast(activityContext, "亲，您还没有登录呦");
                } else {
                    startActivity(new Intent(this, MyPocketActivity.class));
                }
                break;
            case R.id.tv_menu_youhuiquan:
                if (SharedPrefs.loadUser(activityContext).getToken().equals("")) {
                    startActivity(new Intent(activityContext, LoginActivity.class));
                    ToastUtils.showToast(activityContext, "亲，您还没有登录呦");
                } else {
                    startActivity(new Intent(this, YouHuiQuanActivity.class));
                }
                break;
            case R.id.tv_menu_yaoyue:
                if (SharedPrefs.loadUser(activityContext).getToken().equals("")) {
                    startActivity(new Intent(activityContext, LoginActivity.class));
                    ToastUtils.showToast(activityContext, "亲，您还没有登录呦");
                } else {
                    startActivity(new Intent(this, YaoYueActivity.class));
                }
                break;
            case R.id.tv_menu_zhinan:
                startActivity(new Intent(this, ZhiNanActivity.class));
                break;
            case R.id.tv_menu_shezhi:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.tv_menu_phone:
                showPhoneDialog(activityContext);
                break;
            default:
                break;
        }
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A longitude below 1e-10, including 0, is treated as a failed fix. Only the toast is
            // shown and no car or trip work happens, though the client is still stopped below.
            if (location.getLongitude() < 1e-10) {
                Toast.makeText(ZuCheMainActivity.this, "定位失败", Toast.LENGTH_LONG).show();
            } else {
                // Set before loadNearbyCars because the distance sort measures from this point.
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                updateMyLocation(location);
                // Outside a trip the fix loads nearby cars. In trip mode it clears the map and the
                // stored track and restores the trip panel from the stored car and reservation.
                if (!fromUnlock) {
                    loadNearbyCars(location.getLatitude(), location.getLongitude());
                } else {
                    baiduMap.clear();
                    // clearNodes empties the track points that startTripTimer draws from, so the
                    // drawn path starts from nothing.
                    MyApplication.getInstance().clearNodes();
                    rentNowText.setText("行驶中");
                    //从开锁页面进来
                    ObjectAnimator moveDown0 = ObjectAnimator.ofFloat(tripPanel, "translationY",
                            new float[]{0,-DensityUtil.dp2px(activityContext, 280)});
                    moveDown0.setDuration(300).start();

                    //开启service
                    startLocationService();

                    // Both objects were saved when the reservation succeeded; the trip display
                    // reads them here instead of asking the server.
                    CarInfo carInfo = (CarInfo) SharedPrefs.loadObject(activityContext, "carInfo");
                    ReserveVo reserveVo = (ReserveVo) SharedPrefs.loadObject(activityContext, "reserveVo");

                    // Time since the trip was created; a negative value, when the creation time is
                    // ahead of the device clock, is clamped to 0. For a trip created 90 s ago, the
                    // base is set 90000 ms in the past, so the first tick shows 00:01:30.
                    long interval = System.currentTimeMillis() - reserveVo.getTrip().getCreateTime();

                    if (interval < 0) {
                        interval = 0;
                    }
                    tripChronometer.setBase(SystemClock.elapsedRealtime() - interval);
                    tripChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            // Replaces the chronometer's own text with HH:MM:SS from
                            // formatDuration.
                            chronometer.setText(formatDuration(SystemClock.elapsedRealtime() - tripChronometer.getBase()));
                        }
                    });
                    tripChronometer.start();

                    l.c(activityContext)
                            .a(BaseURL.BASE_URL + carInfo.getCarImg())
                            .j(R.mipmap.icon_car_defout)
                            .d(R.mipmap.icon_car_defout)
                            .a(carImage);

                    carBrandText.setText(carInfo.getCarModel());
                    carPlateText.setText("车牌号：" + reserveVo.getTrip().getPlateNumber());
                }

                // The token refresh and user reload run only when logged in, and only after a
                // valid fix.
                if (!SharedPrefs.loadUser(activityContext).getToken().equals("")) {
                    refreshTokenAndLoadUser();
                }
            }

            // Stopped on every fix, valid or not, so each client delivers a single location.
            locationClient.stop();
        }
    }

    /**
     * Creates a fresh client each time, applies the options, registers a new listener and starts
     * it; the listener stops the client after its first fix.
     */
    private void startLocation() {
        locationClient = new LocationClient(getApplicationContext());
        setLocationOption();
        MyLocationListener locationListener = new MyLocationListener();
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    private void setLocationOption() {
        LocationClientOption locationOption = new LocationClientOption();
        // Battery-saving mode with GPS off. Coordinates are requested as bd09ll, the type the
        // Baidu map overlays use, so the fix goes straight into LatLng.
        locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        locationOption.setCoorType("bd09ll");
        locationOption.setIsNeedAddress(false);
        locationOption.setOpenGps(false);
        locationOption.setIsNeedLocationDescribe(false);
        locationOption.setIsNeedLocationPoiList(false);
        locationOption.setIgnoreKillProcess(true);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setEnableSimulateGps(false);
        locationClient.setLocOption(locationOption);
    }

    @Override
    public void onMapLoaded() {
        // Only the zoom is set; the camera target is left for the location fix to move.
        mapStatus = new MapStatus.Builder().zoom(15).build();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    private void startLocationService() {
        // The location service is started only when no running service matches its fully qualified
        // class name.
        if (!isServiceRunning(activityContext, "trip.lebian.com.frogtrip.service.MyLocationService")) {
            Intent intent = new Intent(activityContext, MyLocationService.class);
            startService(intent);
        }
    }

    private ClusterManager<CarClusterItem> clusterManager;
    /**
     * Compares the stored expiry, epoch milliseconds kept as a string, with the clock; an expiry
     * equal to or before now counts as expired. When expired, it calls the refresh endpoint with
     * the refresh token, stores the new expiry and access token, then loads the user; otherwise it
     * loads the user at once. Unlike the trip calls, a failed refresh here is ignored and the user
     * is not sent to login.
     */
    private void refreshTokenAndLoadUser() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }
        long expireTime = Long.parseLong(SharedPrefs.loadUser(activityContext).getExpiration());
        if (expireTime <= System.currentTimeMillis()) {
            // Refresh requests send the refresh token with the "Token" scheme, while API calls
            // send the access token with "Bearer".
            OkHttpUtils.get().tag(activityContext)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(activityContext).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            // Saved before loadUser runs, because loadUser("") reads the token
                            // back from storage.
                            SharedPrefs.saveString(activityContext, "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(activityContext, "token", loginVO.getAccessToken().getValue());
                            loadUser("");
                        }

                        @Override public void onFailure(int errorCode, String errorMessage) {

                        }

                        @Override public void onAfter(int id) {

                        }
                    });
        } else {
            loadUser("");
        }
    }

    /**
     * 从服务端获取用户信息，除了车辆信息
     */
    private void loadUser(String authToken) {
        // An empty argument means the stored token is used; onActivityResult passes the token
        // returned by the login screen instead.
        String newToken = authToken.equals("") ? SharedPrefs.loadUser(activityContext).getToken() : authToken;
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/user")
                .addHeader("Authorization", "Bearer " + newToken)
                .build()
                .execute(new ResultCallback() {
                    @Override public void onSuccess(String response) {
                        UserTwoVo userTwoVo = JSON.parseObject(response, UserTwoVo.class);
                        if (userTwoVo != null) {
                            UserTwoInfo newUser = userTwoVo.getUser();
                            //更新
                            SharedPrefs.saveString(activityContext, "carownerStatu", newUser.getCarownerStatus() + "");
                            SharedPrefs.saveString(activityContext, "isCarowne", newUser.getIsCarowner() + "");
                            SharedPrefs.saveString(activityContext, "isRentaluse", newUser.getIsRentaluser() + "");
                            SharedPrefs.saveString(activityContext, "renzheng", newUser.getRentaluserStatus() + "");
                            SharedPrefs.saveString(activityContext, "sex", newUser.getSex() + "");
                            SharedPrefs.saveString(activityContext, "phone", newUser.getPhone() + "");
                            refreshUserView();
                        }
                    }

                    @Override public void onFailure(int errorCode, String errorMessage) {

                    }

                    @Override public void onAfter(int id) {

                    }
                });
    }

    /**
     * The walking route overlay; it is also stored in overlayManager so closing the pager can
     * remove it.
     */
    private WalkingRouteOverlay walkingOverlay = null;
    private BikeNavigateHelper bikeNavigateHelper;
    /**
     * Created in initData with RoutePlanListener attached; searches return asynchronously through
     * that listener.
     */
    private RoutePlanSearch routePlanSearch;

    /**
     * Removes any old route and asks for a walking route from the current location to the car,
     * which RoutePlanListener draws later. It shows an info window at the car with parking time
     * and subsidy, and moves the camera to the car at a zoom chosen from the distance. Needs
     * currentLatLng to be set.
     */
    private void showCarRoute(CarInfo carInfo) {
        if (overlayManager != null) {
            overlayManager.removeFromMap();
        }
        PlanNode stNode = PlanNode.withLocation(currentLatLng);
        PlanNode enNode = PlanNode.withLocation(new LatLng(carInfo.getLat(), carInfo.getLgt()));
        routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
                .from(stNode)
                .to(enNode));

        View view = LayoutInflater.from(activityContext).inflate(R.layout.marker_infowindow, null);
        TextView timeText = (TextView) view.findViewById(R.id.tv_marker_time);
        TextView moneyText = (TextView) view.findViewById(R.id.tv_marker_qian);
        // The subsidy is rounded up to two decimals, so 1.231 becomes 1.24. The parking length is
        // integer-divided from milliseconds to minutes, so 5,430,000 ms gives 90.
        BigDecimal subsidy = BigDecimal.valueOf(carInfo.getParkingSubsidy()).setScale(2, BigDecimal.ROUND_UP);
        timeText.setText("停车时长：" + carInfo.getParkingLength() / 1000 / 60 + "分钟");
        moneyText.setText("停车补贴：" + subsidy + "元");

        infoWindow = new InfoWindow(view, new LatLng(carInfo.getLat(), carInfo.getLgt()), -30);
        baiduMap.showInfoWindow(infoWindow);

        double distance = DistanceUtil.getDistance(currentLatLng, new LatLng(carInfo.getLat(), carInfo.getLgt()));
        // zoomForDistance picks 14, 15 or 18 from how far the car is from the user.
        mapStatus = new MapStatus.Builder().target(new LatLng(carInfo.getLat(), carInfo.getLgt())).zoom(zoomForDistance(currentLatLng, new LatLng(carInfo.getLat(), carInfo.getLgt()))).build();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    /**
     * Does nothing without a location or map view. Otherwise it records the coordinates, sets the
     * location dot with the custom icon and recenters the camera on it at zoom 15.
     */
    private void updateMyLocation(BDLocation location) {
        if (location != null && mapView != null) {
            MyLocationData locationData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            currentLat = location.getLatitude();
            currentLng = location.getLongitude();

            if (baiduMap != null) {
                baiduMap.setMyLocationData(locationData);
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_location);

                // NORMAL mode does not move the camera on location updates, so the explicit
                // animate below does the recentering.
                MyLocationConfiguration setting = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, bitmapDescriptor);
                baiduMap.setMyLocationConfigeration(setting);

                mapStatus = new MapStatus.Builder().target(new LatLng(currentLat, currentLng)).zoom(15).build();
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
            }
        }
    }

    /**
     * Needs a network; without one it only shows a toast. It clears the old list, shows the loader
     * and requests cars within radius 40000 of the point. On success it appends them and sorts,
     * which rebuilds the markers and, when no reservation is stored, the pages.
     */
    private void loadNearbyCars(double lat, double lng) {
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToast(activityContext, "没网啦，请检查网络");
        } else {
            nearbyCarList.clear();
            DialogUtils.showLoading(activityContext, false);
            GetBuilder getBuilder = OkHttpUtils.get().tag(this);
            RequestParams params = new RequestParams(activityContext);
            params.putDouble("latitude", lat);
            params.putDouble("longitude", lng);
            params.putInt("radius", 40000);
            getBuilder.url(BaseURL.BASE_URL + "/rest/api/vehicles/nearby")
                    .params(params.getParams())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String responses) {
                            NearCarVo nearCarVo = JSON.parseObject(responses, NearCarVo.class);
                            List<CarInfo> cars = nearCarVo.getCars();

                            // Appends to a list that was cleared just before the request, so a
                            // repeated fix replaces the cars rather than adding to them.
                            nearbyCarList.addAll(cars);
                            sortCarsByDistance(nearbyCarList);
                        }

                        @Override public void onFailure(int errorCode, String errorMessage) {
                            ToastUtils.showToast(activityContext, errorMessage);
                        }

                        @Override public void onAfter(int id) {
                            // Both branches dismiss the loader, so it closes whether or not the
                            // user is logged in.
                            if (SharedPrefs.loadUser(activityContext).getToken().equals("")) {
                                DialogUtils.dismissLoading();
                            } else {
                                DialogUtils.dismissLoading();
                            }
                        }
                    });
        }
    }

    /**
     * Cars in ascending distance from currentLatLng. carMarkers, and in the nearby flow pageViews,
     * are built from it in the same order, so one index addresses the same car in all three.
     */
    private List<CarInfo> sortedCars = new ArrayList<>();
    /**
     * Together these record the highlighted car: its saved ordinary icon, its position and the
     * highlight marker itself. All three must be set before a later selection can restore the old
     * marker.
     */
    private BitmapDescriptor selectedIcon = null;
    private LatLng selectedLatLng = null;
    private Marker selectedMarker = null;

    /**
     * Sorts by distance, then shows the markers and, when no reservation is stored, the pages.
     * Distances are computed once and sorted on their own; the cars are then matched back to them
     * by recomputed distance.
     */
    private void sortCarsByDistance(List<CarInfo> carInfos) {
        double[] distances = new double[carInfos.size()];

        for (int i = 0; i < carInfos.size(); i++) {
            CarInfo carInfo = carInfos.get(i);
            distances[i] = DistanceUtil.getDistance(new LatLng(carInfo.getLat(), carInfo.getLgt()), currentLatLng);
        }

        // Bubble sort: each outer pass moves the largest remaining distance to the end, so after
        // pass i the last i+1 values are final. For example, [300,120,300] becomes [120,300,300]
        // in the first pass; n cars take up to n(n-1)/2 comparisons.
        for (int i = 0; i < distances.length - 1; i++) {
            for (int j = 0; j < distances.length - i - 1; j++) {
                if (distances[j] > distances[j + 1]) {
                    double temp = distances[j];
                    distances[j] = distances[j + 1];
                    distances[j + 1] = temp;
                }
            }
        }

        sortedCars.clear();
        // The sort kept only the distances, so each car is found again by recomputing its distance
        // and comparing the doubles exactly. This works because DistanceUtil gives the same value
        // for the same pair of points. A distance shared by several cars matches every one of
        // those cars on its first pass, and its repeats are skipped.
        for (int i = 0; i < distances.length; i++) {
            double distance = distances[i];
            if (i > 0 && distance == distances[i - 1]) {
                continue;
            }
            for (int j = 0; j < carInfos.size(); j++) {
                CarInfo carInfo = carInfos.get(j);
                if (distance == DistanceUtil.getDistance(new LatLng(carInfo.getLat(), carInfo.getLgt()), currentLatLng)) {
                    sortedCars.add(carInfo);
                }
            }
        }

        // A stored carInfo means a reservation exists; refreshUserView shows that car's page, so
        // the nearby pages are not built here. The markers are rebuilt either way.
        CarInfo carInfo = (CarInfo) SharedPrefs.loadObject(activityContext, "carInfo");
        if (carInfo == null) {
            showCarPages(sortedCars);
        }
        showCarMarkers(sortedCars);
    }

    /**
     * The pager whose setEnable locks swiping while a trip is reserved or active.
     */
    private MyViewPager carPager;
    private RelativeLayout pagerLayout;
    /**
     * Kept so the next showCarPages can remove it before adding a new one; otherwise each rebuild
     * would add another listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * The last page inflated by showCarPages. requestReserveCar only updates the UI when this is
     * non-null, that is, after at least one page has been built.
     */
    private View currentItemView;
    /**
     * The reserve button above the pager. It is hidden while a reservation is shown and made
     * visible again after a cancel or an ending without payment.
     */
    private ImageView circleImage;

    /**
     * Inflates one page per car showing model, plate, range, seats, image and distance, and wires
     * each page's close, navigation, scan and cancel buttons. It then installs a new adapter at
     * page 0 and a fresh page listener. When a trip is active, page 0 is turned into the reserved
     * view.
     */
    private void showCarPages(List<CarInfo> carInfos) {
        pageViews.clear();
        for (int i = 0; i < carInfos.size(); i++) {
            currentItemView = LayoutInflater.from(activityContext).inflate(R.layout.item_vp_zuchemain, null);

            TextView pinpaiText = (TextView) currentItemView.findViewById(R.id.tv_item_vp_pinpai);
            TextView carNumberText = (TextView) currentItemView.findViewById(R.id.tv_item_vp_carnumber);
            TextView saomaText = (TextView) currentItemView.findViewById(R.id.tv_item_yuyue_saoma);
            TextView cancelText = (TextView) currentItemView.findViewById(R.id.tv_item_yuyue_cancle);
            TextView liChengText = (TextView) currentItemView.findViewById(R.id.tv_item_vp_licheng);
            TextView seatText = (TextView) currentItemView.findViewById(R.id.tv_item_vp_seat);
            TextView daohangText = (TextView) currentItemView.findViewById(R.id.tv_item_vp_daohang);
            ImageView carImage = (ImageView) currentItemView.findViewById(R.id.iv_item_vp_car);
            ImageView carenIcon = (ImageView) currentItemView.findViewById(R.id.iv_item_yuyue_icon);

            pinpaiText.setText(carInfos.get(i).getCarModel());
            carNumberText.setText(carInfos.get(i).getPlateNumber());
            // Range is quantity times 200 with one decimal, so a quantity of 0.65 shows "130.0公里".
            liChengText.setText(String.format("%.1f", carInfos.get(i).getQuantity() * 200.0f) + "公里");
            seatText.setText(carInfos.get(i).getSeatNumber() + "座");

            l.c(activityContext).a(BaseURL.BASE_URL + carInfos.get(i).getCarImg()).d(R.mipmap.icon_car_defout).a(carImage);

            // The distance label keeps its inflated text when no fix has arrived yet.
            if (currentLatLng != null) {
                double distance = DistanceUtil.getDistance(currentLatLng, new LatLng(carInfos.get(i).getLat(), carInfos.get(i).getLgt()));
                // 1534.2 m shows as "1.5km", while 999.7 m shows as "999m" because the cast
                // truncates.
                if (distance >= 1000) {
                    daohangText.setText("  " + String.format("%.1f", distance / 1000) + "km");
                } else {
                    daohangText.setText("  " + (int) distance + "m");
                }
            }

            // Cars with rentOutStatus 2 show the end icon; any other status hides the icon. The
            // same status paints their map marker red in showCarMarkers.
            if (carInfos.get(i).getRentOutStatus() == 2) {
                carenIcon.setImageResource(R.mipmap.icon_cm_end);

                String startCity = "目的地："+ carInfos.get(i).getBackAddress();
                SpannableStringBuilder builder = new SpannableStringBuilder(startCity);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#e9241b"));
                builder.setSpan(redSpan, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                carenIcon.setVisibility(View.VISIBLE);
            } else {
                carenIcon.setImageResource(R.mipmap.icon_cm_baoxian);

                carenIcon.setVisibility(View.GONE);
            }

            //viewpager的关闭事件
            currentItemView.findViewById(R.id.iv_item_vp_close).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (overlayManager != null) {
                        overlayManager.removeFromMap();
                        overlayManager = null;
                    }
                    if (infoWindow != null) {
                        baiduMap.hideInfoWindow();
                    }
                    ObjectAnimator moveDown1 = ObjectAnimator.ofFloat(pagerLayout, "translationY",
                            new float[]{-DensityUtil.dp2px(activityContext, 280), 0});
                    ObjectAnimator moddDown2 = ObjectAnimator.ofFloat(circleImage, "translationY",
                            new float[]{-(pagerHeight + DensityUtil.dp2px(activityContext, 30)), 0});
                    AnimatorSet animatorSet2 = new AnimatorSet();
                    animatorSet2.setDuration(300);
                    animatorSet2.playTogether(moveDown1, moddDown2);
                    animatorSet2.start();
                }
            });
            currentItemView.findViewById(R.id.tv_item_vp_daohang).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(ZuCheMainActivity.this, BNaviMainActivity.class);
                    startActivity(intent);
                }
            });
            // Scanning opens UploadImgActivity with the unlock code and car id. Before a
            // reservation the code is empty and the tap is ignored.
            saomaText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (!unlockCode.equals("")) {
                        Intent intent = new Intent(activityContext, UploadImgActivity.class);
                        intent.putExtra("unlock", unlockCode);
                        intent.putExtra("carid", carId);
                        startActivity(intent);
                    }
                }
            });
            // Cancel opens the reason dialog, and the chosen reason number goes to cancelOrder.
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showCancelDialog(activityContext);

                }
            });
            pageViews.add(currentItemView);
        }

        // A new adapter over the freshly built pageViews, reset to the first page.
        pagerAdapter = new ViewPagerAdapter(pageViews);
        carPager.setAdapter(pagerAdapter);
        carPager.setCurrentItem(0);
        if (pageChangeListener != null) {
            carPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps currentIndex current. When the change came from a marker tap, the flag is
            // cleared and nothing else happens. Otherwise the same restore-then-highlight swap as
            // in the marker listener runs for the marker at this position, and the camera centers
            // on it.
            @Override public void onPageSelected(int position) {
                currentIndex = position;
                if (markerClicked) {
                    markerClicked = false;
                } else {
                    /**
                     * 选中一个，还原上一个
                     * */
                    if (selectedLatLng != null && selectedIcon != null && selectedMarker != null) {
                        selectedMarker.remove();
                        MarkerOptions options = new MarkerOptions().position(selectedLatLng).icon(selectedIcon).anchor(0.5f, 0.5f);
                        Marker oldMarker = (Marker) baiduMap.addOverlay(options);
                        // The previous highlight is written back into the slot it held.
                        int oldIndex = carMarkers.indexOf(selectedMarker);
                        if (oldIndex >= 0) {
                            carMarkers.add(oldIndex, oldMarker);
                            carMarkers.remove(oldIndex + 1);
                        }
                    }

                    // carMarkers needs at least as many entries as there are pages here; in the
                    // nearby flow both come from sortedCars.
                    selectedLatLng = carMarkers.get(currentIndex).getPosition();
                    selectedIcon = carMarkers.get(currentIndex).getIcon();
                    carMarkers.get(currentIndex).remove();
                    selectedMarker = createCarMarker(baiduMap, R.mipmap.ic_launcher, carMarkers.get(currentIndex).getPosition());
                    // position and currentIndex are equal here; adding then removing keeps the
                    // highlight in the car's own slot.
                    carMarkers.add(position, selectedMarker);
                    carMarkers.remove(position+1);

                    mapStatus = new MapStatus.Builder().target(carMarkers.get(currentIndex).getPosition()).build();
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                }
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        };
        carPager.addOnPageChangeListener(pageChangeListener);

        // With an active trip, the first page is redrawn as reserved from the stored reservation.
        if (!noActiveTrip) {
            showReservedView(0, (ReserveVo) SharedPrefs.loadObject(activityContext, "reserveVo"));
        }
    }

    /**
     * Plans a bike route from a fixed start point to the car at currentIndex in nearbyCarList. On
     * success it opens BNaviGuideActivity; start and failure are only logged.
     */
    private void startBikeNavi() {
        LatLng stPt = new LatLng(39.955802, 116.385318);
        LatLng endPt = new LatLng(nearbyCarList.get(currentIndex).getLat(),
                nearbyCarList.get(currentIndex).getLgt());

        BikeNaviLaunchParam param = new BikeNaviLaunchParam().stPt(stPt).endPt(endPt);
        bikeNavigateHelper.routePlanWithParams(param, new IBRoutePlanListener() {
            @Override public void onRoutePlanStart() {
                Log.d(TAG, "开始算路");
            }

            @Override public void onRoutePlanSuccess() {
                Log.d(TAG, "算路成功,跳转至诱导页面");
                Intent intent = new Intent();
                intent.setClass(ZuCheMainActivity.this, BNaviGuideActivity.class);
                startActivity(intent);
            }

            @Override public void onRoutePlanFail(BikeRoutePlanError error) {
                Log.d(TAG, "算路失败");
            }
        });
    }

    /**
     * Entry point for reserving. It needs a network, then runs the shared token check: an expired
     * token is refreshed first, and a failed refresh sends the user to login and closes this
     * screen. Otherwise the reserve request is sent at once. The loader is shown on both paths and
     * dismissed by the request callbacks.
     */
    private void reserveCar(CarInfo car) {
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToast(activityContext, "没网啦，请检查网络");
            return;
        }
        long expireTime = Long.parseLong(SharedPrefs.loadUser(activityContext).getExpiration());
        // The expiry check uses <=, so an expiry of 5000 against a clock of 5000 already counts as
        // expired.
        if (expireTime <= System.currentTimeMillis()) {
            DialogUtils.showLoading(activityContext, false);
            OkHttpUtils.get().tag(activityContext)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(activityContext).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(activityContext, "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(activityContext, "token", loginVO.getAccessToken().getValue());
                            requestReserveCar(car);
                        }

                        @Override public void onFailure(int errorCode, String errorMessage) {
                            DialogUtils.dismissLoading();
                            startActivity(new Intent(activityContext, LoginActivity.class));
                            finish();
                        }

                        @Override public void onAfter(int id) {
                            DialogUtils.dismissLoading();
                        }
                    });
        } else {
            DialogUtils.showLoading(activityContext, false);
            requestReserveCar(car);
        }
    }

    /**
     * Records carId before sending, so the scan button can pass it later. onResponse is overridden
     * to hand the raw text to onResponseText, which shows the server's message when the JSON code
     * is 1007. On success, the trip status and trip id are stored, and status 1 switches the UI to
     * the reserved state.
     */
    private void requestReserveCar(CarInfo car) {
        carId = car.getId();
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/reserved")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .addParams("carId", carId)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        String string = (String) response;
                        onResponseText(string, id);

                    }

                    @Override public void onResponseText(String response, int id) {
                        super.onResponseText(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 1007) {
                                String message = jsonObject.getString("message");
                                ToastUtils.showToast(activityContext, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onSuccess(String responses) {
                        if (responses == null || responses.isEmpty()) {
                            return;
                        }
                        ReserveVo reserveVo = JSON.parseObject(responses, ReserveVo.class);
                        if (reserveVo != null) {
                            // The status and trip id are stored for every parsed response, before
                            // the status check.
                            int tripStatus = reserveVo.getTrip().getTripStatus();
                            SharedPrefs.saveString(activityContext, "tripStatus", tripStatus + "");
                            SharedPrefs.saveString(activityContext, "tripid", reserveVo.getTrip().getId() + "");
                            // Only status 1 changes the UI: swiping is locked, the unlock code is
                            // kept, the car and reservation are stored, the current page becomes
                            // the reserved view and the confirmation dialog opens.
                            if (tripStatus == 1) {
                                if (currentItemView != null) {
                                    carPager.setEnable(false);
                                    unlockCode = reserveVo.getTrip().getUnlockCode();
                                    // refreshUserView, sortCarsByDistance and the in-trip location
                                    // branch read these stored objects back; cancel and stop clear
                                    // them by saving null.
                                    SharedPrefs.saveObject(activityContext, car, "carInfo");
                                    SharedPrefs.saveObject(activityContext, reserveVo, "reserveVo");
                                    showReservedView(currentIndex, reserveVo);
                                    showDispatchDialog(activityContext, reserveVo);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        ToastUtils.showToast(activityContext, errorMessage);
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * Starts from the stored trip status in initData and is set true again by a cancel or by an
     * ending without payment. False locks pager swiping and makes showCarPages redraw page 0 as
     * reserved.
     */
    private boolean noActiveTrip = true;
    private boolean markerClicked = false;

    /**
     * Turns the page at position into the reserved layout, hides the circle and sets the spent
     * money to 0. Given a reservation, it also starts a one-second countdown over 30 minutes that
     * displays the time elapsed since the reservation was made.
     */
    private void showReservedView(int position, ReserveVo reserveVo) {
        View itemView = pageViews.get(position);
        circleImage.setVisibility(View.GONE);

        itemView.findViewById(R.id.tv_item_vp_daohang).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_item_vp_yuyue).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.ll_item_yuyue).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.ll_item_yuyue_bottom).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.ll_item_dingche).setVisibility(View.GONE);
        itemView.findViewById(R.id.ll_item_dingche_bottom).setVisibility(View.GONE);

        final TextView timeText = (TextView) itemView.findViewById(R.id.tv_item_vp_time);
        TextView moneyText = (TextView) itemView.findViewById(R.id.tv_item_vp_money);
        moneyText.setText("已消费：0元");

        if (reserveVo != null) {
            //时间
            long carcreattime = reserveVo.getTrip().getCreateTime();
            final long endTime = 30*60*1000 ;   //30分钟
            long interval = System.currentTimeMillis() - carcreattime;
            final long initInterval;
            // Under 3 seconds since creation, the count starts at 1 s; otherwise it starts at the
            // real elapsed time.
            if (interval < 3000) {
                initInterval = 1000;
            } else {
                initInterval = interval;
            }
            // Each call cancels the previous countdown before starting a new one. Its onFinish
            // does nothing.
            if (reserveTimer != null) {
                reserveTimer.cancel();
            }
            reserveTimer = new CountDownTimer(endTime, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed seconds equal the time this timer has run plus initInterval. For a
                // reservation made 125 s ago, the first tick, with about 1,800,000 ms left, gives
                // (0 + 125000)/1000 = 125, shown as "2分5秒". Once min reaches 60, the text stops
                // changing.
                long tick = (endTime - millisUntilFinished + initInterval) / 1000;
                long min = tick / 60;
                long sec = tick % 60;
                if (tick < 60) {
                    timeText.setText(tick+"秒");
                } else if (min < 60) {
                    timeText.setText(min + "分"+sec+"秒");
                }
            }

            @Override public void onFinish() {
            }
        }.start();
        }
    }
    /**********************************************************************************/
    /**
     * 1开2关*/
    private int lockState = 1;

    /**
     * The password returned by the last lock, sent as the unlock code. It is null until a lock has
     * succeeded on this screen.
     */
    private String unlockPassword;
    /**
     * Same network and token sequence as reserveCar, ending in requestUnlockCar.
     */
    private void unlockCar() {
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToast(activityContext, "没网啦，请检查网络");
            return;
        }
        long expireTime = Long.parseLong(SharedPrefs.loadUser(activityContext).getExpiration());
        if (expireTime <= System.currentTimeMillis()) {
            DialogUtils.showLoading(activityContext, false);
            OkHttpUtils.get().tag(activityContext)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(activityContext).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(activityContext, "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(activityContext, "token", loginVO.getAccessToken().getValue());
                            requestUnlockCar();
                        }

                        @Override public void onFailure(int errorCode, String errorMessage) {
                            DialogUtils.dismissLoading();
                            startActivity(new Intent(activityContext, LoginActivity.class));
                            finish();
                        }

                        @Override public void onAfter(int id) {
                            DialogUtils.dismissLoading();
                        }
                    });
        } else {
            DialogUtils.showLoading(activityContext, false);
            requestUnlockCar();
        }
    }
    /**
     * Sends the stored trip id and the last lock password; success sets lockState to 1, so the
     * next tap locks.
     */
    private void requestUnlockCar() {
        OkHttpUtils.get()
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/unlockInTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .addParams("tripId", SharedPrefs.loadUser(activityContext).getTripId())
                .addParams("code", unlockPassword)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String responses) {
                        ToastUtils.showToast(activityContext, "开锁成功");
                        lockState = 1;
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        ToastUtils.showToast(activityContext, "开锁失败");
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }
    /**
     * Same network and token sequence as reserveCar, ending in requestLockCar.
     */
    private void lockCar() {
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToast(activityContext, "没网啦，请检查网络");
            return;
        }
        long expireTime = Long.parseLong(SharedPrefs.loadUser(activityContext).getExpiration());
        if (expireTime <= System.currentTimeMillis()) {
            DialogUtils.showLoading(activityContext, false);
            OkHttpUtils.get().tag(activityContext)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(activityContext).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(activityContext, "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(activityContext, "token", loginVO.getAccessToken().getValue());
                            requestLockCar();
                        }

                        @Override public void onFailure(int errorCode, String errorMessage) {
                            DialogUtils.dismissLoading();
                            startActivity(new Intent(activityContext, LoginActivity.class));
                            finish();
                        }

                        @Override public void onAfter(int id) {
                            DialogUtils.dismissLoading();
                        }
                    });
        } else {
            DialogUtils.showLoading(activityContext, false);
            requestLockCar();
        }
    }

    /**
     * Success needs a password field in the JSON. Only when it parses is the password kept,
     * lockState set to 2 and the toast shown; a response without it leaves the state unchanged.
     */
    private void requestLockCar() {
        OkHttpUtils.get()
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/lockInTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .addParams("tripId", SharedPrefs.loadUser(activityContext).getTripId())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String responses) {
                        try {
                            JSONObject jsonObject = new JSONObject(responses);
                            unlockPassword = jsonObject.getString("password");

                            lockState = 2;

                            ToastUtils.showToast(activityContext, "锁车成功");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        ToastUtils.showToast(activityContext, "锁车失败");
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }
    /**********************************************************************************/
    private void cancelOrder(int reason) {
        // reason is the 1-based reason number from the dialog, or 0 when none was picked. It
        // follows the same network and token sequence as the others, except that the refresh's
        // onAfter leaves the loader for requestCancelOrder to dismiss.
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToast(activityContext, "没网啦，请检查网络");
            return;
        }
        long expireTime = Long.parseLong(SharedPrefs.loadUser(activityContext).getExpiration());
        if (expireTime <= System.currentTimeMillis()) {
            DialogUtils.showLoading(activityContext, false);
            OkHttpUtils.get().tag(activityContext)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(activityContext).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(activityContext, "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(activityContext, "token", loginVO.getAccessToken().getValue());
                            requestCancelOrder(reason);
                        }

                        @Override public void onFailure(int errorCode, String errorMessage) {
                            DialogUtils.dismissLoading();
                            startActivity(new Intent(activityContext, LoginActivity.class));
                            finish();
                        }

                        @Override public void onAfter(int id) {

                        }
                    });
        } else {
            DialogUtils.showLoading(activityContext, false);
            requestCancelOrder(reason);
        }
    }

    /**
     * On a parsed response, the stored trip is reset, the reserve button returns and the route and
     * info window are removed. The pager and circle then slide down with a toast at the end.
     * Location is requested again, so nearby cars and pages are rebuilt now that no carInfo is
     * stored.
     */
    private void requestCancelOrder(int reason) {
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/cancel")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .addParams("tripId", SharedPrefs.loadUser(activityContext).getTripId())
                .addParams("cancelType", reason + "")
                .build()
                .execute(new ResultCallback() {
                    @Override public void onSuccess(String response) {
                        if (response == null || response.isEmpty()) {
                            return;
                        }
                        ReserveVo reserveVo = JSON.parseObject(response, ReserveVo.class);
                        if (reserveVo != null) {
                            SharedPrefs.saveString(activityContext, "tripStatus", reserveVo.getTrip().getTripStatus() + "");
                            // The trip id, car and reservation are cleared, so neither
                            // refreshUserView nor sortCarsByDistance restores the reserved page.
                            SharedPrefs.saveString(activityContext, "tripid", "");
                            SharedPrefs.saveObject(activityContext, null, "carInfo");
                            SharedPrefs.saveObject(activityContext, null, "reserveVo");

                            noActiveTrip = true;
                            circleImage.setVisibility(View.VISIBLE);

                            if (overlayManager != null) {
                                overlayManager.removeFromMap();
                                overlayManager = null;
                            }
                            if (infoWindow != null) {
                                baiduMap.hideInfoWindow();
                            }

                            ObjectAnimator moveDown1 = ObjectAnimator.ofFloat(pagerLayout, "translationY",
                                    new float[]{-DensityUtil.dp2px(activityContext, 280), 0});
                            ObjectAnimator moddDown2 = ObjectAnimator.ofFloat(circleImage, "translationY",
                                    new float[]{-(pagerHeight + DensityUtil.dp2px(activityContext, 30)), 0});
                            AnimatorSet animatorSet2 = new AnimatorSet();
                            animatorSet2.setDuration(300);
                            animatorSet2.playTogether(moveDown1, moddDown2);
                            animatorSet2.addListener(new AnimatorListenerAdapter() {
                                @Override public void onAnimationEnd(Animator animation) {
                                    Toast toast = Toast.makeText(activityContext, "订单已取消", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });

                            animatorSet2.start();
                            requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                            // noActiveTrip was just set true, so swiping is enabled again.
                            carPager.setEnable(noActiveTrip);
                        }
                    }

                    @Override public void onFailure(int errorCode, String errorMessage) {
                        ToastUtils.showToast(activityContext, errorMessage);
                    }

                    @Override public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * Only walking results are handled; the other route types are ignored.
     */
    public class RoutePlanListener implements OnGetRoutePlanResultListener {
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            // A missing or failed result shows a toast.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(activityContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (result.getRouteLines().size() >= 1) {
                    // Any previous route is removed, so only the latest one stays on the map.
                    if (walkingOverlay != null) {
                        walkingOverlay.removeFromMap();
                        walkingOverlay = null;
                    }
                    walkingOverlay = new CarWalkingOverlay(baiduMap);
                    // The overlay becomes the map's marker click listener, replacing the car
                    // selection listener set in initData.
                    baiduMap.setOnMarkerClickListener(walkingOverlay);
                    // Stored in overlayManager so the close and cancel paths can remove it.
                    overlayManager = walkingOverlay;

                    walkingOverlay.setData(result.getRouteLines().get(0));
                    walkingOverlay.addToMap();
                }
            }
        }

        public void onGetTransitRouteResult(TransitRouteResult result) {
        }

        public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
        }

        public void onGetDrivingRouteResult(DrivingRouteResult result) {
        }

        public void onGetIndoorRouteResult(IndoorRouteResult result) {
        }

        @Override public void onGetBikingRouteResult(BikingRouteResult result) {

        }
    }

    /**
     * Route overlay with the location icon at the start, no end marker (getTerminalMarker returns
     * null) and a green line.
     */
    public class CarWalkingOverlay extends WalkingRouteOverlay {
        public CarWalkingOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_location);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return null;
        }

        @Override
        public int getLineColor() {
            return getResources().getColor(R.color.colorGreen);
        }
    }

    /**********************************************************************************/
    private void stopTrip() {
        // Same network and token sequence as reserveCar, ending in requestStopTrip.
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToast(activityContext, "没网啦，请检查网络");
            return;
        }
        long expireTime = Long.parseLong(SharedPrefs.loadUser(activityContext).getExpiration());
        if (expireTime <= System.currentTimeMillis()) {
            DialogUtils.showLoading(activityContext, false);
            OkHttpUtils.get().tag(activityContext)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(activityContext).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(activityContext, "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(activityContext, "token", loginVO.getAccessToken().getValue());
                            requestStopTrip();
                        }

                        @Override public void onFailure(int errorCode, String errorMessage) {
                            DialogUtils.dismissLoading();
                            startActivity(new Intent(activityContext, LoginActivity.class));
                            finish();
                        }

                        @Override public void onAfter(int id) {

                        }
                    });
        } else {
            DialogUtils.showLoading(activityContext, false);
            requestStopTrip();
        }
    }

    /**
     * Ends the trip on the server and resets local trip state. Depending on whether the result
     * carries a payment, it either returns to the car list or moves on to payment.
     */
    private void requestStopTrip() {
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/stopTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .addParams("tripId", SharedPrefs.loadUser(activityContext).getTripId())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The stored car, reservation and trip id are cleared and trip mode is
                        // left for any successful response, even an empty one.
                        SharedPrefs.saveObject(activityContext, null, "carInfo");
                        SharedPrefs.saveObject(activityContext, null, "reserveVo");
                            SharedPrefs.saveString(activityContext, "tripid", "");
                            rentNowText.setText("立即用车");
                            if (fromUnlock) {
                                fromUnlock = false;
                            }
                        // With a body: the location service is stopped, notification 1008655 is
                        // cancelled, the trip timer is cancelled and the end result is parsed.
                        if (!response.isEmpty()) {
                            //停止定位
                            Intent intent = new Intent(activityContext, trip.lebian.com.frogtrip.service.MyLocationService.class);
                            stopService(intent);


                            NotificationManager mNManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mNManager.cancel(1008655);

                            tripTimer.cancel();

                            EndVo endVo = JSON.parseObject(response, EndVo.class);
                            int tripStatus = endVo.getTrip().getTripStatus();

                            SharedPrefs.saveString(activityContext, "tripStatus", tripStatus + "");
                            EndPaymentInfo paymentInfo = endVo.getPayment();

                            // No payment means nothing to pay. The status is overwritten with "4",
                            // the value initData treats as no active trip; the panel slides down,
                            // the map is cleared and a new location fix reloads the cars.
                            if (null == paymentInfo) {
                                SharedPrefs.saveString(activityContext, "tripStatus", "4");
                                noActiveTrip = true;
                                circleImage.setVisibility(View.VISIBLE);
                                ObjectAnimator moveDown0 = ObjectAnimator.ofFloat(tripPanel, "translationY",
                                        new float[]{-DensityUtil.dp2px(activityContext, 280), 0});
                                moveDown0.setDuration(300).start();

                                baiduMap.clear();
                                startLocation();
                            } else {
                                // Otherwise the payment number is stored when non-empty, and the
                                // amounts, distance and duration go to UploadImgActivity in a
                                // bundle.
                                String paymentNo = paymentInfo.getPaymentNo();
                                if (!paymentNo.equals("")) {
                                    SharedPrefs.saveString(activityContext, "paymentNo", paymentNo);
                                }

                                Intent intent1 = new Intent(activityContext, UploadImgActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putDouble("totalAmount", paymentInfo.getTotalAmount());
                                bundle.putDouble("occupancyAmount", paymentInfo.getOccupancyAmount());
                                bundle.putDouble("timeLengthAmount", paymentInfo.getTimeLengthAmount());
                                bundle.putDouble("kilometreAmount", paymentInfo.getKilometreAmount());
                                bundle.putDouble("overtimeLengthAmount", paymentInfo.getOvertimeLengthAmount());
                                bundle.putDouble("couponDeduction", paymentInfo.getCouponDeduction());
                                bundle.putString("paymentNo", paymentInfo.getPaymentNo());
                                bundle.putString("tripId", paymentInfo.getTripId());
                                bundle.putFloat("kilometre", endVo.getTrip().getKilometre());
                                bundle.putLong("timeLength", endVo.getTrip().getTimeLength());
                                intent1.putExtra("bundle", bundle);
                                startActivity(intent1);
                            }
                        }
                        // Swiping is enabled again on every successful response.
                        carPager.setEnable(true);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        ToastUtils.showToast(activityContext, errorMessage);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }
    /**********************************************************************************/
    private void addClusterItems(List<CarInfo> carinfos) {
        // Wraps each car as a CarClusterItem and replaces all items in clusterManager with them.
        List<CarClusterItem> items = new ArrayList<>();
        for (int i = 0; i < carinfos.size(); ++i) {
            items.add(new CarClusterItem(carinfos.get(i)));
        }
        clusterManager.clearItems();
        clusterManager.addItems(items);
    }

    /**
     * Adapts a car to the clustering library: the position is rebuilt from the car's coordinates
     * on each call, and every item uses the same icon.
     */
    public class CarClusterItem implements ClusterItem {
        private CarInfo car;

        public CarClusterItem(CarInfo car) {
            this.car = car;
        }

        public CarInfo getCarInfo() {
            return car;
        }

        @Override
        public LatLng getPosition() {
            return new LatLng(car.getLat(), car.getLgt());
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
        }
    }

    private void moveMapTo(BDLocation location) {
        // Pans to the location without changing zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        baiduMap.animateMapStatus(msu);
    }

    /*百度地图添加覆盖物*/
    public Marker createCarMarker(BaiduMap baiduMap, int resourceId, LatLng latLng) {
        // The anchor (0.5, 0.5) centers the icon on the point; the restore code uses the same
        // anchor, so swapped markers do not shift.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(resourceId);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).anchor(0.5f, 0.5f);
        return (Marker) baiduMap.addOverlay(markerOptions);
    }

    /**********************************************************************************/
    @Override protected void onResume() {
        // Redraws the header and restores a stored reservation page on every return. In trip mode
        // it starts a new trip timer; onPause cancels the old one, so only one runs at a time.
        super.onResume();
        refreshUserView();
        if (fromUnlock) {
            startTripTimer();
        }
    }

    /**
     * Marks the page hidden, which stops refreshUserView from rebuilding pages, and cancels the
     * trip timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        pageVisible = false;
        if (tripTimer != null) {
            tripTimer.cancel();
        }
    }

    /**
     * Unregisters from EventBus, cancels the reservation timer and destroys the map view before
     * the base class teardown.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (reserveTimer != null) {
            reserveTimer.cancel();
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * EventBus handler on the main thread. An enabled holder switches the header to logged-in
     * mode; a disabled one changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLoadStatus(ToggleHolder holder) {
        if (holder.getEnabled()) {
            loginText.setVisibility(View.GONE);
            headerNameText.setVisibility(View.VISIBLE);
            headerStatusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the drawer header from the stored user: login prompt when logged out, otherwise
     * avatar, name and verification badge. It then restores the reserved-car page when a
     * reservation is stored.
     */
    public void refreshUserView() {
        UserVo userVo = SharedPrefs.loadUser(activityContext);
        token = userVo.getToken();
        iconPath = userVo.getIconPath();
        userName = userVo.getName();
        userPhone = userVo.getPhone();

        if (!token.equals("")) {
            loginText.setVisibility(View.GONE);
            headerNameText.setVisibility(View.VISIBLE);
            headerStatusText.setVisibility(View.VISIBLE);

            // An empty icon path shows the default header image.
            if (!iconPath.equals("")) {
                l.a(this)
                        .a(iconPath)
                        .a(headerImage);
            } else {
                headerImage.setImageResource(R.mipmap.icon_header_login);
            }

            // Without a name, the header shows the phone number passed through
            // ViewUtil.maskPhoneMiddle.
            if (userName.equals("")) {
                headerNameText.setText(ViewUtil.maskPhoneMiddle(userPhone));
            } else {
                headerNameText.setText(userName);
            }

            // The checks run in the same order as onClick's routing. Only rental-user status "2"
            // shows the credit label, and it fetches the score to replace "--".
            if (userVo.getIsRentaluser().equals("0")) {
                headerStatusText.setText("未认证");
                headerStatusText.setBackgroundResource(R.drawable.bg_header_weirenzheng);
            } else if (userVo.getIsRenzheng().equals("1")) {
                headerStatusText.setText("待认证");
                headerStatusText.setBackgroundResource(R.drawable.bg_header_weirenzheng);
            } else if (userVo.getIsRenzheng().equals("2")) {
                headerStatusText.setText("信用分 --");
                headerStatusText.setTextColor(Color.parseColor("#4c4c4c"));
                headerStatusText.setBackgroundResource(R.drawable.bg_header_yirenzheng);
                loadCreditScore();
            } else {
                headerStatusText.setText("未认证");
                headerStatusText.setBackgroundResource(R.drawable.bg_header_weirenzheng);
            }
        } else {
            loginText.setVisibility(View.VISIBLE);
            headerNameText.setVisibility(View.GONE);
            headerStatusText.setVisibility(View.GONE);
        }

        CarInfo carInfo = (CarInfo) SharedPrefs.loadObject(activityContext, "carInfo");
        ReserveVo reserveVo = (ReserveVo) SharedPrefs.loadObject(activityContext, "reserveVo");

        // Both stored objects must be present. Then carId and unlockCode are restored, so the scan
        // button works, and the pager shows only the reserved car.
        if (carInfo != null && reserveVo != null) {
            if (pageVisible) {
                carId = carInfo.getId();
                unlockCode = reserveVo.getTrip().getUnlockCode();
                reservedCarList.clear();
                reservedCarList.add(carInfo);
                showCarPages(reservedCarList);
            }
        } else {
            if (nearbyCarList.size() > 0) {

            }
        }
    }

    private void loadCreditScore() {
        // Same token sequence as the others; a failed refresh or request leaves the label at "信用分
        // --".
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToast(activityContext, "获取信用分失败，请检查网络");
            return;
        }
        long expireTime = Long.parseLong(SharedPrefs.loadUser(activityContext).getExpiration());
        if (expireTime <= System.currentTimeMillis()) {
            OkHttpUtils.get().tag(activityContext)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(activityContext).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(activityContext, "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(activityContext, "token", loginVO.getAccessToken().getValue());
                            requestCreditScore();
                        }

                        @Override public void onFailure(int errorCode, String errorMessage) {

                        }

                        @Override public void onAfter(int id) {

                        }
                    });
        } else {
            requestCreditScore();
        }
    }
    /**
     * Replaces the "--" placeholder with the fetched score.
     */
    private void requestCreditScore() {
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/credits/get")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override public void onSuccess(String response) {
                        CreditVo creditVo = JSON.parseObject(response, CreditVo.class);
                        CreditInfo credit = creditVo.getCredits();
                        headerStatusText.setText("信用分 " + credit.getCredits());
                    }

                    @Override public void onFailure(int errorCode, String errorMessage) {

                    }

                    @Override public void onAfter(int id) {

                    }
                });
    }
    /**********************************************************************************/
    public void showCarMarkers(List<CarInfo> carInfos) {
        // Clearing the map removes every overlay, including any route and highlight marker. The
        // markers are then rebuilt in carInfos order, red for rentOutStatus 2 and green otherwise.
        baiduMap.clear();
        carMarkers.clear();

        for (int i = 0; i < carInfos.size(); i++) {
            if (carInfos.get(i).getRentOutStatus() == 2) {
                Marker marker = createCarMarker(baiduMap, R.mipmap.icon_car_red, new LatLng(carInfos.get(i).getLat(), carInfos.get(i).getLgt()));
                carMarkers.add(marker);
            } else {
                Marker marker = createCarMarker(baiduMap, R.mipmap.icon_car_green, new LatLng(carInfos.get(i).getLat(), carInfos.get(i).getLgt()));
                carMarkers.add(marker);
            }
        }
    }

    /**
     * One marker per car in the order the cars were shown; swaps replace entries in place, so
     * index i stays car i.
     */
    private List<Marker> carMarkers = new ArrayList<>();
    /**********************************************************************************/
    private void showPhoneDialog(Context context) {
        // requestFeature has to come before the content is set, as Android requires;
        // setContentView is called near the end.
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_phone, null);
        TextView sureText = (TextView) view.findViewById(R.id.tv_dialog_phone_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_dialog_phone_cancle);
        View coverView = (View) view.findViewById(R.id.view_cover);

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The call is placed only from the permission callback's onRefresh; onDataLoaded does
        // nothing.
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE}, new DataListener() {
                    @Override public void onRefresh() {
                        callService();
                        dialog.dismiss();
                    }

                    @Override public void onDataLoaded(List<String> data) {

                    }
                });
            }
        });

        dialog.setContentView(view);
        window.setAttributes(windowParams);
        dialog.show();
    }
    /**
     * A one-button notice shown after a successful reservation; the button and the cover area both
     * close it.
     */
    private void showDispatchDialog(final Context context, ReserveVo reserveVo) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dingche, null);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_dialog_dingche_ok);
        View coverView = (View) view.findViewById(R.id.view_cover);

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        window.setAttributes(windowParams);
        dialog.show();
    }
    private void showCancelDialog(Context context) {
        // A one-element array, so the reason listeners can write the choice from inside anonymous
        // classes. It stays 0 when no reason is tapped.
        final int[] selected = new int[1];
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_quxiaodingche, null);
        View coverView = (View) view.findViewById(R.id.view_cover);
        TextView noText = (TextView) view.findViewById(R.id.tv_dialog_dingche_no);
        TextView yesText = (TextView) view.findViewById(R.id.tv_dialog_dingche_yes);
        //reason
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.dl_cancle1);
        ImageView icon1 = (ImageView) view.findViewById(R.id.iv_cancle1);
        LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.dl_cancle2);
        ImageView icon2 = (ImageView) view.findViewById(R.id.iv_cancle2);
        LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.dl_cancle3);
        ImageView icon3 = (ImageView) view.findViewById(R.id.iv_cancle3);
        LinearLayout layout4 = (LinearLayout) view.findViewById(R.id.dl_cancle4);
        ImageView icon4 = (ImageView) view.findViewById(R.id.iv_cancle4);
        LinearLayout layout5 = (LinearLayout) view.findViewById(R.id.dl_cancle5);
        ImageView icon5 = (ImageView) view.findViewById(R.id.iv_cancle5);
        LinearLayout layout6 = (LinearLayout) view.findViewById(R.id.dl_cancle6);
        ImageView icon6 = (ImageView) view.findViewById(R.id.iv_cancle6);
        LinearLayout layout7 = (LinearLayout) view.findViewById(R.id.dl_cancle7);
        ImageView icon7 = (ImageView) view.findViewById(R.id.iv_cancle7);
        // The icons' order in this list defines the reason numbers 1 to 7.
        List<ImageView> iconList = new ArrayList<>();
        iconList.add(icon1);
        iconList.add(icon2);
        iconList.add(icon3);
        iconList.add(icon4);
        iconList.add(icon5);
        iconList.add(icon6);
        iconList.add(icon7);

        // Yes sends the current choice, possibly 0, and closes the dialog at once; the cancel
        // request completes afterward.
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                cancelOrder(selected[0]);
                dialog.dismiss();
            }
        });
        noText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = selectCancelReason(iconList, icon1);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = selectCancelReason(iconList, icon2);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = selectCancelReason(iconList, icon3);
            }
        });
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = selectCancelReason(iconList, icon4);
            }
        });
        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = selectCancelReason(iconList, icon5);
            }
        });
        layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = selectCancelReason(iconList, icon6);
            }
        });
        layout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = selectCancelReason(iconList, icon7);
            }
        });

        dialog.setContentView(view);
        window.setAttributes(windowParams);
        dialog.show();
    }
    /**
     * Returns the 1-based position of icon in iconList, painting it green and all others gray;
     * icon3 returns 3. An icon not in the list returns 0 and leaves every icon gray.
     */
    private int selectCancelReason(List<ImageView> iconList, ImageView icon) {
        int index = 0;
        for (int i = 0; i < iconList.size(); i++) {
            ImageView imageView = iconList.get(i);
            if (imageView == icon) {
                index = i + 1;

                imageView.setImageResource(R.mipmap.icon_cancle_green);
            } else {
                imageView.setImageResource(R.mipmap.icon_cancle_gray);
            }
        }

        return index;
    }
    /**
     * ACTION_CALL dials without further input, so the permission is checked again, and nothing
     * happens when it is missing.
     */
    private void callService() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + "01055501234");
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }
    /**
     * Over 10 km gives 14, over 1 km gives 15, and anything shorter gives 18. So 2500 m gives 15,
     * and exactly 1000 m gives 18.
     */
    private int zoomForDistance(LatLng centerPt, LatLng diagonalPt) {
        double distance = DistanceUtil.getDistance(centerPt, diagonalPt);
        if (distance > 10000) {
            return 14;
        } else {
            if (distance > 1000) {
                return 15;
            } else {
                return 18;
            }
        }
    }

    /**
     * Scans the running services comparing fully qualified class names; returns false when none
     * matches.
     */
    private boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service: runningServiceInfos) {
            if (serviceClassName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A 24-hour timer that ticks every 3 seconds; onFinish starts a new one, so it runs until
     * cancelled. Each tick updates the mileage and redraws the start marker, heading arrow, route
     * line and camera from MyApplication's nodes.
     */
    private void startTripTimer() {
        tripTimer = new CountDownTimer(24*3600*1000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ArrayList<NodeGPS> nodes = MyApplication.getInstance().getNodes();

                float totalDistance = 0;
                if (nodes.size() > 0) {
                    // The last node's distance is taken as the trip total in meters; 1234.5 prints
                    // as "1.23km".
                    totalDistance = nodes.get(nodes.size() - 1).getDistance();
                }
                DecimalFormat df = new DecimalFormat("#0.00");
                mileageText.setText(df.format(totalDistance / 1000) + "km");
                try {
                    // Everything is cleared and redrawn on each tick. Exceptions are caught, so
                    // one failed tick does not stop the timer.
                    baiduMap.clear();

                    if (nodes.size() > 0) {
                        startLatLng = new LatLng(nodes.get(0).getmLatitude(), nodes.get(0).getmLongitude());
                        BitmapDescriptor startDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_location);
                        OverlayOptions startOption = new MarkerOptions().position(startLatLng).icon(startDescriptor).anchor(0.5f, 0.5f);
                        baiduMap.addOverlay(startOption);
                    }

                    if (nodes.size() > 1) {
                        endLatLng = new LatLng(nodes.get(nodes.size() - 1).getmLatitude(), nodes.get(nodes.size() - 1).getmLongitude());

                        BitmapDescriptor endDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_arrow);
                        // The arrow is rotated by 360 minus the node's direction.
                        OverlayOptions endOption = new MarkerOptions().position(endLatLng).rotate((360 - nodes.get(nodes.size() - 1).getDirection()))
                                .icon(endDescriptor).anchor(0.5f, 0.5f);
                        baiduMap.addOverlay(endOption);

                        // Zoom is chosen from the latitude difference plus the longitude
                        // difference in degrees. For start (30.00, 120.00) and end (30.03, 120.02)
                        // the sum is 0.05, which is over 0.04, so the zoom is 13.
                        double dis = Math.abs((startLatLng.latitude - endLatLng.latitude)) + Math.abs((startLatLng.longitude - endLatLng.longitude));
                        if (dis > 0.3) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(10));
                        } else if (dis > 0.16) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(11));
                        } else if (dis > 0.08) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(12));
                        } else if (dis > 0.04) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(13));
                        } else if (dis > 0.02) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(14));
                        } else if (dis > 0.01) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(15));
                        } else if (dis > 0.005) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
                        } else {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
                        }

                        LatLng latLngTemp = new LatLng(endLatLng.latitude, endLatLng.longitude);
                        // After the zoom, the camera is centered on the newest point.
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLngTemp));

                        List<LatLng> lineLatLngs = new ArrayList<LatLng>();
                        for (NodeGPS node : nodes) {
                            lineLatLngs.add(new LatLng(node.getmLatitude(), node.getmLongitude()));
                        }

                        if (lineLatLngs.size() > 1) {
                            OverlayOptions lineOption = new PolylineOptions().points(lineLatLngs).width(10).color(Color.RED);
                            mapView.getMap().addOverlay(lineOption);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                startTripTimer();
            }
        }.start();
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds, so 3,725,000 ms becomes
     * "01:02:05". Hours above 99 print all their digits.
     */
    public String formatDuration(long duration) {
        long time = duration / 1000;
        long hour = time / 3600;
        long minute = time % 3600 / 60;
        long sec = time % 3600 % 60;
        String hourStr = (String) ((hour > 9) ? hour + "" : "0" + hour);
        String minuteStr = (String) ((minute > 9) ? minute + "" : "0" + minute);
        String secStr = (String) ((sec > 9) ? sec + "" : "0" + sec);
        return hourStr + ":" + minuteStr + ":" + secStr;
    }

    /**********************************************************************************/
    private void loadTrips(final String status) {
        // Fetches the first 10 trips with the given status. For status "1", it finds the page
        // whose plate matches the first trip, shows it as reserved with the same 30-minute
        // count-up as showReservedView, and raises the pager. Status "2" does nothing.
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ToastUtils.showToast(activityContext, "没网了，请检查网络");
            return;
        }
        RequestParams params = new RequestParams(this);
        params.putInt("pageNo", 1);
        params.putInt("pageSize", 10);
        params.putString("tripStatus", status);

        GetBuilder getBuilder = OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/pageTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(activityContext).getToken());

        getBuilder.params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String responses) {
                        XingChengVo xingChengVo = JSON.parseObject(responses, XingChengVo.class);
                        if (xingChengVo != null) {
                            List<XingChengItem> list = xingChengVo.getPage().getData();

                            if (status.equals("1")) {
                                for (int i = 0; i < sortedCars.size(); i++) {
                                    if (sortedCars.get(i).getPlateNumber().equals(list.get(0).getPlateNumber())) {
                                        carPager.setCurrentItem(i);
                                        carPager.setEnabled(false);
                                        View itemView = pageViews.get(i);
                                        circleImage.setVisibility(View.GONE);

                                        itemView.findViewById(R.id.tv_item_vp_daohang).setVisibility(View.GONE);
                                        itemView.findViewById(R.id.tv_item_vp_yuyue).setVisibility(View.VISIBLE);
                                        itemView.findViewById(R.id.ll_item_yuyue).setVisibility(View.VISIBLE);
                                        itemView.findViewById(R.id.ll_item_yuyue_bottom).setVisibility(View.VISIBLE);
                                        itemView.findViewById(R.id.ll_item_dingche).setVisibility(View.GONE);
                                        itemView.findViewById(R.id.ll_item_dingche_bottom).setVisibility(View.GONE);

                                        final TextView timeText = (TextView) itemView.findViewById(R.id.tv_item_vp_time);
                                        TextView moneyText = (TextView) itemView.findViewById(R.id.tv_item_vp_money);
                                        moneyText.setText("已消费：0元");

                                        //时间
                                        long carcreattime = list.get(0).getCreateTime();
                                        final long endTime = 30 * 60 * 1000;   //30分钟
                                        long interval = System.currentTimeMillis() - carcreattime;
                                        final long initInterval;
                                        // Same start rule as showReservedView: under 3 seconds,
                                        // the count starts at 1 s.
                                        if (interval < 3000) {
                                            initInterval = 1000;
                                        } else {
                                            initInterval = interval;
                                        }
                                        new CountDownTimer(endTime, 1000) {

                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                long tick = (endTime - millisUntilFinished + initInterval) / 1000;
                                                long min = tick / 60;
                                                long sec = tick % 60;
                                                if (tick < 60) {
                                                    timeText.setText(tick + "秒");
                                                } else if (min < 60) {
                                                    timeText.setText(min + "分" + sec + "秒");
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                            }
                                        }.start();
                                    }
                                }
                                // The pager is raised after the loop whether or not a plate
                                // matched.
                                ObjectAnimator moveUp1 = ObjectAnimator.ofFloat(pagerLayout, "translationY",
                                        new float[]{0, -DensityUtil.dp2px(activityContext, 280)});
                                ObjectAnimator moveUp2 = ObjectAnimator.ofFloat(circleImage, "translationY",
                                        new float[]{0, -(pagerHeight + DensityUtil.dp2px(activityContext, 30))});
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.setDuration(300);
                                animatorSet.playTogether(moveUp1, moveUp2);
                                animatorSet.start();
                            } else if (status.equals("2")) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        ToastUtils.showToast(activityContext, errorMessage);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * Handles only login's result (request 104, result 103). It reloads the user with the returned
     * token and, for a trip status other than null, "4" or "5", reloads the trips with that
     * status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104 && resultCode == 103) {
            if (data == null) {
                return;
            }
            String token = data.getStringExtra("token");
            String tripId = data.getStringExtra("tripId");
            String tripStatus = data.getStringExtra("tripStatus");

            loadUser(token);

            if (tripStatus != null && !tripStatus.equals("4") && !tripStatus.equals("5")) {
                loadTrips(tripStatus);
            }
        }
    }
}
