/*
 * Runs the renter's map home screen: it locates the user, fetches nearby cars, sorts them by
 * distance, and shows them both as map markers and as swipeable cards. It then takes one rental
 * through reserve, unlock, in-trip tracking and return. Shared fields mirror server state:
 * tripState (10 idle, 1 reserved, 9 driving) steers marker clicks and the bottom button, while the
 * server's tripStatus strings choose which panel loadUserInfo rebuilds. Reserving, locking,
 * unlocking, cancelling and stopping first check the saved token's expiry and refresh it before
 * sending the real request. Location fixes arrive through LocationListener, which either reloads
 * cars or, during a trip, starts tracking and the ten-second trip timer that redraws the route.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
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
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.prinetix.StatusBarHelper;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.ViewPagerAdapter;
import trip.lebian.com.frogtrip.activity.GuangGaoActivity;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.SettingActivity;
import trip.lebian.com.frogtrip.activity.YaoYueActivity;
import trip.lebian.com.frogtrip.activity.chezhu.AuditActivity;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.bd.BNaviMainActivity;
import trip.lebian.com.frogtrip.custom.CornerImageView;
import trip.lebian.com.frogtrip.custom.MarqueeTextView;
import trip.lebian.com.frogtrip.custom.MyViewPager;
import trip.lebian.com.frogtrip.model.ToggleHolder;
import trip.lebian.com.frogtrip.database.NodeGPS;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.service.MyLocationService;
import trip.lebian.com.frogtrip.update.UpdateService;
import trip.lebian.com.frogtrip.util.DensityUtil;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.ActiveVo;
import trip.lebian.com.frogtrip.vo.AdvertisementVo;
import trip.lebian.com.frogtrip.vo.CarInfo;
import trip.lebian.com.frogtrip.vo.CreditInfo;
import trip.lebian.com.frogtrip.vo.CreditVo;
import trip.lebian.com.frogtrip.vo.EndPaymentInfo;
import trip.lebian.com.frogtrip.vo.EndTripInfo;
import trip.lebian.com.frogtrip.vo.EndVo;
import trip.lebian.com.frogtrip.vo.GuanggaoVo;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.NearCarVo;
import trip.lebian.com.frogtrip.vo.ReserveCarInfo;
import trip.lebian.com.frogtrip.vo.ReserveTripItem;
import trip.lebian.com.frogtrip.vo.ReserveVo;
import trip.lebian.com.frogtrip.vo.UnFinishInfo;
import trip.lebian.com.frogtrip.vo.UserTwoInfo;
import trip.lebian.com.frogtrip.vo.UserTwoVo;
import trip.lebian.com.frogtrip.vo.UserVo;
import trip.lebian.com.frogtrip.vo.VersionInfo;
import trip.lebian.com.frogtrip.vo.VersionVo;
import trip.lebian.com.frogtrip.vo.XingChengItem;
import trip.lebian.com.frogtrip.vo.XingChengVo;
import trip.lebian.com.frogtrip.vo.YouResjultVo;
import trip.lebian.com.frogtrip.vo.YouResultItem;

/**
 * Implements OnMapLoadedCallback only to register itself with the map; onMapLoaded itself does no
 * work.
 */
public class ZuCheMainActivity2 extends BaseActivity implements BaiduMap.OnMapLoadedCallback{
    /**
     * Held so anonymous callbacks can pass the activity as a Context without qualifying this.
     */
    private Context context = this;
    //首页中菜单按钮
    private DrawerLayout drawerLayout;
    /**
     * Created in initData; its open and close callbacks keep drawerState in step with the drawer.
     */
    private ActionBarDrawerToggle toggle;
    private RelativeLayout content;
    private LinearLayout llBack;
    private TextView tvQuhuang, tvAddres;
    /**
     * Drawer width captured after the first layout; onDrawerSlide only shifts the content once
     * this is non-zero.
     */
    private float rightEdge;
    /**
     * Read by the avatar click and the back key to decide whether to close the drawer or open it.
     */
    private boolean drawerState = false;
    private boolean pageActive = false;
    /**
     * True once the user is driving. LocationListener then starts trip tracking instead of loading
     * nearby cars, and the go button reopens the trip panel.
     */
    private boolean isTrip = false;//判断是否是在行程中

    //主页面上的菜单控件
    private RoundedImageView item_header;//菜单栏-左的头像
    private RoundedImageView rv_center;//首页左上角透明的头像
    private MapView mapView;
    private BaiduMap baiduMap;//地图控制器
    private LocationClient locationClient;
    private ImageView iv_locaiton;//首页地图右侧定位图标
    /**
     * Latest valid fix. It is the origin for filter reloads, distance sorting and card distances,
     * and the filter buttons do nothing until it is set.
     */
    private LatLng currentLatLng;

    private ImageView iv_look;//首页地图右侧查看图标
    private TextView tv_go;//首页底部立即用车按钮
    private TextView tv_load;//侧边栏顶部登录提示语
    private TextView tv_zuxing;//侧边栏租兴成
    private TextView tv_qianbao;//侧边栏钱包
    private TextView tv_yuhuiquan;//侧边栏优惠券
    private TextView tv_yaoyue;//侧边栏邀约
    private TextView tv_zhinan;//侧边栏指南
    private TextView tv_setting;//侧边栏设置
    private TextView tv_header_name;//侧边栏登陆后的名字
    private TextView tv_header_status;//侧边栏登陆后的认证状态
    private TextView  tv_phone;//侧边栏拨打电话
    private BikeNavigateHelper bikeNavigateHelper;  // 导航接口类

    private String token;//用户登录信息
    private String userName, userPhone;
    /**
     * Current trip id, filled from prefs in initData, from the server in loadUserInfo and
     * sendReserve, and from the login result; unlock, lock, cancel and stop send it.
     */
    private String tripId;
    private String iconPath;
    private String cachedText;
    private LinearLayout filterLayout;//底部筛选的布局
    /**
     * One third of the screen height, set in initData; the reserve button also moves up by this
     * amount plus 30 dp when the car panel slides in.
     */
    private int vpHeight;
    private int bottomMargin;
    /**
     * Origin handed to bike navigation from a car card.
     */
    private double fromLatitude;
    private double fromLongitude;
    private RoutePlanSearch routePlanSearch;
    private double carLatitude;
    private double carLongitude;
    /**
     * Centre of the 300 m return circle and the reference point for the end-trip penalty distance.
     */
    private LatLng targetLatLng;//还车点经纬度
    private LatLng firstPointLatLng;//行驶起点经纬度
    private LatLng lastPointLatLng;//行驶中终点经纬度

    /**
     * Reserve panel, slid up 280 dp while a reservation is active; loadUserInfo and
     * restoreReservePanel refill its children.
     */
    private View view_yuyue;

    private TextView totalText;//全部
    private TextView fiveSeatFilter;//五座
    private TextView fourSeatFilter;//四座
    private TextView allFilter;//底部弹出的全部
    private TextView extraFilterText;
    private MyViewPager carPager;//选车的pager
    private ImageView circleButton;//选车pager上的预约按钮
    private RelativeLayout carPagerLayout;
    private View pagerItemView;//pager里面的布局
    private List<View> pagerViews = new ArrayList<>();
    private ViewPagerAdapter carPagerAdapter;//pager的适配器
    private TextView tripCarModel;//行程中的车辆Model
    private TextView tripPlateNumber;//行程中的车辆车牌号
    private ImageView tripCarImage;
    private Chronometer tripTimer;//行程中的计时器
    private TextView tripExtraText;
    private TextView tripDistanceText;//行程中的里程
    private TextView tripCostText;//行程中的花费
    private TextView endTripText;//行程中的还车
    private ImageView closeTripButton;//行程中的关闭按钮
    private TextView doorButton;//开关门按钮

    /**
     * Last fix shown as the my-location dot; the trip timer recentres the map on it.
     */
    private double myLatitude = 0.0;
    private double myLongitude = 0.0;
    private MapStatus mapStatus;
    private ClusterManager<CarClusterItem> clusterManager;
    /**
     * Points at the walking-route overlay while one is drawn; panel close buttons and cancel
     * remove it and set it back to null.
     */
    private OverlayManager overlayManager = null;//覆盖控制
    private InfoWindow infoWindow = null;//信息框

    /**
     * Unlock code for the reserved car; while it is empty the scan buttons do not open
     * UploadImgActivity.
     */
    private String unlockCode = "";//车辆解锁码
    private String carId = "";//车辆id

    /**
     * Raw server list for the last query, cleared before each request; its size gates the go
     * button and the car panel.
     */
    private List<CarInfo> nearbyCars = new ArrayList<>();//所有附近车辆
    private List<CarInfo> selectedCars = new ArrayList<>();//筛选的附近车辆集合
    private BitmapDescriptor carIcon = null;
    private LatLng selectedLatLng = null;

    private Marker selectedMarker = null;//被选中的车辆
    /**
     * Same cars ordered nearest first. Pager pages and carMarkers are built from this list in the
     * same order, so index i in all three refers to one car.
     */
    private List<CarInfo> nearbyCarsSorted = new ArrayList<>();//进行排序后附近车辆的
    /**
     * Filled by showCarMarkers in nearbyCarsSorted order; showReserveDialog relies on that order
     * to remove the other cars' markers.
     */
    private List<Marker> carMarkers = new ArrayList<>();//汽车标记

    /**
     * Set by the pager's page listener and read by the reserve button to pick the car to reserve.
     */
    private int currentCarIndex = 0;//当前选车Pager的下标
    /**
     * Set when a marker click turns the pager, and cleared by the next page change.
     */
    private boolean markerSelected = false;//车辆mark是否被选中
    /**
     * Set when login returns a result to this screen.
     */
    private boolean returnedFromLogin = false;//从登录页面返回
    private String filterType = "";//筛选类型，0是经济型，1是舒适型，空是全部

    /**
     * Marker clicks are ignored at 9, reopen the reserve panel at 1, and open the car panel at 10.
     */
    private int tripState = 10;//行程状态：10为空闲，1为预约，9为行程中
    /**
     * Lets callers and hideCarPanel move the pager only when it is in the expected position.
     */
    private boolean carPanelShown;//车辆面板是否显示

    /**
     * Per-trip fees copied from the reservation response.
     */
    private float timeExpense, kilometreExpense;//行程中的时费和里程费

    /**
     * reserveCountdown runs for a reservation made or rebuilt through restoreReservePanel, and
     * paidCountdown for one restored in loadUserInfo. Both cancel with type 8 when they run out
     * and are cancelled before unlocking.
     */
    private CountDownTimer reserveCountdown,paidCountdown;//预约后的倒计时
    private boolean fromPay = false;

    /**
     * Current reservation body; it is passed to UploadImgActivity and read for the trip panel and
     * the return address.
     */
    private ReserveVo reserveVo;
    /**
     * The location button refuses to refind cars while this is "1" or "2".
     */
    private String tripStatus = "4";//行程状态：1-预订，2-用车，3-待支付，4-结束
    /**
     * Fed to carPager.setEnable; reset to true when a reservation is cancelled.
     */
    private boolean sliderEnabled = true;//Pager是否可滑动

    /**
     * Height of the reserve panel, measured after layout; the look-for-car button moves up by this
     * plus 30 dp when that panel slides in.
     */
    private float containerHeight=0;
    private int containerItemWidth;

    private RelativeLayout rl_ac_zuchemain_guanggao;
    private FrameLayout fl_ac_zuchemai;//首页行程中的控件
    private Banner banner;
    private ImageView iv_ac_zuchemain_close,  iv_ac_zuchemain_msg;//首页地图右侧消息按钮

    /**
     * images and urls are filled in parallel from the ad string, so a banner position indexes both
     * lists.
     */
    private List<String> images = new ArrayList<>();
    private List<String> urls = new ArrayList<>();
    /**
     * When true, banner clicks go through fetchUrlWithAuth and the corners are drawn uneven; when
     * false, plain ads open GuangGaoActivity directly.
     */
    private boolean isActivityAd = false;
    /**
     * Set to 1 after unlockInTrip succeeds and to 0 after lockInTrip succeeds. The door button
     * locks when this is 1 and unlocks when it is 0.
     */
    private int doorStatus = 1;//车辆开关门状态,1为关门

    /**
     * Password returned by lockInTrip, or read from the unfinished trip on restore; sendUnlock
     * sends it back as the code.
     */
    private String endUnlockCode;//结束行程后解锁码
    private boolean autoCenter = true;
    private boolean loadingFlag = false;
    /**
     * Lets only the first location fix during a trip reset the map and start tracking.
     */
    private boolean firstLocation = true;
    private CustomWalkingOverlay walkingOverlay = null;//步行规划路线
    /**
     * Fixed download path shared by the update dialogs and buildInstallIntent, which test and
     * install this file.
     */
    private String apkPath = Environment.getExternalStorageDirectory() + "/download/frogTrip.apk";
    private File apk = new File(apkPath);
    /**
     * Cost at which the trip timer last recentred the map; it recentres again once the cost has
     * grown by 3 or more.
     */
    private float lastAnimatedBalance = 0;
    /**
     * This flag and tripPanelShown record which sliding panel is up, so onKeyDown and the logout
     * event can slide panels back instead of leaving the screen.
     */
    private boolean reservePanelShown = false;
    private boolean tripPanelShown = false;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_main);
        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setTransparentBar(ContextCompat.getColor(this, R.color.colorBlack));//设置状态栏的颜色
    }

    @Override
    protected void initView() {
        //主页菜单和标题
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main);
        llBack = (LinearLayout) findViewById(R.id.ll_ac_back);
        tvQuhuang = (TextView) findViewById(R.id.tv_ac_main_quhuan);
        tvAddres = (TextView) findViewById(R.id.tv_ac_address);
        content = (RelativeLayout) findViewById(R.id.rl_ac_main_content);
        mapView = (MapView) findViewById(R.id.map_view);
        item_header = (RoundedImageView) findViewById(R.id.item_header);
        rv_center = (RoundedImageView) findViewById(R.id.rv_center);
        iv_locaiton = (ImageView) findViewById(R.id.iv_ac_main_dingwei);
        iv_look = (ImageView) findViewById(R.id.iv_look);
        tv_go = (TextView) findViewById(R.id.tv_ac_main_go);
        tv_load = (TextView) findViewById(R.id.tv_header_load);
        tv_zuxing = (TextView) findViewById(R.id.tv_menu_xingcheng);
        tv_qianbao = (TextView) findViewById(R.id.tv_menu_qianbao);
        tv_yuhuiquan = (TextView) findViewById(R.id.tv_menu_youhuiquan);
        tv_yaoyue = (TextView) findViewById(R.id.tv_menu_yaoyue);
        tv_zhinan = (TextView) findViewById(R.id.tv_menu_zhinan);
        tv_setting = (TextView) findViewById(R.id.tv_menu_shezhi);
        tv_header_name = (TextView) findViewById(R.id.tv_header_name);
        tv_header_status = (TextView) findViewById(R.id.tv_header_status);
        tv_phone = (TextView) findViewById(R.id.tv_menu_phone);
        totalText = (TextView) findViewById(R.id.tv_main_totle);
        fiveSeatFilter = (TextView) findViewById(R.id.tv_ac_main_ll_five);
        fourSeatFilter = (TextView) findViewById(R.id.tv_ac_main_ll_four);
        allFilter = (TextView) findViewById(R.id.tv_ac_main_ll_totle);
        filterLayout = (LinearLayout) findViewById(R.id.ll_ac_main_totle);
        carPager = (MyViewPager) findViewById(R.id.vp_ac_zuchemain);
        circleButton = (ImageView) findViewById(R.id.iv_circle);
        carPagerLayout = (RelativeLayout) findViewById(R.id.rl_ac_zuchemain_vp);
        fl_ac_zuchemai = (FrameLayout) findViewById(R.id.fl_ac_zuchemai);
        closeTripButton = (ImageView) findViewById(R.id.iv_ac_chezhumain_close);
        endTripText = (TextView) findViewById(R.id.tv_ac_zuchemai_end);
        doorButton = (TextView) findViewById(R.id.tv_ac_zuchemain_ex);
        view_yuyue = findViewById(R.id.view_ac_main_yuyue);
        tripCarModel = (TextView) fl_ac_zuchemai.findViewById(R.id.tv_ac_main_pinpai);
        tripPlateNumber = (TextView) fl_ac_zuchemai.findViewById(R.id.tv_ac_main_carnumber);
        tripTimer = (Chronometer) fl_ac_zuchemai.findViewById(R.id.tv_ac_main_time);
        tripDistanceText = (TextView) fl_ac_zuchemai.findViewById(R.id.tv_ac_main_licheng);
        tripCostText = (TextView) fl_ac_zuchemai.findViewById(R.id.tv_ac_main_xiaofei);
        tripCarImage = (ImageView) fl_ac_zuchemai.findViewById(R.id.iv_ac_main_car);

        rl_ac_zuchemain_guanggao = (RelativeLayout) findViewById(R.id.rl_ac_zuchemain_guanggao);
        banner = (Banner) findViewById(R.id.banner);
        iv_ac_zuchemain_close = (ImageView) findViewById(R.id.iv_ac_zuchemain_close);
        iv_ac_zuchemain_msg = (ImageView) findViewById(R.id.iv_ac_zuchemain_msg);

        tv_header_status.setTextColor(Color.WHITE);

        // Registered here and unregistered in onDestroy; setLoadStatus and setLoginOut receive
        // their events on the main thread.
        EventBus.getDefault().register(this);
    }


    /**
     * Stores the new intent first so initData reads its payment extras, then checks the trip list
     * for a just-finished trip and reruns initData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadTripList("");
        initData();
    }

    /**
     * Sets up the state-dependent parts: normalises the door status, runs the once-a-day version
     * check, restores the trip id, handles the return from payment, sizes the pager, wires the
     * drawer and map, and finally asks for location permission, whose grant starts the first fix.
     */
    @Override
    protected void initData() {
        doorStatus = SharedPrefs.getDoorStatus(context);
        // A stored 10 is treated as 1, so the door button starts in its lock role.
        if (doorStatus == 10) {
            doorStatus = 1;
        }

        // The saved time is the last check; calling checkVersion only when that date is not today
        // limits it to once per calendar day.
        if (!isToday(SharedPrefs.getTimeForUser(this))) {
            SharedPrefs.setTimeForUser(this, System.currentTimeMillis());
            checkVersion();
        }
        // A trip id already set, for example by onActivityResult, is kept; the saved one is used
        // only when the field is empty.
        if (tripId==null||tripId.equals("")){
            tripId=SharedPrefs.getUser(context).getTripId();
        }
        pageActive = true;

        // Both payment-return extras close every other activity and load the activity ad, so the
        // user lands on this map screen alone.
        if (getIntent().getBooleanExtra("frompay", false)) {
            fromPay = true;
            app.finishActivitiesNotMatching("ZuCheMainActivity2");
            loadActivityAd();

        }
        if (getIntent().getBooleanExtra("frompay1", false)) {
            fromPay = true;
            app.finishActivitiesNotMatching("ZuCheMainActivity2");
            loadActivityAd();
        }
        //选车viewpager相关数据初始化
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) carPagerLayout.getLayoutParams();
        // The pager takes a third of the screen height; its bottom margin is saved alongside.
        vpHeight = DensityUtil.getScreenHeight(context) / 3;
        params.height = vpHeight;
        bottomMargin=params.bottomMargin;
        carPagerLayout.setLayoutParams(params);

        // Applies the initial slider flag; sendReserve disables paging and sendCancel enables it
        // again.
        carPager.setEnable(sliderEnabled);
        //侧边栏数据初始化
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                rightEdge = drawerLayout.getWidth();
                containerItemWidth=circleButton.getWidth();
                containerHeight=view_yuyue.getHeight();
            }
        });


        // The toggle only tracks the open or closed state and slides the content with the drawer.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.string_drawer_open, R.string.string_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerState = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerState = true;
            }

            // Shifts the main content right by the drawer width times the slide fraction; for
            // example a 300 px drawer at offset 0.5 moves it 150 px.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (rightEdge != 0) {
                    ViewCompat.setTranslationX(content, drawerView.getWidth() * slideOffset);
                }
            }
        };
        drawerLayout.setDrawerListener(toggle);

        //百度地图
        baiduMap = mapView.getMap();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 设置地图缩放级别范围
        baiduMap.setMaxAndMinZoomLevel(21, 5);
        baiduMap.setOnMapLoadedCallback(this);

        // 设置marker监听器（点击事件）
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (tripState != 9 && !reservePanelShown) {
                    if (tripState == 1) {
                        showReservePanel();
                    } else {

                        for (int i = 0; i < nearbyCarsSorted.size(); i++) {
                            CarInfo car = nearbyCarsSorted.get(i);
                            // Markers are placed at toBaiduCoord positions, so converting each car
                            // the same way lets exact double equality match a marker to its car.
                            LatLng temp = toBaiduCoord(car.getLat(), car.getLgt());

                            if (temp.latitude == marker.getPosition().latitude && temp.longitude == marker.getPosition().longitude) {
                                showCarInfoWindow(car);
                            }
                        }
                        if (!carPanelShown) {
                            showCarPanel();
                        }
                        markerSelected = true;
                        LatLng position = marker.getPosition();
                        for (int i = 0; i < nearbyCarsSorted.size(); i++) {
                            CarInfo car = nearbyCarsSorted.get(i);
                            LatLng temp = toBaiduCoord(car.getLat(), car.getLgt());
                            double latitude = temp.latitude;
                            double longitude = temp.longitude;

                            if (position.latitude == latitude && position.longitude == longitude) {
                                carPager.setCurrentItem(i);

                            }
                        }
                    }

                }
                // Returning false leaves the click unconsumed, so the map's own marker handling
                // still runs.
                return false;
            }
        });
        baiduMap.getUiSettings();
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        // Walking-route results come back through RoutePlanResultListener, which draws the route
        // overlay.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener());
        // Coarse location is requested; a grant leads to startLocation and the first fix.
        requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * Two times count as the same day when they format to the same string in the default locale's
     * date format; 09:00 and 23:00 of one day match, while 23:59 and 00:01 of the next day do not.
     */
    private boolean isToday(long time) {
        DateFormat df = SimpleDateFormat.getDateInstance();
        long currentTime = System.currentTimeMillis();
        String currentDate = df.format(currentTime);
        String versionDate = df.format(time);

        boolean isToda = currentDate.equals(versionDate);
        return isToda;
    }

    /**
     * Requests the ad payload after a payment and uses only the activity ad; without one the
     * overlay stays hidden. The loading dialog opened here is closed by onFailure or onAfter.
     */
    private void loadActivityAd() {
        DialogUtils.showLoading(context, false);
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/advertisements/get")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .addParams("platformType", "0")
                .addParams("customerType", "1")
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            GuanggaoVo guanggaoVo = JSON.parseObject(response, GuanggaoVo.class);
                            if (guanggaoVo != null) {
                                ActiveVo activity = guanggaoVo.getActivity();
                                // imgAndUrl is a comma-separated list of image;url pairs; for
                                // example "a.png;u1,b.png;u2" gives images [a.png, b.png] and urls
                                // [u1, u2].
                                if (activity != null && activity.getImgAndUrl() != null && !activity.getImgAndUrl().equals("")) {
                                    String imgAndUrl = activity.getImgAndUrl();
                                    isActivityAd = true;
                                    rl_ac_zuchemain_guanggao.setVisibility(View.VISIBLE);
                                    // The drawer stays locked closed while the ad overlay covers
                                    // the screen, and is unlocked when the overlay is closed or
                                    // clicked.
                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                    String[] split = imgAndUrl.split(",");
                                    // Both lists are cleared first so a reload does not append to
                                    // old banners.
                                    images.clear();
                                    urls.clear();
                                    for (String temp : split) {
                                        String[] split1 = temp.split(";");
                                        images.add(split1[0]);
                                        urls.add(split1[1]);
                                        banner.setImages(images).setImageLoader(new BannerImageLoader()).start();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * Sends the same request as loadActivityAd but with no loading dialog. When no activity ad is
     * set it falls back to the plain advertisement and marks isActivityAd false, so banner clicks
     * open GuangGaoActivity.
     */
    private void loadAds() {
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/advertisements/get")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .addParams("platformType", "0")
                .addParams("customerType", "1")
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    GuanggaoVo guanggaoVo = JSON.parseObject(response, GuanggaoVo.class);
                    if (guanggaoVo != null) {
                        AdvertisementVo advertisement = guanggaoVo.getAdvertisement();
                        ActiveVo activity = guanggaoVo.getActivity();
                        if (activity != null && activity.getImgAndUrl() != null && !activity.getImgAndUrl().equals("")) {
                            String imgAndUrl = activity.getImgAndUrl();
                            isActivityAd = true;
                            rl_ac_zuchemain_guanggao.setVisibility(View.VISIBLE);
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            String[] split = imgAndUrl.split(",");
                            images.clear();
                            urls.clear();
                            for (String temp : split) {
                                String[] split1 = temp.split(";");
                                images.add(split1[0]);
                                urls.add(split1[1]);
                                banner.setImages(images).setImageLoader(new BannerImageLoader()).start();
                            }

                        } else {
                            // The plain advertisement is used only when there is no activity ad.
                            if (advertisement != null && advertisement.getImgAndUrl() != null && !advertisement.getImgAndUrl().equals("")) {
                                isActivityAd = false;

                                String imgAndUrl = advertisement.getImgAndUrl();

                                rl_ac_zuchemain_guanggao.setVisibility(View.VISIBLE);
                                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                String[] split = imgAndUrl.split(",");
                                images.clear();
                                urls.clear();
                                for (String temp : split) {
                                    String[] split1 = temp.split(";");
                                    images.add(split1[0]);
                                    urls.add(split1[1]);
                                    banner.setImages(images).setImageLoader(new BannerImageLoader()).start();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // No dialog was opened by this request, so failure needs no cleanup and the overlay
            // stays hidden.
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onAfter(int id) {
            }
        });
    }


    /**
     * Asks the base class for the permissions. A grant starts a one-shot location fix; a denial
     * offers the system location settings.
     */
    private void requestLocationPermission(String[] permissions) {
        requestRuntimePermission(permissions, new DataListener() {
            @Override
            public void onRefresh() {
                // 获取定位信息
                startLocation();
            }

            @Override
            public void onDataLoaded(List<String> deniedPermission) {
                // A denial sends the user to location settings rather than asking again.
                DialogUtils.showConfirmDialog(context, "请在定位服务设置中打开GPS精确定位", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        DialogUtils.dismissConfirmDialog();
                    }
                });
            }
        });
    }

    @Override
    protected void initClick() {
        iv_look.setOnClickListener(this);
        iv_ac_zuchemain_msg.setOnClickListener(this);
        item_header.setOnClickListener(this);
        iv_locaiton.setOnClickListener(this);
        rv_center.setOnClickListener(this);
        tv_load.setOnClickListener(this);
        tv_zuxing.setOnClickListener(this);
        tv_qianbao.setOnClickListener(this);
        tv_yuhuiquan.setOnClickListener(this);
        tv_yaoyue.setOnClickListener(this);
        tv_zhinan.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_phone.setOnClickListener(this);//菜单栏拨打电话
        totalText.setOnClickListener(this);//全部
        allFilter.setOnClickListener(this);//全部底部弹出全部
        fiveSeatFilter.setOnClickListener(this);//底部弹出五座
        fourSeatFilter.setOnClickListener(this);//底部弹出四座
        filterLayout.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        tv_header_status.setOnClickListener(this);
        closeTripButton.setOnClickListener(this);//关闭行程
        endTripText.setOnClickListener(this);//结束行程，还车
        doorButton.setOnClickListener(this);
        iv_ac_zuchemain_close.setOnClickListener(this);

        // Banner clicks use the position to index urls, which was filled in step with images.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {


                // Activity ads resolve their link through the API first; plain ads open directly
                // and close the overlay.
                if (isActivityAd) {
                    fetchUrlWithAuth(urls.get(position));
                } else {
                    Intent intent = new Intent(context, GuangGaoActivity.class);
                    intent.putExtra("url", urls.get(position));
                    intent.putExtra("from", "1");
                    startActivity(intent);
                    rl_ac_zuchemain_guanggao.setVisibility(View.GONE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });
    }

    /**
     * Opens an activity ad link. With no network it only warns. When the saved expiration, in
     * milliseconds, is not after now, it refreshes the token before requestUrlBody; otherwise it
     * calls requestUrlBody at once.
     */
    private void fetchUrlWithAuth(String url) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken").addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                    // The refreshed token is saved before requestUrlBody, which reads it back from
                    // prefs for its header.
                    requestUrlBody(url);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogUtils.dismissLoading();
                }

                @Override
                public void onAfter(int id) {
                    DialogUtils.dismissLoading();
                }
            });
        } else {
            DialogUtils.showLoading(context, false);
            requestUrlBody(url);
        }
    }

    private boolean isBaseOrigin(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(BaseURL.BASE_URL);
        return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getPort() == base.getPort();
    }

    private void requestUrlBody(String url) {

        GetBuilder builder = OkHttpUtils.get()
                .tag(this)
                .url(url);
        // The bearer token is added only for URLs on the API's own origin, so links to other hosts
        // never receive it.
        if (isBaseOrigin(url)) {
            builder.addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken());
        }
        builder.build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        YouResjultVo youResjultVo = JSON.parseObject(response, YouResjultVo.class);
                        if (youResjultVo != null) {
                            YouResultItem result = youResjultVo.getResult();
                            // A non-empty redirect opens in GuangGaoActivity; once the call
                            // succeeds the overlay is hidden either way.
                            if (result != null && result.getRedirect() != null && !result.getRedirect().equals("")) {
                                Intent intent = new Intent(context, GuangGaoActivity.class);
                                intent.putExtra("url", result.getRedirect());
                                intent.putExtra("from", "0");
                                startActivity(intent);
                            }
                        }
                        rl_ac_zuchemain_guanggao.setVisibility(View.GONE);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });

    }


    /**
     * Single click handler for every view registered in initClick, chosen by view id.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            switch (view.getId()) {
                // Closing the ad overlay also unlocks the drawer that was locked while it showed.
                case R.id.iv_ac_zuchemain_close:
                    rl_ac_zuchemain_guanggao.setVisibility(View.GONE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    break;
                // The avatar toggles the drawer.
                case R.id.rv_center:
                    if (drawerState) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                    break;

                case R.id.iv_ac_zuchemain_msg:
                    // An empty saved token means logged out; this and the other menu entries then
                    // send the user to login with a toast.
                    if (SharedPrefs.getUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.show(context, "亲，您还没有登录呦");
                    } else {
                        Intent intent = new Intent(context, ZuCheMsgActivity.class);
                        startActivity(intent);
                    }
                    break;

                case R.id.tv_ac_main_go:

                    // Before a trip, the go button needs a login and at least one nearby car, then
                    // opens the car panel when idle or the reserve panel when reserved. During a
                    // trip it resets the distance text and shows the trip panel.
                    if (!isTrip) {
                        if (SharedPrefs.getUser(context).getToken().equals("")) {
                            startActivity(new Intent(context, LoginActivity.class));
                            ToastUtils.show(context, "亲，您还没有登录呦");
                        } else {
                            if (nearbyCars.size() <= 0) {
                                ToastUtils.show(context, "附近没有可用车辆");
                            } else {

                                if (tripState == 10) {
                                    showCarPanel();
                                } else if (tripState == 1) {
                                    showReservePanel();
                                }
                            }
                        }
                    } else {
                        tripDistanceText.setText("0.0km");
                        showTripPanel();

                    }
                    break;
                case R.id.iv_ac_main_dingwei:
                    // Relocating is refused while the trip is reserved or in use; otherwise the
                    // filter resets to all cars.
                    if (tripStatus.equals("1") || tripStatus.equals("2")){
                        ToastUtils.show(context,"结束行程后才能重新找车哦");
                    }else {
                        // Asking for permission again is what triggers a new one-shot fix; the
                        // label is reset because that fix reloads every car type.
                        requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                        filterType = "";
                        totalText.setText("全部");
                    }
                    break;
                // Swaps the collapsed filter label for the expanded filter row.
                case R.id.tv_main_totle:
                    filterLayout.setVisibility(View.VISIBLE);
                    totalText.setVisibility(View.GONE);
                    break;
                case R.id.tv_ac_main_ll_totle:
                    filterLayout.setVisibility(View.GONE);
                    totalText.setVisibility(View.VISIBLE);
                    // Reloads only when the filter actually changes from a type back to all; the
                    // car panel is closed first because its pages will be rebuilt.
                    if (!filterType.equals("")) {
                        if (carPanelShown) {
                            hideCarPanel();
                        }
                        filterType = "";
                        totalText.setText("全部");
                        if (currentLatLng != null) {
                            loadNearbyCars(currentLatLng.latitude, currentLatLng.longitude,"");
                        }
                    }
                    break;
                case R.id.tv_ac_main_ll_five:
                    filterLayout.setVisibility(View.GONE);
                    totalText.setVisibility(View.VISIBLE);
                    if (carPanelShown) {
                        hideCarPanel();
                    }
                    totalText.setText("经济型");
                    // Type "0" is sent as carType to the nearby endpoint and labelled 经济型; type
                    // "1" below is labelled 舒适型.
                    filterType = "0";
                    if (currentLatLng != null) {
                        loadNearbyCars(currentLatLng.latitude,currentLatLng.longitude,"0");
                    }
                    break;
                case R.id.tv_ac_main_ll_four:
                    if (carPanelShown) {
                        hideCarPanel();
                    }
                    filterLayout.setVisibility(View.GONE);
                    totalText.setVisibility(View.VISIBLE);
                    totalText.setText("舒适型");
                    filterType = "1";
                    if (currentLatLng != null) {
                        loadNearbyCars(currentLatLng.latitude,currentLatLng.longitude,"1");
                    }
                    break;
                case R.id.iv_ac_chezhumain_close:
                    hideTripPanel();
                    break;
                case R.id.tv_ac_zuchemain_ex:
                    // With doorStatus 1 the button reads 停车锁门, so it locks; with 0 it reads 开门用车,
                    // so it unlocks.
                    if (doorStatus == 1) {
                        lockCar();
                    } else if (doorStatus == 0) {
                        unlockCar();
                    }
                    break;
                case R.id.tv_ac_zuchemai_end:
                    // With no recorded GPS nodes there is no parking position to check, so the
                    // trip is stopped directly.
                    if (app.getGpsNodes().size() <= 0) {
                        stopTrip();
                        stopService(new Intent(this, MyLocationService.class));
                        //关闭通知
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Removes the trip notification with this id and stops the ten-second trip
                        // timer.
                        notificationManager.cancel(1008655);
                        if (tripUpdateTimer != null) {
                            tripUpdateTimer.cancel();
                        }
                    } else {
                        // The last GPS node is taken as the parking position, and its distance in
                        // metres to the return point decides the penalty. For example, 150 m stops
                        // the trip, 2 km shows the 200 penalty and 60 km shows the 500 penalty; in
                        // the penalty cases the trip only stops from the dialog's confirm button.
                        double lat = app.getGpsNodes().get(app.getGpsNodes().size() - 1).getmLatitude();
                        double lgt = app.getGpsNodes().get(app.getGpsNodes().size() - 1).getmLongitude();
                        LatLng parkLatLng = new LatLng(lat, lgt);
                        double distance = DistanceUtil.getDistance(targetLatLng, parkLatLng);
                        if (distance > 300) {
                            if (distance <= 50000) {
                                showPenaltyDialog(context, "200");
                            } else {
                                showPenaltyDialog(context, "500");
                            }
                        } else {
                            stopTrip();
                        }
                        // The tracking service, the notification and the timer are stopped even
                        // when the penalty dialog is up and not yet confirmed.
                        stopService(new Intent(this, MyLocationService.class));
                        //关闭通知
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(1008655);
                        if (tripUpdateTimer != null) {
                            tripUpdateTimer.cancel();
                        }
                    }
                    break;
                case R.id.iv_circle:
                    // Reserves the car on the current page; the index check covers the time when
                    // the sorted list is not yet filled.
                    if (nearbyCars != null) {
                        if (nearbyCars.size() > 0) {
                            if (currentCarIndex < nearbyCarsSorted.size()) {
                                CarInfo car = nearbyCarsSorted.get(currentCarIndex);
                                reserveCar(car);
                            } else {
                                ToastUtils.show(context, "出错了，您退出桌面重新进入就好了");
                            }
                        }
                    }
                    break;
                case R.id.iv_look:
                    // Asks the server to make the reserved car findable; nothing happens without a
                    // trip id.
                    if (tripId != null && !tripId.equals("")) {
                        lookForCar(tripId);
                    }
                    break;
                case R.id.item_header:
                    startActivity(new Intent(this, PersonCenterActivity.class));
                    break;
                case R.id.tv_header_status:
                    // Routes by certification: non-renters and unknown states go to
                    // RenZhengActivity, status "1" to AuditActivity and status "2" to
                    // CreditActivity.
                    UserVo userVo = SharedPrefs.getUser(context);
                    if (userVo.getIsRentaluser().equals("0")) {
                        startActivity(new Intent(context, RenZhengActivity.class));
                    } else {
                        if (userVo.getIsRenzheng().equals("1")) {
                            startActivity(new Intent(context, AuditActivity.class));
                        } else if (userVo.getIsRenzheng().equals("2")) {
                            startActivity(new Intent(context, CreditActivity.class));
                        } else {
                            startActivity(new Intent(context, RenZhengActivity.class));
                        }
                    }
                    break;
                case R.id.tv_header_load:
                    // Started for result 104; onActivityResult reads the token and trip id from
                    // the returned intent.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 104);
                    break;
                case R.id.tv_menu_xingcheng:
                    if (SharedPrefs.getUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.show(context, "亲，您还没有登录呦");
                    } else {
                        startActivity(new Intent(this, XingChengActivity.class));
                    }
                    break;
                case R.id.tv_menu_qianbao:
                    if (SharedPrefs.getUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.show(context, "亲，您还没有登录呦");
                    } else {
                        startActivity(new Intent(this, MyPocketActivity.class));
                    }
                    break;
                case R.id.tv_menu_youhuiquan:
                    if (SharedPrefs.getUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.show(context, "亲，您还没有登录呦");
                    } else {
                        startActivity(new Intent(this, YouHuiQuanActivity.class));
                    }
                    break;
                case R.id.tv_menu_yaoyue:
                    if (SharedPrefs.getUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.show(context, "亲，您还没有登录呦");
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
                    showCallDialog(context);
                    break;

            }
        }
    }

    /**
     * Shows the penalty amount. Only the confirm button stops the trip; cancel or tapping the
     * cover just closes the dialog and leaves the trip running.
     */
    private void showPenaltyDialog(Context context, String penalty) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fakuan, null);
        TextView tvTishi = (TextView) view.findViewById(R.id.tv_tishi);
        TextView tvSure = (TextView) view.findViewById(R.id.tv_dialog_phone_sure);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_dialog_phone_cancle);
        View cover = (View) view.findViewById(R.id.view_cover);
        tvTishi.setText("您没有还到指定位置，罚款" + penalty + "元");
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopTrip();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Creates a new LocationClient on every call, registers a new listener and starts it. The
     * listener stops the client after the first fix, so each call gives one location.
     */
    private void startLocation() {
        // 首先实例化LocationClient类
        locationClient = new LocationClient(getApplicationContext());
        // 配置定位SDK各配置参数
        configureLocationOption();
        // 注册定位监听接口
        locationClient.registerLocationListener(new LocationListener());
        // 开始定位
        locationClient.start();
    }


    /**
     * 配置定位SDK各配置参数，比如定位模式、坐标系类型等
     */
    private void configureLocationOption() {
        // Battery-saving mode with no GPS, address or POI data keeps each fix cheap; bd09ll
        // coordinates match the map, so fixes are used without conversion.
        LocationClientOption option = new LocationClientOption();
        // 定位模式——低功耗模式
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // 坐标系（百度经纬度坐标）
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(false);
        // 不使用GPS辅助定位
        option.setOpenGps(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        // 配置完成
        locationClient.setLocOption(option);
    }

    /**
     * Required by OnMapLoadedCallback; nothing is needed once the map has loaded.
     */
    @Override
    public void onMapLoaded() {
    }

    //定位监听器
    public class LocationListener implements BDLocationListener {

        /**
         * Handles each location result and chooses between browse mode and trip mode based on
         * isTrip.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // A longitude below 1e-10 is treated as a failed fix, so any zero or negative
            // longitude counts as a failure.
            if (bdLocation.getLongitude() < 0.0000000001) {
                Toast.makeText(ZuCheMainActivity2.this, "定位失败", Toast.LENGTH_LONG).show();
            } else {
                fromLatitude = bdLocation.getLatitude();
                fromLongitude = bdLocation.getLongitude();

                currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                // Outside a trip, each fix centres the map, loads all car types around it, and
                // reloads the user when logged in; that reload is how an unfinished trip is
                // restored after launch.
                if (!isTrip) {
                    updateMyLocation(bdLocation);
                    loadNearbyCars(bdLocation.getLatitude(), bdLocation.getLongitude(), "");
                    if (!SharedPrefs.getUser(context).getToken().equals("")) {
                        refreshUserInfo();
                    }
                } else {
                    // In a trip, only the first fix clears the markers, resets the app's trip
                    // data, slides the trip panel up and starts tracking; later fixes are left to
                    // the trip timer.
                    if (firstLocation) {
                        firstLocation = false;

                        // Clearing removes the nearby-car markers so only trip overlays are drawn
                        // from here on.
                        baiduMap.clear();

                        animateToLocation(bdLocation);
                        MyApplication.getInstance().resetTrip();
                        tv_go.setText("行驶中");

                        // Slides the trip panel up 280 dp, the same move as showTripPanel.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(fl_ac_zuchemai, "translationY", new float[]{0, -DensityUtil.dp2px(context, 280)});
                        animator.setDuration(300);
                        animator.start();
                        tripPanelShown = true;
                        startTripService();

                        tripDistanceText.setText(app.getDistance() + "km");
                        tripCostText.setText("0元");
                        // Elapsed trip time comes from the saved start time, and a negative value
                        // is clamped to 0. The chronometer base is set that far back: a trip
                        // started 90 s ago gives base = now − 90000 ms and shows 00:01:30.
                        long elapsedRealtime = System.currentTimeMillis() - SharedPrefs.getStartTime(context);
                        if (elapsedRealtime < 0) {
                            elapsedRealtime = 0L;
                        }
                        tripTimer.setBase(SystemClock.elapsedRealtime() - elapsedRealtime);
                        // The tick listener replaces the chronometer's default text with
                        // formatDuration's hh:mm:ss.
                        tripTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                long time = SystemClock.elapsedRealtime() - tripTimer.getBase();
                                chronometer.setText(formatDuration(time));

                            }
                        });

                        tripTimer.start();

                        //显示车辆图片
                        if (reserveVo != null) {
                            // Car details come from reserveVo, which is set by a reservation or by
                            // the unlock result; without it the panel keeps its earlier contents.
                            Glide.with(getApplicationContext()).load(BaseURL.BASE_URL + reserveVo.getTrip().getImg()).placeholder(R.drawable.img_car_moreng).error(R.drawable.img_car_moreng).into(tripCarImage);
                            tripCarModel.setText(reserveVo.getTrip().getCarModel());
                            tripPlateNumber.setText("车牌号：" + reserveVo.getTrip().getPlateNumber());
                        }
                    }
                }
            }
            // Stopping after each fix makes location one-shot; a new fix needs startLocation
            // again, for example from the location button.
            locationClient.stop();
        }
    }

    /**
     * Starts MyLocationService with the trip id only when it is not already running, so repeated
     * calls do not restart tracking.
     */
    private void startTripService() {
        boolean serviceRunning = isServiceRunning(context, "trip.lebian.com.frogtrip.service.MyLocationService");
        if (!serviceRunning) {
            Intent serviceIntent = new Intent(context, MyLocationService.class);
            serviceIntent.putExtra("tripId", tripId);
            startService(serviceIntent);
        }
    }

    /**
     * Makes sure the token is valid before loadUserInfo, refreshing it when the saved expiration
     * has passed. A failed refresh is ignored, leaving the cached user data in place.
     */
    private void refreshUserInfo() {
        if (!NetworkUtils.isConnected(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {

            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken").addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                    loadUserInfo("");
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                @Override
                public void onAfter(int id) {

                }
            });
        } else {
            loadUserInfo("");

        }

    }

    /**
     * Fetches the profile and any unfinished trip. A token passed in from login is used as is; an
     * empty one falls back to the saved token. Profile fields go to prefs, the drawer is redrawn,
     * and an unfinished trip rebuilds its screen: status "1" the reserve panel with countdown, "2"
     * the driving panel with tracking, "3" the payment page.
     */
    private void loadUserInfo(String tokenP) {
        String authToken = "";
        if (tokenP.equals("")) {
            authToken = SharedPrefs.getUser(context).getToken();
        } else {
            authToken = tokenP;
        }
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/user").addHeader("Authorization", "Bearer " + authToken).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                UserTwoVo userTwoVo = JSON.parseObject(response, UserTwoVo.class);
                if (userTwoVo != null) {
                    UserTwoInfo user = userTwoVo.getUser();
                    // Saved as strings; refreshMessage then redraws the drawer from the saved
                    // user.
                    SharedPrefs.putString(context, "carownerStatu", "" + user.getCarownerStatus());//车主
                    SharedPrefs.putString(context, "isCarowne", "" + user.getIsCarowner());
                    SharedPrefs.putString(context, "isRentaluse", "" + user.getIsRentaluser());
                    SharedPrefs.putString(context, "renzheng", "" + user.getRentaluserStatus());//租车认证
                    SharedPrefs.putString(context, "sex", "" + user.getSex());//性别
                    SharedPrefs.putString(context, "phone", "" + user.getPhone());//手机号
                    SharedPrefs.putString(context, "iconPath", user.getHeadImg());
                    refreshMessage(); //刷新个人信息
                    // A certified renter (status 2) whose deposit flag is not 1 is prompted to top
                    // up.
                    if (userTwoVo.getUser().getRentaluserStatus() == 2 && userTwoVo.getUser().getEnoughDeposit() != 1) {
                        showCashDialog(context);
                    }
                    if (userTwoVo.getUnfinishTrip() != null) {
                        final UnFinishInfo trip = userTwoVo.getUnfinishTrip();
                        // tripId and carId come from the unfinished trip, so later unlock, lock,
                        // cancel and stop requests target it.
                        tripStatus = trip.getTripStatus();

                        tripId = trip.getId();
                        carId = trip.getCarId();
                        if (tripStatus.equals("1")) {

                            filterLayout.setVisibility(View.GONE);
                            totalText.setVisibility(View.GONE);
                            llBack.setVisibility(View.VISIBLE);
                            tvQuhuang.setText("取车点：");
                            tvAddres.setText(trip.getFromLoc());
                            targetLatLng = toBaiduCoord(trip.getToLat(), trip.getToLgt());
                            String unlockCode = trip.getUnlockCode();
                            ZuCheMainActivity2.this.unlockCode = unlockCode;

                            showReservePanel();
                            // tripState 1 makes marker clicks and the go button reopen this panel.
                            tripState = 1;

                            //删除其他Marker，展示选中的小车
                            if (carMarkers != null && carMarkers.size() > 0) {
                                // Removes the nearby-car markers so only the reserved car's green
                                // marker, added next, remains.
                                for (int i = 0; i < carMarkers.size(); i++) {
                                    carMarkers.get(i).remove();
                                }

                            }

                            // The reserved car's marker uses its pick-up coordinates, converted
                            // like every other marker.
                            addCarMarker(baiduMap, R.mipmap.icon_car_green, toBaiduCoord(trip.getFromLat(), trip.getFromLgt()));

                            circleButton.setVisibility(View.GONE);
                            ImageView reserveCarImage = (ImageView) view_yuyue.findViewById(R.id.iv_item_vp_car);
                            Glide.with(getApplicationContext()).load(BaseURL.BASE_URL + trip.getCarImg()).placeholder(R.drawable.img_car_moreng).error(R.drawable.img_car_moreng).into(reserveCarImage);

                            // Builds a ReserveVo from the unfinished trip, so the unlock screen
                            // gets the same body shape as after a fresh reservation.
                            reserveVo = new ReserveVo();
                            ReserveCarInfo reserveCarInfo = new ReserveCarInfo();
                            reserveCarInfo.setBackAddress(trip.getToLoc());
                            reserveCarInfo.setBackLat(trip.getToLat());
                            reserveCarInfo.setBackLgt(trip.getToLgt());
                            ReserveTripItem tripItem = new ReserveTripItem();
                            tripItem.setCreateTime(trip.getCreateTime());
                            tripItem.setPlateNumber(trip.getPlateNumber());
                            tripItem.setCarModel(trip.getCarModel());
                            tripItem.setImg(trip.getCarImg());
                            reserveVo.setCarInfo(reserveCarInfo);
                            reserveVo.setTrip(tripItem);

                            TextView tv_item_vp_carnumber = (TextView) view_yuyue.findViewById(R.id.tv_item_vp_pinpai);
                            tv_item_vp_carnumber.setText(trip.getCarModel());
                            TextView tv_item_vp_carmodel = (TextView) view_yuyue.findViewById(R.id.car_number);
                            tv_item_vp_carmodel.setText("车牌号：" + trip.getPlateNumber());

                            View tv_item_vp_yuyue = view_yuyue.findViewById(R.id.tv_item_vp_yuyue);//中间
                            tv_item_vp_yuyue.setVisibility(View.VISIBLE);
                            View ll_item_yuyue = view_yuyue.findViewById(R.id.ll_item_yuyue);//上
                            ll_item_yuyue.setVisibility(View.VISIBLE);
                            View ll_item_yuyue_bottom = view_yuyue.findViewById(R.id.ll_item_yuyue_bottom);//下
                            ll_item_yuyue_bottom.setVisibility(View.VISIBLE);

                            final TextView timeText = (TextView) view_yuyue.findViewById(R.id.tv_item_vp_time);
                            final TextView price = (TextView) view_yuyue.findViewById(R.id.tv_item_vp_money);
                            final TextView saomaText = (TextView) view_yuyue.findViewById(R.id.tv_item_yuyue_saoma);
                            final TextView cancleText = (TextView) view_yuyue.findViewById(R.id.tv_item_yuyue_cancle);
                            saomaText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both countdowns are cancelled before unlocking, so neither
                                    // can cancel the trip while UploadImgActivity is open.
                                    if (!ZuCheMainActivity2.this.unlockCode.equals("")) {
                                        if (reserveCountdown != null) {
                                            reserveCountdown.cancel();
                                        }
                                        if (paidCountdown != null) {
                                            paidCountdown.cancel();
                                        }
                                        Intent intent = new Intent(context, UploadImgActivity.class);
                                        intent.putExtra("unlock", ZuCheMainActivity2.this.unlockCode);
                                        intent.putExtra("carid", trip.getCarId());
                                        intent.putExtra("tripid", trip.getId());
                                        intent.putExtra("body", reserveVo);

                                        // Request 999 comes back to onActivityResult, which
                                        // switches the screen to driving.
                                        startActivityForResult(intent, 999);
                                        hideReservePanel();
                                    } else {
                                        ToastUtils.show(context, "解锁码缺失，请联系客服");
                                    }
                                }
                            });
                            cancleText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showCancelDialog(context);
                                }
                            });
                            view_yuyue.findViewById(R.id.iv_item_vp_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing the panel also removes any walking route and info
                                    // window it was showing.
                                    if (overlayManager != null){
                                        overlayManager.removeFromMap();
                                        overlayManager = null;
                                    }
                                    if (infoWindow != null){
                                        baiduMap.hideInfoWindow();
                                    }
                                    hideReservePanel();
                                }
                            });
                            price.setText("已消费：" + 0 + "元");
                            // Elapsed time since the reservation was created, at least 1000 ms;
                            // the countdown gets the rest of 30 minutes, so a reservation made 5
                            // minutes ago gets 25.
                            long createTime = trip.getCreateTime();
                            long betweenTime = System.currentTimeMillis() - createTime;
                            if (betweenTime < 1000) {
                                betweenTime = 1000L;
                            } else {
                                betweenTime = System.currentTimeMillis() - createTime;
                            }

                            // onTick turns the remaining time back into elapsed time: with 25
                            // minutes left, seconds = (1800000 − 1500000) / 1000 = 300, shown as
                            // 5分0秒. After 15 minutes it charges 0.15 per minute past 15, rounded
                            // to cents, so 20 minutes shows 0.75元.
                            paidCountdown = new CountDownTimer(30 * 60 * 1000 - betweenTime, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    long allTime = 30 * 60 * 1000;
                                    long seconds = (allTime - millisUntilFinished) / 1000;
                                    long min = seconds / 60;
                                    long second1 = seconds % 60;
                                    if (seconds < 60) {

                                        timeText.setText("已预订:" + seconds + "秒");
                                    } else if (min < 60) {

                                        if (min > 15) {
                                            BigDecimal.valueOf(0.15f * (min - 2)).setScale(2, BigDecimal.ROUND_UP);
                                            float moneys = 0.15f * (min - 15);
                                            double money = Math.round(moneys * 100) / 100.00;
                                            price.setText("已消费：" + money + "元");

                                        }
                                        timeText.setText("已预订:" + min + "分" + second1 + "秒");
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Letting the 30 minutes run out cancels the reservation with
                                    // type 8.
                                    cancelTrip(8);
                                }
                            };
                            paidCountdown.start();

                        } else if (tripStatus.equals("2")) {
                            // Status 2 means the car is in use: the map is cleared, the return
                            // circle drawn, and the driving panel, tracking service, chronometer
                            // and trip timer started.
                            baiduMap.clear();
                            isTrip = true;

                            tripState = 9;

                            filterLayout.setVisibility(View.GONE);
                            totalText.setVisibility(View.GONE);
                            llBack.setVisibility(View.VISIBLE);
                            tvQuhuang.setText("还车点：");
                            tvAddres.setText(trip.getToLoc());
                            targetLatLng = toBaiduCoord(trip.getToLat(), trip.getToLgt());


                            // A 300 m circle around the return point, the same radius the end-trip
                            // button checks before charging a penalty.
                            CircleOptions circleOptions = new CircleOptions()
                                    .fillColor(0x3f1d89e4)
                                    .center(targetLatLng)
                                    .stroke(new Stroke(5, 0x3f1d89e4))
                                    .radius(300);
                            baiduMap.addOverlay(circleOptions);

                            MyApplication.getInstance().resetTrip();
                            tv_go.setText("行驶中");


                            // The server's door state replaces the saved one and is saved again,
                            // so initData starts from it next time.
                            doorStatus = userTwoVo.getDoorStatus();
                            SharedPrefs.setDoorStatus(context, doorStatus);

                            String information = trip.getUnlockCode();
                            endUnlockCode = information;
                            if (doorStatus == 1) {
                                doorButton.setText("停车锁门");
                            } else {
                                doorButton.setText("开门用车");
                            }

                            showTripPanel();

                            startTripService();

                            long currentTime = System.currentTimeMillis();
                            // The server's start time sets the chronometer base; a start time in
                            // the future is clamped to zero elapsed.
                            long timeDiff = currentTime - trip.getStartTime();
                            if (timeDiff < 0) {
                                timeDiff = 0;
                            }
                            tripTimer.setBase(SystemClock.elapsedRealtime() - timeDiff);

                            tripTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                @Override
                                public void onChronometerTick(Chronometer chronometer) {
                                    long time = SystemClock.elapsedRealtime() - tripTimer.getBase();
                                    chronometer.setText(formatDuration(time));
                                }
                            });

                            tripTimer.start();

                            Glide.with(getApplicationContext()).load(BaseURL.BASE_URL + trip.getCarImg()).placeholder(R.mipmap.icon_car_defout).error(R.mipmap.icon_car_defout).into(tripCarImage);
                            tripCarModel.setText(trip.getCarModel());
                            tripPlateNumber.setText("车牌号：" + trip.getPlateNumber());
                            // Starts the ten-second redraw of route, distance and cost.
                            startTripTimer();
                        } else if (tripStatus.equals("3")) {
                            // Status "3" goes straight to the payment screen for this trip.
                            Intent intent = new Intent(context, PayMenoyActivity.class);
                            intent.putExtra("tripId", tripId);
                            intent.putExtra("from", "zhu");
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onAfter(int id) {

            }
        });
    }


    /**
     * Pops an info window over the car showing its parking subsidy to two decimals and its
     * rent-out end time, then animates the map to the car at zoom 15.
     */
    private void showCarInfoWindow(CarInfo car) {
        View marker_infoWindowView = LayoutInflater.from(context).inflate(
                R.layout.marker_infowindow, null);
        TextView tvTime = (TextView) marker_infoWindowView.findViewById(R.id.tv_marker_time);
        TextView tvQian = (TextView) marker_infoWindowView.findViewById(R.id.tv_marker_qian);
        tvQian.setText("停车补贴：" + BigDecimal.valueOf(car.getParkingSubsidy()).setScale(2, 0) + "元");
        tvTime.setText("还车时间：" + TimeUtil.formatMillis(car.getRentOutEndTime(), "dd日HH:mm"));
        infoWindow = new InfoWindow(marker_infoWindowView, toBaiduCoord(car.getLat(), car.getLgt()), -30);
        baiduMap.showInfoWindow(infoWindow);
        mapStatus = new MapStatus.Builder()
                .target(toBaiduCoord(car.getLat(), car.getLgt()))
                .zoom(15)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        //改变地图状态
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Shows the fix as the my-location dot with a custom icon, keeps it in myLatitude and
     * myLongitude, and animates the map to it at zoom 15; without a fix or a map view it does
     * nothing.
     */
    private void updateMyLocation(BDLocation location) {
        if (location == null || mapView == null) {
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        myLatitude = location.getLatitude();
        myLongitude = location.getLongitude();

        if (baiduMap != null) {
            baiduMap.setMyLocationData(locData);
            BitmapDescriptor realTimeBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_location);
            MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, realTimeBitmap);
            baiduMap.setMyLocationConfigeration(configuration);

            mapStatus = new MapStatus.Builder()
                    .target(new LatLng(myLatitude, myLongitude))
                    .zoom(15)
                    .build();
            //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            //改变地图状态
            baiduMap.animateMapStatus(mapStatusUpdate);
        }
    }


    /**
     * Clears nearbyCars, then requests cars around the point, optionally filtered by type; results
     * are appended and then sorted off the main thread.
     */
    private void loadNearbyCars(double latitude, double longitude, String carType) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else {
            nearbyCars.clear();
            DialogUtils.showLoading(context, false);
            RequestParams params = new RequestParams(context);
            params.putDouble("latitude", latitude);
            params.putDouble("longitude", longitude);
            // The radius is sent as 40000, and carType is left out for the unfiltered list.
            params.putInt("radius", 40000);
            if (!carType.equals("")) {
                params.putString("carType", carType);
            }
            OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/vehicles/nearby").params(params.getParams()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    NearCarVo nearbyCarVo = JSON.parseObject(response, NearCarVo.class);
                    final List<CarInfo> cars = nearbyCarVo.getCars();
                    nearbyCars.addAll(cars);
                    // The sorting thread gets a copy, so a later clear of nearbyCars on the main
                    // thread cannot change the list being sorted; sortCarsByDistance posts its
                    // result back with runOnUiThread.
                    final List<CarInfo> carsCopy = new ArrayList<>(nearbyCars);
                    //子线程排序
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sortCarsByDistance(carsCopy);
                        }
                    }).start();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure the server message is shown; nearbyCars stays empty, so the go
                    // button reports no cars.
                    ToastUtils.show(context, msg);
                }

                @Override
                public void onAfter(int id) {
                    if (SharedPrefs.getUser(context).getToken().equals("")) {
                        DialogUtils.dismissLoading();
                    } else {
                        DialogUtils.dismissLoading();
                    }
                }
            });
        }
    }

    /**
     * Orders the cars nearest first relative to currentLatLng. It bubble-sorts the distances, then
     * for each distance in order adds every car at exactly that distance not yet added; distances
     * [800, 200, 500] sort to [200, 500, 800], and the cars follow that order. Tied cars are all
     * added at the first match, and contains skips them later.
     */
    private void sortCarsByDistance(List<CarInfo> carsByDistance) {
        double[] distance = new double[carsByDistance.size()];
        for (int i = 0; i < carsByDistance.size(); i++) {
            CarInfo car = carsByDistance.get(i);
            LatLng carLatLng = toBaiduCoord(car.getLat(), car.getLgt());
            double temp = DistanceUtil.getDistance(carLatLng, currentLatLng);
            distance[i] = temp;
        }
        //对汽车距离排序，冒泡法
        for (int i = 0; i < distance.length - 1; i++) {
            // Each pass moves the largest remaining distance to the end, so n cars need at most n
            // − 1 passes.
            for (int j = 0; j < distance.length - i - 1; j++) {
                if (distance[j] > distance[j + 1]) {
                    double temp = distance[j];
                    distance[j] = distance[j + 1];
                    distance[j + 1] = temp;
                }
            }
        }
        final List<CarInfo> sorted = new ArrayList<>();
        //根据距离排序
        for (int i = 0; i < distance.length; i++) {
            double dis = distance[i];
            // Each car's distance is computed again from the same inputs, so exact equality finds
            // the car behind each sorted value.
            for (int j = 0; j < carsByDistance.size(); j++) {
                CarInfo car = carsByDistance.get(j);
                LatLng carL = toBaiduCoord(car.getLat(), car.getLgt());
                double d = DistanceUtil.getDistance(carL, currentLatLng);
                if (dis == d && !sorted.contains(car)) {
                    sorted.add(car);
                }
            }
        }


        //主线程更新UI
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list and the views are changed only on the main thread; the pager and the
                // markers are rebuilt from the same sorted list, so their indices line up.
                nearbyCarsSorted.clear();
                nearbyCarsSorted.addAll(sorted);
                buildCarPager(nearbyCarsSorted);
                //显示附近车辆
                showCarMarkers(nearbyCarsSorted);
            }
        });

    }

    /**
     * Inflates one card per car, in list order, with model, plate, range, seats, addresses, image
     * and distance from the user, wires its buttons, and installs a new adapter starting at page
     * 0.
     */
    private void buildCarPager(final List<CarInfo> carList) {

        pagerViews.clear();
        for (int i = 0; i < carList.size(); i++) {
            final CarInfo car = carList.get(i);
            pagerItemView = LayoutInflater.from(context).inflate(R.layout.item_vp_zuchemain, null);
            TextView vp_item_pinpai = (TextView) pagerItemView.findViewById(R.id.tv_item_vp_pinpai);

            TextView vp_item_carnumber = (TextView) pagerItemView.findViewById(R.id.tv_item_vp_carnumber);

            TextView carSaoma = (TextView) pagerItemView.findViewById(R.id.tv_item_yuyue_saoma);
            TextView carCancle = (TextView) pagerItemView.findViewById(R.id.tv_item_yuyue_cancle);

            TextView car_licheng = (TextView) pagerItemView.findViewById(R.id.tv_item_vp_licheng);
            TextView carSeatCount = (TextView) pagerItemView.findViewById(R.id.tv_item_vp_seat);
            TextView car_daohang = (TextView) pagerItemView.findViewById(R.id.tv_item_vp_daohang);
            ImageView vp_item_car = (ImageView) pagerItemView.findViewById(R.id.iv_item_vp_car);
            MarqueeTextView address = (MarqueeTextView) pagerItemView.findViewById(R.id.tv_address);
            MarqueeTextView backaddress = (MarqueeTextView) pagerItemView.findViewById(R.id.tv_backaddress);
            RelativeLayout rl_item_vp_baoxian = (RelativeLayout) pagerItemView.findViewById(R.id.rl_item_vp_baoxian);
            vp_item_pinpai.setText(carList.get(i).getCarModel() + " " + carList.get(i).getCarType());
            vp_item_carnumber.setText(carList.get(i).getPlateNumber());
            car_licheng.setText(carList.get(i).getEndurance() + "公里");
            carSeatCount.setText(carList.get(i).getSeatNumber() + "座");
            backaddress.setText(carList.get(i).getBackAddress());
            address.setText(carList.get(i).getLocation());
            Glide.with(getApplicationContext()).load(BaseURL.BASE_URL + carList.get(i).getCarImg()).placeholder(R.drawable.img_car_moreng).error(R.drawable.img_car_moreng).into(vp_item_car);
            // From 1000 m up the distance shows kilometres with one decimal, below that whole
            // metres: 1234 m shows 1.2km and 850.7 m shows 850m.
            if (currentLatLng != null) {
                LatLng car1 = toBaiduCoord(carList.get(i).getLat(), carList.get(i).getLgt());
                carLatitude = car1.latitude;
                carLongitude = car1.longitude;
                Log.e(TAG, "setViewPager: " + carLatitude + "---" + carLongitude);
                double distance = DistanceUtil.getDistance(currentLatLng, car1);
                if (distance >= 1000) {
                    car_daohang.setText("  " + String.format("%.1f", distance / 1000) + "km");
                } else {
                    car_daohang.setText("  " + (int) distance + "m");
                }
            }

            // The price area opens the pricing dialog for this card's car.
            rl_item_vp_baoxian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPriceDialog(context, car);
                }
            });

            // Closing the card also removes the route overlay and the info window.
            pagerItemView.findViewById(R.id.iv_item_vp_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (overlayManager != null){
                        overlayManager.removeFromMap();
                        overlayManager = null;
                    }
                    if (infoWindow != null){
                        baiduMap.hideInfoWindow();
                    }
                    hideCarPanel();
                }
            });
            // index is captured per card, so the navigation button routes to that card's car.
            final int index = i;
            car_daohang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Navigation starts from the last fix and ends at the car's converted
                    // position.
                    Intent intent = new Intent(ZuCheMainActivity2.this, BNaviMainActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putDouble("fromLat", fromLatitude);
                    bundle.putDouble("fromLgt", fromLongitude);
                    LatLng latLng = toBaiduCoord(carList.get(index).getLat(), carList.get(index).getLgt());
                    bundle.putDouble("toLat", latLng.latitude);
                    bundle.putDouble("toLgt", latLng.longitude);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });
            carSaoma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scanning from a card works only once a reservation has set the unlock code.
                    if (!unlockCode.equals("")) {
                        if (reserveCountdown != null) {
                            reserveCountdown.cancel();
                        }
                        if (paidCountdown != null) {
                            paidCountdown.cancel();
                        }
                        Intent intent = new Intent(context, UploadImgActivity.class);
                        intent.putExtra("unlock", unlockCode);
                        intent.putExtra("carid", carId);
                        intent.putExtra("tripid", tripId);
                        startActivity(intent);
                    }
                }
            });
            carCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelDialog(context);
                }
            });
            pagerViews.add(pagerItemView);
        }
        // Whenever the list is rebuilt, a new adapter replaces the old pages.
        carPagerAdapter = new ViewPagerAdapter(pagerViews);
        carPager.setAdapter(carPagerAdapter);
        carPager.setCurrentItem(0);
        carPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page change sets the index the reserve button reads, and moves the info
                // window to that car.
                currentCarIndex = i;
                showCarInfoWindow(carList.get(i));
                if (markerSelected) {
                    markerSelected = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Refreshes an expired token first, otherwise reserves at once; both paths open the loading
     * dialog that sendReserve's callbacks close.
     */
    private void reserveCar(CarInfo car) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            final LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                            SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                            sendReserve(car);

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissLoading();
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            sendReserve(car);
        }
    }

    private void sendReserve(CarInfo car) {

        // carId is set before the request so later unlock screens receive the same car.
        carId = car.getId();
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/vehicles/reserved").addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken()).addParams("carId", carId).build().execute(new ResultCallback(){
            @Override
            public void onResponse(Object response, int id) {
                onResponseText((String) response, id);
            }

            @Override
            public void onResponseText(String response, int id) {
                // The base handling runs first; then a body whose code field is 1007 has its
                // server message toasted.
                super.onResponseText(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 1007) {
                        String message = object.getString("message");
                        ToastUtils.show(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a parsed reservation it saves the body, shows the pick-up address, sets the
            // return point and fees, and saves trip data to prefs. When the status is 1 it freezes
            // paging, builds the reserve panel with its countdown, and shows the confirmation
            // dialog, which removes the other cars' markers.
            @Override
            public void onSuccess(String response) {
                if (response != null && !response.isEmpty()) {
                    reserveVo = JSON.parseObject(response, ReserveVo.class);
                    if (reserveVo != null) {
                        SharedPrefs.saveObject(context, reserveVo, "reserveVo");

                        filterLayout.setVisibility(View.GONE);
                        totalText.setVisibility(View.GONE);
                        llBack.setVisibility(View.VISIBLE);
                        tvQuhuang.setText("取车点：");
                        tvAddres.setText(reserveVo.getTrip().getFromLoc());
                        // The return point is saved so the end-trip distance check and the return
                        // circle have a target.
                        targetLatLng = toBaiduCoord(reserveVo.getCarInfo().getBackLat(), reserveVo.getCarInfo().getBackLgt());
                        int status = reserveVo.getTrip().getTripStatus();
                        tripStatus = "" + status;
                        tripState = 1;
                        kilometreExpense = reserveVo.getTrip().getKilometreExpenses();
                        timeExpense = reserveVo.getTrip().getTimeExpenses();

                        SharedPrefs.putString(context, "carImg", car.getCarImg());
                        SharedPrefs.putString(context, "tripStatus", "" + status);

                        long startTime = reserveVo.getTrip().getStartTime();
                        SharedPrefs.putString(context, "startTime", "" + startTime);

                        String tripId1 = "" + reserveVo.getTrip().getId();
                        SharedPrefs.putString(context, "tripid", tripId1);

                        if (status == 1) {
                            // pagerItemView is non-null only once at least one card has been
                            // built.
                            if (pagerItemView != null) {
                                // Paging is frozen while a car is reserved.
                                carPager.setEnable(false);

                                unlockCode = reserveVo.getTrip().getUnlockCode();//unlockCode
                                tripId = reserveVo.getTrip().getId();//tripId
                                SharedPrefs.putString(context, "tripid", tripId);
                                SharedPrefs.saveObject(context, car, "carInfo");
                                SharedPrefs.saveObject(context, reserveVo, "reserveVo");
                                restoreReservePanel(currentCarIndex, reserveVo);
                                showReserveDialog(context, reserveVo);
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.show(context, msg);
                DialogUtils.dismissLoading();
            }

            @Override
            public void onAfter(int id) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Uses the same token check as reserveCar before sendLookFor.
     */
    private void lookForCar(String tripId) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken").addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    final LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                    sendLookFor(tripId);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogUtils.dismissLoading();
                }

                @Override
                public void onAfter(int id) {
                    DialogUtils.dismissLoading();
                }
            });
        } else {
            DialogUtils.showLoading(context, false);
            sendLookFor(tripId);
        }
    }

    private void sendLookFor(String tripId) {
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/vehicles/lookfor")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .addParams("tripId", tripId)
                .build().execute(new ResultCallback() {
            // Success needs no change on screen; onAfter closes the loading dialog.
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.show(context, msg);
            }

            @Override
            public void onAfter(int id) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * A failed token refresh sends the user to login and closes this screen, unlike actions that
     * only close the dialog.
     */
    private void unlockCar() {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken").addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    final LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                    sendUnlock();
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogUtils.dismissLoading();
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }

                @Override
                public void onAfter(int id) {
                    DialogUtils.dismissLoading();
                }
            });

        } else {
            DialogUtils.showLoading(context, false);
            sendUnlock();
        }
    }

    /**
     * Sends the trip id with the password from the last lock. On success the button switches to
     * its lock role, and doorStatus becomes 1 and is saved.
     */
    private void sendUnlock() {
        OkHttpUtils.get()
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/unlockInTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .addParams("tripId", tripId)
                .addParams("code", endUnlockCode)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The text change is posted with runOnUiThread; the state updates after it
                        // run directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doorButton.setText("停车锁门");
                            }
                        });
                        doorStatus = 1;
                        SharedPrefs.setDoorStatus(context, doorStatus);
                        ToastUtils.show(context, "开锁成功");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(context, "开锁失败");
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });

    }

    //行程中锁车
    private void lockCar() {
        // Token handling matches unlockCar, including sending the user to login when the refresh
        // fails.
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken").addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    final LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                    sendLock();
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogUtils.dismissLoading();
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }

                @Override
                public void onAfter(int id) {
                    DialogUtils.dismissLoading();
                }
            });
        } else {
            DialogUtils.showLoading(context, false);
            sendLock();
        }
    }

    /**
     * Locks the car during a trip. The response's password becomes endUnlockCode for the next
     * unlock, and doorStatus becomes 0 and is saved. The button text is posted before password is
     * read, so a body without it changes the text but leaves the door state unchanged.
     */
    private void sendLock() {

        OkHttpUtils.get().url(BaseURL.BASE_URL + "/rest/api/vehicles/lockInTrip").addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken()).addParams("tripId", tripId).build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doorButton.setText("开门用车");
                        }
                    });
                    endUnlockCode = object.getString("password");
                    doorStatus = 0;
                    SharedPrefs.setDoorStatus(context, doorStatus);
                    ToastUtils.show(context, "锁车成功");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.show(context, "锁车失败");
            }

            @Override
            public void onAfter(int id) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Cancels the reservation with a reason type: 1–7 from the cancel dialog, 0 when no reason was
     * picked, 8 when a countdown runs out. A failed token refresh shows the server message.
     */
    private void cancelTrip(final int type) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            final LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                            SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                            sendCancel(type);

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, msg);
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            sendCancel(type);
        }
    }

    /**
     * On success the trip is cleared on screen and in prefs, countdowns and route overlays are
     * removed, and the reserve panel slides down. With no pending payment the location flow
     * restarts to reload cars; otherwise the payment page opens with request code 20.
     */
    private void sendCancel(final int type) {


        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/vehicles/cancel")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .addParams("tripId", tripId)
                .addParams("cancelType", type + "").build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null && !response.isEmpty()) {
                    // Cleared before parsing, so even an unparsable body leaves no trip selected.
                    tripId = "";
                    tripState = 10;

                    ReserveVo reserveVo = JSON.parseObject(response, ReserveVo.class);
                    if (reserveVo != null) {
                        int status1 = reserveVo.getTrip().getTripStatus();
                        tripStatus = "" + status1;
                        // Saved trip data is cleared so initData and the next launch see no trip.
                        SharedPrefs.putString(context, "tripStatus", "" + status1);
                        SharedPrefs.putString(context, "tripid", "");
                        SharedPrefs.saveObject(context, null, "carInfo");
                        SharedPrefs.saveObject(context, null, "reserveVo");
                        SharedPrefs.putString(context,"startTime","");
                        // Re-enables paging and the reserve button for the next reservation.
                        sliderEnabled = true;
                        circleButton.setVisibility(View.VISIBLE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterLayout.setVisibility(View.GONE);
                                totalText.setVisibility(View.VISIBLE);
                                llBack.setVisibility(View.GONE);
                                Log.e(TAG, "run: " );
                            }
                        });
                        if (overlayManager != null){
                            overlayManager.removeFromMap();
                            overlayManager = null;
                        }
                        if (infoWindow != null){
                            baiduMap.hideInfoWindow();
                        }

                        if (reserveCountdown != null) {
                            reserveCountdown.cancel();
                        }
                        if (paidCountdown != null) {
                            paidCountdown.cancel();
                        }


                        // Slides the reserve panel and the look-for-car button back down from
                        // their raised positions; reservePanelShown is cleared only when the
                        // animation ends, so marker clicks stay blocked until then.
                        float y = -DensityUtil.dp2px(context, 280);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view_yuyue, "translationY", y, 0);
                        ObjectAnimator animator2_lookCar = ObjectAnimator.ofFloat(iv_look, "translationY", -(containerHeight + DensityUtil.dp2px(context, 30)), 0);
                        AnimatorSet animatorSet2 = new AnimatorSet();
                        animatorSet2.setDuration(300);
                        animatorSet2.playTogether(animator2,animator2_lookCar);
                        animatorSet2.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Toast toast = Toast.makeText(context, "订单已取消", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                reservePanelShown = false;
                            }
                        });
                        animatorSet2.start();


                        // This reserveVo is the cancel response, which shadows the field.
                        if (reserveVo.getPayment() == null) {
                            requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                            carPager.setEnable(sliderEnabled);
                        } else {
                            //有待支付的订单，进入支付页面
                            EndPaymentInfo payment = reserveVo.getPayment();
                            Intent intent = new Intent(context, PayMenoyActivity.class);
                            intent.putExtra("tripId", payment.getTripId());
                            intent.putExtra("from", "zhu");
                            startActivityForResult(intent, 20);

                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.show(context, msg);
            }

            @Override
            public void onAfter(int id) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Same token pattern as cancelTrip, leading to sendStopTrip.
     */
    private void stopTrip() {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            final LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                            SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                            sendStopTrip();

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, msg);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            sendStopTrip();
        }
    }

    /**
     * Ends the trip on the server and leaves this screen.
     */
    private void sendStopTrip() {
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/vehicles/stopTrip").addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken()).addParams("tripId", tripId).build().execute(new ResultCallback() {
            @Override
            public void onResponse(Object response, int id) {
                onResponseText((String) response, id);
            }

            @Override
            public void onResponseText(String response, int id) {
                // The base handling runs first; then a body whose code field is 1001 has its
                // server message toasted.
                super.onResponseText(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 1001) {
                        String message = object.getString("message");
                        ToastUtils.show(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String response) {

                // Back to idle: the trip timer stops, saved trip data is cleared, and the go
                // button resets before the response is read.
                tripState = 10;
                tripUpdateTimer.cancel();
                SharedPrefs.saveObject(context, null, "carInfo");
                SharedPrefs.saveObject(context, null, "reserveVo");
                SharedPrefs.putString(context, "tripid", "");
                SharedPrefs.setStartTime(context, 0L);
                tv_go.setText("立即用车");
                if (isTrip) {
                    isTrip = false;
                }
                if (!response.isEmpty()) {
                    EndVo endVo = JSON.parseObject(response, EndVo.class);
                    EndTripInfo trip = endVo.getTrip();
                    int status = trip.getTripStatus();
                    SharedPrefs.putString(context, "tripStatus", "" + status);
                    EndPaymentInfo payment1 = endVo.getPayment();
                    // The saved trip id is replaced with the returned one so the next screens can
                    // find the finished trip.
                    SharedPrefs.putString(context, "tripid", endVo.getTrip().getId());
                    MyApplication.getInstance().resetTrip();
                    // With no payment nothing is owed; tripStatus is forced to "4" and the photo
                    // screen opens with the "no" flag.
                    if (payment1 == null) {
                        SharedPrefs.putString(context, "tripStatus", "4");
                        //结束行程界面
                        Intent intent = new Intent(ZuCheMainActivity2.this, UploadImgActivity.class);
                        intent.putExtra("no", "no");
                        intent.putExtra("carid", trip.getCarId());
                        intent.putExtra("tripid", tripId);
                        startActivity(intent);
                        // The no-payment path returns right after finish; the payment path below
                        // passes every amount in a bundle and then goes on to re-enable the pager.
                        finish();
                        return;
                    } else {
                        String paymentNo = payment1.getPaymentNo();
                        if (!paymentNo.equals("")) {
                            SharedPrefs.putString(context, "paymentNo", paymentNo);
                        }
                        Intent intent = new Intent(context, UploadImgActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putDouble("couponDeduction", payment1.getCouponDeduction());
                        bundle.putDouble("totalAmount", payment1.getTotalAmount());
                        bundle.putDouble("occupancyAmount", payment1.getOccupancyAmount());
                        bundle.putDouble("timeLengthAmount", payment1.getTimeLengthAmount());
                        bundle.putDouble("kilometreAmount", payment1.getKilometreAmount());
                        bundle.putDouble("overtimeLengthAmount", payment1.getOvertimeLengthAmount());

                        bundle.putDouble("couponDeduction", payment1.getCouponDeduction());

                        bundle.putString("paymentNo", payment1.getPaymentNo());
                        bundle.putString("tripId", payment1.getTripId());
                        bundle.putFloat("kilometre", endVo.getTrip().getKilometre());
                        bundle.putLong("timeLength", endVo.getTrip().getTimeLength());
                        bundle.putFloat("parkingSubsidy", endVo.getTrip().getParkingSubsidy());
                        bundle.putFloat("parkingSubsidyPerhours", endVo.getTrip().getParkingSubsidyPerhours());
                        bundle.putInt("insuranceAmount", endVo.getTrip().getInsuranceAmount());

                        bundle.putDouble("overtimeDistanceAmount", endVo.getPayment().getOvertimeDistanceAmount());

                        bundle.putDouble("realPayAmount", endVo.getPayment().getRealPayAmount());
                        bundle.putString("carid", trip.getCarId());
                        bundle.putString("tripid", tripId);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                        finish();
                    }
                }
                carPager.setEnable(true);

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.show(context, msg);
            }

            @Override
            public void onAfter(int id) {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Pans to the fix without changing the zoom.
     */
    private void animateToLocation(BDLocation location) {
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        baiduMap.animateMapStatus(u);

    }

    /**
     * Adds a grow-animated marker centred on the point and returns it so callers can remove it
     * later.
     */
    public Marker addCarMarker(BaiduMap map, int resId, LatLng latLng) {

        BitmapDescriptor carBitmap = BitmapDescriptorFactory.fromResource(resId);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions carOption = new MarkerOptions()
                .position(latLng)
                .icon(carBitmap)
                .perspective(true)
                .animateType(MarkerOptions.MarkerAnimateType.grow)
                .anchor(0.5f, 0.5f);
        //在地图上添加Marker，并显示
        Marker carMarker = (Marker) map.addOverlay(carOption);

        return carMarker;
    }

    /**
     * Redraws the drawer from prefs, loads ads at most once per calendar day for a logged-in user,
     * and during a trip restarts the trip timer, replacing any running one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshMessage();
        if (!SharedPrefs.getUser(context).getToken().equals("") && !isToday(SharedPrefs.getLoginTime(context))) {
            SharedPrefs.setLoginTime(this, System.currentTimeMillis());
            loadAds();
        }

        if (isTrip) {
            startTripTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pageActive = false;
    }

    /**
     * Cancels timers and stops map, route-search and location resources before the base destroy.
     * Glide requests are paused only when the activity is not finishing.
     */
    @Override
    protected void onDestroy() {
        if (reserveCountdown != null) {
            reserveCountdown.cancel();
        }
        if (paidCountdown != null) {
            paidCountdown.cancel();
        }
        if (tripUpdateTimer != null) {
            tripUpdateTimer.cancel();
        }
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        if (locationClient != null) {
            locationClient.stop();
        }
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        super.onDestroy();
        if (Util.isOnMainThread()) {
            if (isFinishing()) {
                return;
            } else {
                Glide.with(getApplicationContext()).pauseRequests();
            }
        }
    }

    /**
     * A ToggleHolder whose enabled flag is true switches the drawer header to the logged-in view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLoadStatus(ToggleHolder toggleHolder) {
        if (toggleHolder.getEnabled()) {
            tv_load.setVisibility(View.GONE);
            tv_header_name.setVisibility(View.VISIBLE);
            tv_header_status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Event "1" resets the screen after logout by closing panels and relocating. Event "3" ends
     * the driving state, stopping the trip timer and clearing the map, then relocates. Other
     * strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLoginOut(String event) {
        if (event.equals("1")) {
            //退出登录
            //如果有弹出框先关闭弹出框
            if (tripPanelShown) {
                hideTripPanel();
                baiduMap.clear();
            }

            if (carPanelShown) {
                hideCarPanel();
            }
            if (reservePanelShown) {
                hideReservePanel();
            }

            filterLayout.setVisibility(View.GONE);
            totalText.setVisibility(View.VISIBLE);
            llBack.setVisibility(View.GONE);
            requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});

        } else if (event.equals("3")){
            tripUpdateTimer.cancel();
            baiduMap.clear();
            isTrip = false;
            tripState = 10;

            tv_go.setText("立即用车");

            //如果有弹出框先关闭弹出框
            filterLayout.setVisibility(View.GONE);
            totalText.setVisibility(View.VISIBLE);
            llBack.setVisibility(View.GONE);
            if (tripPanelShown) {
                hideTripPanel();
            }
            requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }

    /**
     * Copies the saved user into fields and the drawer header; a logged-out user gets the login
     * prompt instead.
     */
    public void refreshMessage() {

        UserVo user = SharedPrefs.getUser(context);
        token = user.getToken();
        iconPath = user.getIconPath();
        userName = user.getName();
        Log.e(TAG, "refreshMessage: " + userName);
        userPhone = user.getPhone();
        // An empty token means logged out.
        if (!token.equals("")) {
            tv_load.setVisibility(View.GONE);
            tv_header_name.setVisibility(View.VISIBLE);
            tv_header_status.setVisibility(View.VISIBLE);
            if (!iconPath.equals("")) {
                Glide.with(getApplicationContext()).load(iconPath).into(item_header);
            } else {
                item_header.setImageResource(R.mipmap.icon_header_login);
            }
            // Without a name the masked phone number is shown; names over 10 characters are cut to
            // the first 10 plus "...".
            if (userName.equals("")) {
                tv_header_name.setText(ViewUtil.maskPhoneMiddle(userPhone));
            } else {
                if (userName.length() > 10) {
                    String substring = userName.substring(0, 10);
                    tv_header_name.setText(substring + "...");
                } else {
                    tv_header_name.setText(userName);
                }
            }

            // isRentaluser "0" and unknown certification states show 未认证, "1" shows 待认证, and "2"
            // shows the credit badge.
            if (user.getIsRentaluser().equals("0")) {
                tv_header_status.setText("未认证");
                tv_header_status.setBackgroundResource(R.drawable.bg_header_weirenzheng);
            } else {
                if (user.getIsRenzheng().equals("1")) {
                    tv_header_status.setText("待认证");
                    tv_header_status.setBackgroundResource(R.drawable.bg_header_weirenzheng);
                } else if (user.getIsRenzheng().equals("2")) {

                    tv_header_status.setText("信用分 --");
                    tv_header_status.setTextColor(Color.parseColor("#4c4c4c"));
                    tv_header_status.setBackgroundResource(R.drawable.bg_header_yirenzheng);
                    // The badge shows a placeholder until loadCredit fills in the score.
                    loadCredit();

                } else {
                    tv_header_status.setText("未认证");
                    tv_header_status.setBackgroundResource(R.drawable.bg_header_weirenzheng);
                }

            }

        } else {
            tv_load.setVisibility(View.VISIBLE);
            item_header.setImageResource(R.mipmap.icon_header_nologin);
            tv_header_name.setVisibility(View.GONE);
            tv_header_status.setVisibility(View.GONE);
        }
    }

    /**
     * Same token pattern as the other actions, leading to fetchCredit; a failed refresh leaves the
     * placeholder.
     */
    private void loadCredit() {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "获取信用分失败，请检查网络");
        } else if (Long.parseLong(SharedPrefs.getUser(context).getExpiration()) <= System.currentTimeMillis()) {
            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken").addHeader("Authorization", "Token " + SharedPrefs.getUser(context).getRefreshToken()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    final LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                    fetchCredit();
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                @Override
                public void onAfter(int id) {

                }
            });
        } else {
           fetchCredit();
        }
    }

    /**
     * Puts the credit score from the response into the header badge.
     */
    private void fetchCredit() {
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/credits/get")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                CreditVo creditVo = JSON.parseObject(response, CreditVo.class);
                CreditInfo creditInfo = creditVo.getCredits();
                tv_header_status.setText("信用分 " + creditInfo.getCredits());
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onAfter(int id) {

            }
        });
    }


    /**
     * Builds the reserve panel after a reservation or an unlock return: it raises the panel, hides
     * the reserve button and the car panel, fills model, plate and image, wires the scan, cancel
     * and close buttons, and starts a 30-minute countdown from the trip's creation time.
     */
    private void restoreReservePanel(final int position, final ReserveVo reserveVo) {
        showReservePanel();

        circleButton.setVisibility(View.GONE);
        hideCarPanel();


        TextView tv_item_vp_carnumber = (TextView) view_yuyue.findViewById(R.id.tv_item_vp_pinpai);
        tv_item_vp_carnumber.setText(reserveVo.getTrip().getCarModel());

        TextView tv_item_vp_carmodel = (TextView) view_yuyue.findViewById(R.id.car_number);
        tv_item_vp_carmodel.setText("车牌号：" + reserveVo.getTrip().getPlateNumber());
        View tv_item_vp_yuyue = view_yuyue.findViewById(R.id.tv_item_vp_yuyue);//中间
        tv_item_vp_yuyue.setVisibility(View.VISIBLE);
        View ll_item_yuyue = view_yuyue.findViewById(R.id.ll_item_yuyue);//上
        ll_item_yuyue.setVisibility(View.VISIBLE);
        View ll_item_yuyue_bottom = view_yuyue.findViewById(R.id.ll_item_yuyue_bottom);//下
        ll_item_yuyue_bottom.setVisibility(View.VISIBLE);

        final TextView timeText = (TextView) view_yuyue.findViewById(R.id.tv_item_vp_time);
        final TextView price = (TextView) view_yuyue.findViewById(R.id.tv_item_vp_money);
        final TextView saomaText = (TextView) view_yuyue.findViewById(R.id.tv_item_yuyue_saoma);
        final TextView cancleText = (TextView) view_yuyue.findViewById(R.id.tv_item_yuyue_cancle);
        ImageView vp_item_car = (ImageView) view_yuyue.findViewById(R.id.iv_item_vp_car);
        Glide.with(getApplicationContext()).load(BaseURL.BASE_URL + SharedPrefs.getUser(context).getCarImg()).placeholder(R.drawable.img_car_moreng).error(R.drawable.img_car_moreng).into(vp_item_car);
        saomaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!unlockCode.equals("")) {
                    if (reserveCountdown != null) {
                        // Here the timers are set to null as well as cancelled.
                        reserveCountdown.cancel();
                        reserveCountdown = null;
                    }

                    if (paidCountdown != null) {
                        paidCountdown.cancel();
                        paidCountdown = null;
                    }
                    Intent intent = new Intent(context, UploadImgActivity.class);
                    intent.putExtra("unlock", unlockCode);
                    intent.putExtra("carid", carId);
                    intent.putExtra("tripid", reserveVo.getTrip().getId());
                    intent.putExtra("body", ZuCheMainActivity2.this.reserveVo);

                    startActivityForResult(intent, 999);
                    hideReservePanel();
                }
            }
        });
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog(context);
            }
        });
        view_yuyue.findViewById(R.id.iv_item_vp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayManager != null){
                    overlayManager.removeFromMap();
                    overlayManager = null;
                }
                if (infoWindow != null){
                    baiduMap.hideInfoWindow();
                }
                hideReservePanel();
            }
        });
        price.setText("已消费：" + 0 + "元");

        if (reserveVo != null) {
            long createTime = reserveVo.getTrip().getCreateTime();
            long betweenTime = System.currentTimeMillis() - createTime;
            if (betweenTime < 1000) {
                betweenTime = 1000L;
            } else {
                betweenTime = System.currentTimeMillis() - createTime;
            }
            Log.e(TAG, "setYuyueViewVisbility: " + (System.currentTimeMillis() - createTime));
            //预约倒计时
            reserveCountdown = new CountDownTimer(30 * 60 * 1000 - betweenTime, 1000) {
                @Override
                public void onTick(long l) {
                    long allTime = 30 * 60 * 1000;
                    long seconds = (allTime - l) / 1000;
                    long min = seconds / 60;
                    long second1 = seconds % 60;
                    if (seconds < 60) {

                        timeText.setText("已预订：" + seconds + "秒");
                    } else if (min < 60) {

                        if (min > 15) {
                            float moneys = 0.15f * (min - 15);
                            double money = Math.round(moneys * 100) / 100.00;
                            price.setText("已消费：" + money + "元");

                        }
                        timeText.setText("已预订:" + min + "分" + second1 + "秒");
                    }
                }

                @Override
                public void onFinish() {
                    //订单取消
                    cancelTrip(8);
                }
            };
            reserveCountdown.start();
        }

    }

    /**
     * Clears every overlay on the map, then adds one marker per car in list order: red for
     * rent-out status 2, green otherwise.
     */
    public void showCarMarkers(List<CarInfo> carList) {
        baiduMap.clear();
        carMarkers.clear();
        for (int i = 0; i < carList.size(); i++) {
            //添加Marker
            if (carList.get(i).getRentOutStatus() == 2) {
                Marker smallCar = addCarMarker(baiduMap, R.mipmap.icon_car_red, toBaiduCoord(carList.get(i).getLat(), carList.get(i).getLgt()));
                carMarkers.add(smallCar);
            } else {
                Marker smallCar = addCarMarker(baiduMap, R.mipmap.icon_car_green, toBaiduCoord(carList.get(i).getLat(), carList.get(i).getLgt()));
                carMarkers.add(smallCar);
            }

        }
    }


    /**
     * Converts a raw GPS (WGS-84) coordinate from the server into Baidu map coordinates; every car
     * position shown on or compared against the map goes through here.
     */
    private LatLng toBaiduCoord(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }

    /**
     * 充值余额弹窗
     *
     * @param context
     */
    private void showCashDialog(Context context) {
        // Deposit prompt: the cancel-labelled button opens CashActivity, while the confirm button
        // and the cover only close the dialog.
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cash, null);
        TextView tvSure = (TextView) view.findViewById(R.id.tv_dialog_phone_sure);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_dialog_phone_cancle);
        View cover = (View) view.findViewById(R.id.view_cover);

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, CashActivity.class));
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * 拨打电话弹窗
     *
     * @param context
     */
    private void showCallDialog(Context context) {
        // Confirm asks for CALL_PHONE and dials once it is granted; a denial offers the app's
        // settings page.
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_phone, null);
        TextView tvSure = (TextView) view.findViewById(R.id.tv_dialog_phone_sure);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_dialog_phone_cancle);
        View cover = (View) view.findViewById(R.id.view_cover);

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        callPhone();
                        dialog.dismiss();
                    }

                    @Override
                    public void onDataLoaded(List<String> deniedPermission) {
                        DialogUtils.showConfirmDialog(ZuCheMainActivity2.this, "请在设置中打开拨打电话权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });

            }
        });
        dialog.setContentView(view);
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * After showing the confirmation it sets tripState to 1 and removes every marker whose car
     * plate differs from the reserved one, relying on carMarkers and nearbyCarsSorted having the
     * same order.
     */
    private void showReserveDialog(Context context, ReserveVo reserveVo) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dingche, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_dialog_dingche_ok);
        View cover = (View) view.findViewById(R.id.view_cover);

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.setContentView(view);
        window.setAttributes(layoutParams);
        dialog.show();
        tripState = 1;
        for (int i = 0; i < carMarkers.size(); i++) {
            if (!nearbyCarsSorted.get(i).getPlateNumber().equals(reserveVo.getTrip().getPlateNumber())) {
                carMarkers.get(i).remove();
            }
        }
    }

    private void showCancelDialog(Context context) {
        // One-element array so the option listeners can write the chosen reason and the confirm
        // button can read it; it stays 0 until an option is tapped.
        final int[] type = new int[1];
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_quxiaodingche, null);
        View cover = view.findViewById(R.id.view_cover);
        TextView tvNo = (TextView) view.findViewById(R.id.tv_dialog_dingche_no);
        TextView tvYes = (TextView) view.findViewById(R.id.tv_dialog_dingche_yes);
        LinearLayout dl_cancle1 = (LinearLayout) view.findViewById(R.id.dl_cancle1);
        final ImageView iv_cancle1 = (ImageView) view.findViewById(R.id.iv_cancle1);
        LinearLayout dl_cancle2 = (LinearLayout) view.findViewById(R.id.dl_cancle2);
        final ImageView iv_cancle2 = (ImageView) view.findViewById(R.id.iv_cancle2);
        LinearLayout dl_cancle3 = (LinearLayout) view.findViewById(R.id.dl_cancle3);
        final ImageView iv_cancle3 = (ImageView) view.findViewById(R.id.iv_cancle3);
        LinearLayout dl_cancle4 = (LinearLayout) view.findViewById(R.id.dl_cancle4);
        final ImageView iv_cancle4 = (ImageView) view.findViewById(R.id.iv_cancle4);
        LinearLayout dl_cancle5 = (LinearLayout) view.findViewById(R.id.dl_cancle5);
        final ImageView iv_cancle5 = (ImageView) view.findViewById(R.id.iv_cancle5);
        LinearLayout dl_cancle6 = (LinearLayout) view.findViewById(R.id.dl_cancle6);
        final ImageView iv_cancle6 = (ImageView) view.findViewById(R.id.iv_cancle6);
        LinearLayout dl_cancle7 = (LinearLayout) view.findViewById(R.id.dl_cancle7);
        final ImageView iv_cancle7 = (ImageView) view.findViewById(R.id.iv_cancle7);
        final List<ImageView> imageViewList = new ArrayList<>();
        imageViewList.add(iv_cancle1);
        imageViewList.add(iv_cancle2);
        imageViewList.add(iv_cancle3);
        imageViewList.add(iv_cancle4);
        imageViewList.add(iv_cancle5);
        imageViewList.add(iv_cancle6);
        imageViewList.add(iv_cancle7);

        // Confirm cancels with the chosen reason, 0 if none was chosen.
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTrip(type[0]);

                dialog.dismiss();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dl_cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type[0] = selectCancelOption(imageViewList, iv_cancle1);
            }
        });
        dl_cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type[0] = selectCancelOption(imageViewList, iv_cancle2);
            }
        });
        dl_cancle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type[0] = selectCancelOption(imageViewList, iv_cancle3);

            }
        });
        dl_cancle4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type[0] = selectCancelOption(imageViewList, iv_cancle4);
            }
        });
        dl_cancle5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type[0] = selectCancelOption(imageViewList, iv_cancle5);
            }
        });
        dl_cancle6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type[0] = selectCancelOption(imageViewList, iv_cancle6);
            }
        });
        dl_cancle7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type[0] = selectCancelOption(imageViewList, iv_cancle7);
            }
        });
        dialog.setContentView(view);
        window.setAttributes(layoutParams);
        dialog.show();
    }


    //选车价格
    private void showPriceDialog(Context context, CarInfo car) {
        // Fills the pricing rules with the car's time, distance and insurance prices through
        // format strings.
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_price, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_dialog_dingche_ok);
        TextView tv_dialog_price_cartype = (TextView) view.findViewById(R.id.tv_dialog_price_cartype);
        TextView tv_dialog_price_time = (TextView) view.findViewById(R.id.tv_dialog_price_time);
        TextView tv_dialog_price_licheng = (TextView) view.findViewById(R.id.tv_dialog_price_licheng);
        TextView tv_dialog_price_baoxian = (TextView) view.findViewById(R.id.tv_dialog_price_baoxian);
        TextView tv_dialog_price_yuyue = (TextView) view.findViewById(R.id.tv_dialog_price_yuyue);
        tv_dialog_price_cartype.setText(car.getCarModel() + "(" + car.getCarType() + ")");
        // Each price is joined with "" so the format string receives it as text.
        tv_dialog_price_time.setText(String.format(getString(R.string.string_rule_time), car.getTimeExpenses() + ""));
        tv_dialog_price_licheng.setText(String.format(getString(R.string.string_rule_lecheng), car.getKilometreExpenses() + ""));
        tv_dialog_price_baoxian.setText(String.format(getString(R.string.string_rule_baoxian), car.getInsuranceAmount() + ""));
        View cover = (View) view.findViewById(R.id.view_cover);

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        window.setAttributes(layoutParams);
        dialog.show();

    }

    /**
     * Optional update. The yes-labelled button only closes the dialog; the no-labelled button asks
     * for storage access, then either installs the saved APK or starts UpdateService with the
     * download URL.
     */
    private void showUpdateDialog(Context c, final VersionInfo versionInfo) {
        final Dialog dialog = new Dialog(c, R.style.Transparent);
        dialog.getWindow().requestFeature(1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(c).inflate(R.layout.dialog_buqiang, null);
        View cover = view.findViewById(R.id.view_cover);
        TextView textView = (TextView) view.findViewById(R.id.tv_miaoshu);
        textView.setText(versionInfo.getComments());
        TextView tvNo = (TextView) view.findViewById(R.id.tv_dialog_dingche_no);
        TextView tvYes = (TextView) view.findViewById(R.id.tv_dialog_dingche_yes);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        // Installs only when the saved download marker equals this version and the
                        // APK file exists; otherwise it downloads again.
                        if (SharedPrefs.getDownLoadOk(ZuCheMainActivity2.this).equals(versionInfo.getVersion()) && apk.exists()) {
                            startActivity(buildInstallIntent());
                        } else {
                            Intent intent = new Intent(ZuCheMainActivity2.this, UpdateService.class);
                            intent.putExtra("downurl", versionInfo.getDownloadUrl());
                            startService(intent);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onDataLoaded(List<String> deniedPermission) {
                        DialogUtils.showConfirmDialog(c, "请在设置中打开内存卡读写权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });

            }
        });
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Forced update with a single button that installs or downloads as in showUpdateDialog,
     * showing the loading dialog first.
     */
    private void showForceUpdateDialog(Context c, final VersionInfo versionInfo) {

        final Dialog dialog = new Dialog(c, R.style.Transparent);
        dialog.getWindow().requestFeature(1);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The dialog cannot be cancelled, and the cover gets no listener.
        dialog.setCancelable(false);
        View view = LayoutInflater.from(c).inflate(R.layout.dialog_qiang, null);
        View cover =  view.findViewById(R.id.view_cover);
        TextView textView = (TextView) view.findViewById(R.id.tv_miaoshu);
        textView.setText(versionInfo.getComments());
        TextView tvNo = (TextView) view.findViewById(R.id.tv_dialog_dingche_no);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        DialogUtils.showLoading(ZuCheMainActivity2.this, false);
                        if (SharedPrefs.getDownLoadOk(ZuCheMainActivity2.this).equals(versionInfo.getVersion()) && apk.exists()) {
                            startActivity(buildInstallIntent());
                        } else {
                            Intent intent = new Intent(ZuCheMainActivity2.this, UpdateService.class);
                            intent.putExtra("downurl", versionInfo.getDownloadUrl());
                            startService(intent);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onDataLoaded(List<String> deniedPermission) {
                        DialogUtils.showConfirmDialog(c, "请在设置中打开内存卡读写权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });
            }
        });
        dialog.setContentView(view);
        window.setAttributes(layoutParams);
        dialog.show();
    }


    /**
     * Highlights the tapped option, greys the others, and returns its 1-based position; tapping
     * the third icon returns 3.
     */
    private int selectCancelOption(List<ImageView> imageViewList, ImageView imageView) {
        int type = 0;
        for (int i = 0; i < imageViewList.size(); i++) {
            ImageView iv = imageViewList.get(i);
            if (iv == imageView) {
                type = i + 1;
                iv.setImageResource(R.mipmap.icon_cancle_green);
            } else {
                iv.setImageResource(R.mipmap.icon_cancle_gray);
            }
        }
        return type;
    }

    /**
     * Dials the number from resources; without the permission it returns without calling.
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + this.getString(R.string.phone));
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    /**
     * Chooses a zoom from the distance between two points: over 10 km gives 12, over 5 km 13, over
     * 2 km 14, over 1 km 15, over 500 m 16, otherwise 19. For example, 1500 m gives 15.
     */
    private int zoomLevelFor(LatLng start, LatLng end) {
        int level = 19;
        double distance = DistanceUtil.getDistance(start, end);
        if (distance > 10000) {
            level = 12;
        } else if (distance > 5000) {
            level = 13;
        } else if (distance > 2000) {
            level = 14;
        } else if (distance > 1000) {
            level = 15;
        } else if (distance > 500) {
            level = 16;
        }
        return level;
    }

    /**
     * Scans the running services for an exact class-name match.
     */
    private boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> l = servicesList.iterator();
        while (l.hasNext()) {
            ActivityManager.RunningServiceInfo si = (ActivityManager.RunningServiceInfo) l.next();
            if (className.equals(si.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * In-trip refresh timer; cancelled by the end-trip click, stop, logout event "3" and destroy,
     * and replaced by each startTripTimer call.
     */
    private CountDownTimer tripUpdateTimer = null;

    /**
     * Replaces any running timer with one that ticks every 10 s for 24 hours and restarts itself
     * when done. Each tick updates distance and cost and redraws the map: return circle, start
     * marker, heading arrow at the latest point, a zoom based on the trip span, and the polyline
     * through all GPS nodes.
     */
    private void startTripTimer() {
        if (tripUpdateTimer != null) {
            tripUpdateTimer.cancel();
        }

        tripUpdateTimer = new CountDownTimer(24 * 60 * 60 * 1000, 10000) {
            @Override
            public void onTick(long l) {
                ArrayList<NodeGPS> nodeGPSList = MyApplication.getInstance().getGpsNodes();
                tripDistanceText.setText(app.getDistance() + "km");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //没有花费时按计时分钟数估算
                        if (app.getCost() <= 0) {
                            // With no cost yet, it estimates 0.1 per minute from the chronometer's
                            // middle field, so "00:25:10" gives 25 × 0.1 = 2.5元. Only that field
                            // is read, so the hours are not counted.
                            int minutes = Integer.parseInt(tripTimer.getText().toString().split(":")[1]);
                            tripCostText.setText(minutes * 0.1f + "元");
                        } else {
                            tripCostText.setText(app.getCost() + "元");
                        }
                    }
                });
                try {
                    // The whole map is cleared and redrawn on each tick, so overlays do not pile
                    // up.
                    baiduMap.clear();
                    BitmapDescriptor realTimeBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_baidu);
                    MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, realTimeBitmap);
                    baiduMap.setMyLocationConfigeration(configuration);
                    mapStatus = new MapStatus.Builder()
                            .target(new LatLng(myLatitude, myLongitude))
                            .zoom(15)
                            .build();

                    // Recentres on the user only after the cost has grown by 3 or more since the
                    // last recentre; a change from 2.0 to 5.5 recentres and records 5.5.
                    float BigDecimal = app.getCost() - lastAnimatedBalance;
                    if (BigDecimal >= 3) {
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                        lastAnimatedBalance = app.getCost();
                    }

                    // The return circle is redrawn on every tick because the clear above removed
                    // it.
                    CircleOptions circleOptions = new CircleOptions()
                            .fillColor(0x3f1d89e4)
                            .center(targetLatLng)
                            .stroke(new Stroke(5, 0x3f1d89e4))
                            .radius(300);
                    baiduMap.addOverlay(circleOptions);
                    // The first GPS node marks where the trip started.
                    if (nodeGPSList.size() > 0) {
                        firstPointLatLng = new LatLng(nodeGPSList.get(0).getmLatitude(), nodeGPSList.get(0).getmLongitude());
                        BitmapDescriptor firstIcon = BitmapDescriptorFactory
                                .fromResource(R.mipmap.icon_location);
                        OverlayOptions option = new MarkerOptions()
                                .position(firstPointLatLng)
                                .icon(firstIcon)
                                .anchor(0.5f, 0.5f);
                        baiduMap.addOverlay(option);
                    }

                    // From two nodes up, the last node gets a heading arrow and sets the zoom and
                    // the centre.
                    if (nodeGPSList.size() > 1) {
                        lastPointLatLng = new LatLng(nodeGPSList.get(nodeGPSList.size() - 1).getmLatitude(), nodeGPSList.get(nodeGPSList.size() - 1).getmLongitude());
                        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_arrow);
                        // 在最后一个点显示方向箭头
                        OverlayOptions lastOption = new MarkerOptions()
                                .position(lastPointLatLng)
                                .rotate(360 - nodeGPSList.get(nodeGPSList.size() - 1).getDirection() * 2)
                                .icon(descriptor)
                                .anchor(0.5f, 0.5f);
                        baiduMap.addOverlay(lastOption);

                        double x = Math.abs(firstPointLatLng.latitude - lastPointLatLng.latitude);
                        double y = Math.abs(firstPointLatLng.longitude - lastPointLatLng.longitude);
                        // The span is the sum of the latitude and longitude differences in
                        // degrees, and larger spans get a lower zoom: 0.05 gives 13 and 0.003
                        // gives 17.
                        double z = x + y;
                        if (z > 0.3) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(10.0f));
                        } else if (z > 0.16) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(11.0f));
                        } else if (z > 0.08) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(12.0f));
                        } else if (z > 0.04) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(13.0f));
                        } else if (z > 0.02) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
                        } else if (z > 0.01) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
                        } else if (z > 0.005) {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
                        } else {
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
                        }
                        // After zooming, the map centres on the latest point.
                        LatLng center = new LatLng(lastPointLatLng.latitude, lastPointLatLng.longitude);
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(center));


                        List<LatLng> points = new ArrayList<LatLng>();
                        //添加多个坐标点
                        for (NodeGPS nodeGPS : nodeGPSList) {
                            points.add(new LatLng(nodeGPS.getmLatitude(), nodeGPS.getmLongitude()));
                        }

                        // A polyline needs at least two points, which the enclosing size check
                        // already ensures.
                        if (points.size() > 1) {
                            OverlayOptions options = new PolylineOptions().points(points)
                                    .width(10)
                                    .color(Color.parseColor("#53b73e"));
                            mapView.getMap().addOverlay(options);
                        }
                    }
                } catch (Exception e) {
                    // A map error during a tick is only logged, so the timer keeps running.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Restarting when the timer finishes keeps the refresh going past 24 hours.
                startTripTimer();
            }
        }.start();
    }

    /**
     * Formats milliseconds as hh:mm:ss with two-digit padding: 3725000 ms becomes 3725 s, shown as
     * 01:02:05. Hours above 99 print with more digits.
     */
    public String formatDuration(long time) {

        long totle_second = time / 1000;

        long hour = totle_second / 3600;
        String time_hour;
        if (hour > 9) {
            time_hour = hour + "";
        } else {
            time_hour = "0" + hour;
        }

        long min = (totle_second % 3600) / 60;
        String time_min;
        if (min > 9) {
            time_min = min + "";
        } else {
            time_min = "0" + min;
        }

        long second = (totle_second % 3600) % 60;
        String time_second;
        if (second > 9) {
            time_second = second + "";
        } else {
            time_second = "0" + second;
        }

        return time_hour + ":" + time_min + ":" + time_second;
    }

    /**
     * Fetches the first page of up to 10 trips; when exactly one trip comes back and its status is
     * 4, ads are loaded.
     */
    private void loadTripList(String tripStatus) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
        } else {
            RequestParams params = new RequestParams(this);
            params.putInt("pageNo", 1);
            params.putInt("pageSize", 10);
            if (!tripStatus.equals("")) {
                params.putString("tripStatus", tripStatus);
            }

            OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL + "/rest/api/vehicles/pageTrip").addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken()).params(params.getParams()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    XingChengVo xingChengVo = JSON.parseObject(response, XingChengVo.class);
                    if (xingChengVo != null) {
                        List<XingChengItem> data = xingChengVo.getPage().getData();
                        if (null != data && data.size() == 1) {
                            int tripStatus = data.get(0).getTripStatus();
                            if (tripStatus == 4) {

                                loadAds();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.show(context, msg);
                }

                @Override
                public void onAfter(int id) {
                    DialogUtils.dismissLoading();
                }
            });
        }
    }


    /**
     * Request 104 is login: results 103 and 104 both reload the user with the returned token and
     * trip id. Request 999 is unlock: RESULT_OK clears the map and switches to driving, while
     * result 182 rebuilds the reserve panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) {
            if (resultCode == 103) {
                if (data != null) {
                    returnedFromLogin = true;
                    String token = data.getStringExtra("token");
                    tripId = data.getStringExtra("tripId");
                    String tripStatus = data.getStringExtra("tripStatus");

                    loadUserInfo(token);
                }
            } else if (resultCode == 104) {
                if (data != null) {
                    returnedFromLogin = true;

                    tripId = data.getStringExtra("tripId");
                    String token = data.getStringExtra("token");
                    loadUserInfo(token);
                }
            }
        }
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                if (baiduMap != null){
                    baiduMap.clear();
                }
                hideReservePanel();
                // data is read without a null check, so this path needs UploadImgActivity to
                // return an intent.
                boolean fromuploadimg = data.getBooleanExtra("fromunlock", false);
                if (fromuploadimg) {
                    tripId = SharedPrefs.getUser(context).getTripId();
                    isTrip = true;
                    tripState = 9;

                    // The body extra replaces reserveVo with the unlock screen's copy.
                    reserveVo = (ReserveVo) data.getSerializableExtra("body");
                }

                boolean fromuploadimgerror = data.getBooleanExtra("fromunlockerror", false);
                if (fromuploadimgerror) {
                    tripId = SharedPrefs.getUser(context).getTripId();
                    isTrip = true;
                }
                tvQuhuang.setText("还车点：");
                // Reads reserveVo, which must be set by now, either from this result or from the
                // reservation.
                tvAddres.setText(reserveVo.getCarInfo().getBackAddress());
                // When isTrip was set above, the fix this triggers is the first in-trip fix, which
                // starts tracking and the trip panel.
                requestLocationPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                tripStatus = "2";
            } else if (resultCode == 182) {
                restoreReservePanel(0, reserveVo);
            }
        }
    }

    /**
     * Slides the pager up 300 dp and the reserve button up by the pager height plus 30 dp, then
     * shows the info window for the current page once the animation ends.
     */
    private void showCarPanel() {
        if (SharedPrefs.getUser(context).getToken().equals("")) {
            startActivity(new Intent(context, LoginActivity.class));
            ToastUtils.show(context, "亲，您还没有登录呦");
        } else if (nearbyCars.size()<=0){
            ToastUtils.show(context, "附近没有可用车辆");
        }else {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(carPagerLayout, "translationY", new float[]{0, -DensityUtil.dp2px(context, 300)});
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(circleButton, "translationY", new float[]{0, -(vpHeight + DensityUtil.dp2px(context, 30))});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.playTogether(animator1, animator2);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (nearbyCarsSorted.size() > 0) {
                        showCarInfoWindow(nearbyCarsSorted.get(carPager.getCurrentItem()));

                    }

                }
            });
            animatorSet.start();
            carPanelShown = true;
        }

    }

    /**
     * Animates back only while the panel is up, so repeated calls do not move the views past their
     * resting place.
     */
    private void hideCarPanel() {
        if (carPanelShown) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(carPagerLayout, "translationY", new float[]{-DensityUtil.dp2px(context, 300), 0});
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(circleButton, "translationY", new float[]{-(vpHeight + DensityUtil.dp2px(context, 30)), 0});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.playTogether(animator1, animator2);
            animatorSet.start();
            carPanelShown = false;
            if (infoWindow != null) {
                baiduMap.hideInfoWindow();
            }
        }

    }

    /**
     * Raises the reserve panel 280 dp and the look-for-car button above it.
     */
    private void showReservePanel() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view_yuyue, "translationY", new float[]{0, -DensityUtil.dp2px(context, 280)});
        ObjectAnimator animator2_lookCar = ObjectAnimator.ofFloat(iv_look, "translationY", new float[]{0, -(containerHeight + DensityUtil.dp2px(context, 30))});
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(200);
        animatorSet2.playTogether(animator1,animator2_lookCar);
        animatorSet2.start();

        reservePanelShown = true;
    }

    private void hideReservePanel() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view_yuyue, "translationY", new float[]{-DensityUtil.dp2px(context, 280), 0});
        ObjectAnimator animator2_lookCar = ObjectAnimator.ofFloat(iv_look, "translationY", new float[]{-(containerHeight + DensityUtil.dp2px(context, 30)), 0});
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(200);
        animatorSet2.playTogether(animator1,animator2_lookCar);
        animatorSet2.start();


        reservePanelShown = false;
    }

    /**
     * Raises the trip panel 280 dp; hideTripPanel moves it back to 0.
     */
    private void showTripPanel() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(fl_ac_zuchemai, "translationY", new float[]{0, -DensityUtil.dp2px(context, 280)});
        animator.setDuration(300);
        animator.start();
        tripPanelShown = true;
    }

    private void hideTripPanel() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(fl_ac_zuchemai, "translationY", new float[]{-DensityUtil.dp2px(context, 280), 0});
        animator.setDuration(300);
        animator.start();
        tripPanelShown = false;
    }

    /**
     * Saves the server's version info. When its version string differs from this app's
     * versionName, it asks for storage access, then shows the optional dialog for forceUpdate 0 or
     * the forced one otherwise.
     */
    private void checkVersion() {
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/version/get")
                .build()
                .execute(new ResultCallback() {

                    @Override
                    public void onSuccess(String response) {

                        VersionVo resultBody = JSON.parseObject(response, VersionVo.class);
                        if (resultBody != null) {
                            final VersionInfo versionInfo = resultBody.getVersion();
                            if (versionInfo != null) {

                                SharedPrefs.saveVersionInfo(ZuCheMainActivity2.this, versionInfo);

                                if (!versionInfo.getVersion().equals(getVersionName())) {
                                    BaseActivity.requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new DataListener() {
                                        @Override
                                        public void onRefresh() {
                                            if (versionInfo.getForceUpdate() == 0) {
                                                showUpdateDialog(ZuCheMainActivity2.this, versionInfo);
                                            } else {
                                                showForceUpdateDialog(ZuCheMainActivity2.this, versionInfo);

                                            }
                                        }

                                        @Override
                                        public void onDataLoaded(List<String> deniedPermission) {
                                            DialogUtils.showConfirmDialog(context, "请在设置中打开内存卡权限", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                                    startActivity(intent);
                                                    DialogUtils.dismissConfirmDialog();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onAfter(int id) {

                    }
                });
    }

    /**
     * Any key first closes the top open layer, in the order drawer, reserve panel, car panel, trip
     * panel, and is consumed; only with none open does it reach the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (drawerState) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        }
        if (reservePanelShown) {
            hideReservePanel();
            return true;
        }
        if (carPanelShown) {
            hideCarPanel();
            return true;
        }
        if (tripPanelShown) {
            hideTripPanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns "0" when the package lookup fails.
     */
    public String getVersionName() {
        PackageManager pm = this.getPackageManager();
        String version = "0";
        try {

            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Marks the saved version as downloaded, then builds an install intent. On Android 7 and later
     * it uses a FileProvider content URI with read permission, because plain file URIs are refused
     * there; before that it uses a file URI in a new task.
     */
    private Intent buildInstallIntent() {
        SharedPrefs.setDownLoadOk(this, SharedPrefs.loadVersionInfo(this));
        File file = new File(apkPath);
        // Must match the FileProvider authority declared for this package, or getUriForFile
        // throws.
        String authority = "trip.lebian.com.frogtrip.fileprovider";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0
            Uri apkUri = FileProvider.getUriForFile(this,
                    authority, file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * Handles only walking results; the other route types are ignored.
     */
    public class RoutePlanResultListener implements OnGetRoutePlanResultListener {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            // A failure, including a null result, shows a toast; a success draws the route.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            }
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (result.getRouteLines().size() >= 1) {

                    // Removes the previous route before drawing the first returned line. The
                    // overlay also becomes the map's marker click handler, replacing the one set
                    // in initData.
                    if (walkingOverlay != null) {
                        walkingOverlay.removeFromMap();
                        walkingOverlay = null;
                    }
                    walkingOverlay = new CustomWalkingOverlay(baiduMap);
                    baiduMap.setOnMarkerClickListener(walkingOverlay);
                    overlayManager = walkingOverlay;
                    walkingOverlay.setData(result.getRouteLines().get(0));
                    walkingOverlay.addToMap();
                }
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult result) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult result) {

        }
    }

    /**
     * Walking overlay with the location icon at the start, no end marker, and the app's green line
     * colour.
     */
    public class CustomWalkingOverlay extends WalkingRouteOverlay {

        public CustomWalkingOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_location);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {

            // Returning null leaves the end of the route without a marker.
            return null;
        }

        @Override
        public int getLineColor() {
            return getResources().getColor(R.color.colorGreen);
        }
    }

    /**
     * Wraps a car for clustering using its raw server coordinates, not converted by toBaiduCoord.
     */
    public class CarClusterItem implements ClusterItem {
        private CarInfo car;

        public CarClusterItem(CarInfo car) {
            this.car = car;
        }

        public CarInfo getCar() {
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

    /**
     * 加载广告界面
     */
    private class BannerImageLoader implements ImageLoaderInterface {

        /**
         * The banner creates each page view through createImageView before calling this method
         * with it, so the cast to CornerImageView holds.
         */
        @Override
        public void displayImage(Context context, Object url, View imageView) {
            loadImage(context, url, ((CornerImageView) imageView));

        }

        @Override
        public View createImageView(Context context) {
            CornerImageView cornerImageView = createRoundView(context);

            return cornerImageView;
        }

        /**
         * Scales the banner to fit within 80% of the screen in both directions while keeping the
         * aspect ratio. A 900×1200 image on a 1080×1920 screen takes min(864/900, 1536/1200) =
         * 0.96 and becomes 864×1152. Corner radii scale too, and activity ads get uneven corners.
         */
        public void loadImage(final Context c, Object url, final CornerImageView imageView) {
            Glide.with(c).load(url).asBitmap().placeholder(R.drawable.guanggao_default).error(R.drawable.guanggao_default).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int screenHeight = DensityUtil.getScreenHeight(ZuCheMainActivity2.this);
                    int screenWidth = DensityUtil.getScreenWidth(ZuCheMainActivity2.this);
                    double scale;
                    if ((0.8 * screenWidth / width) <= (0.8 * screenHeight / height)) {
                        scale = (0.8 * screenWidth / width);

                    } else {
                        scale = (0.8 * screenHeight / height);
                    }

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * scale),
                            (int) (height * scale));

                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    // The whole banner is resized to the scaled image, so each loaded image resets
                    // the banner size.
                    banner.setLayoutParams(layoutParams);
                    imageView.setImageBitmap(bitmap);
                    if (isActivityAd) {
                        imageView.setCornerRadius(DensityUtil.dp2px(c, (float) (126 * scale)), DensityUtil.dp2px(c, (float) (12 * scale)), DensityUtil.dp2px(c, (float) (12 * scale)), DensityUtil.dp2px(c, (float) (88 * scale)));
                    } else {
                        imageView.setCornerRadius(DensityUtil.dp2px(c, (float) (12 * scale)), DensityUtil.dp2px(c, (float) (12 * scale)), DensityUtil.dp2px(c, (float) (12 * scale)), DensityUtil.dp2px(c, (float) (12 * scale)));
                    }


                }
            });
        }

        public CornerImageView createRoundView(Context ctx) {
            CornerImageView imageView = new CornerImageView(ctx);
            return imageView;
        }
    }
}
