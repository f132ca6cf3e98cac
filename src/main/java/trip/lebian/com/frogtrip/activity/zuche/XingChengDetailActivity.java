/*
 * Shows one trip's detail: duration, distance, amounts and the driven route on a Baidu map. The
 * user type read in initData picks which info blocks, title and icon are shown, and showTripDetail
 * later fills them differently for type "1" and for every other type. checkTokenAndLoad renews an
 * expired token when needed, then fetchTripDetail requests the trip by id under a loading dialog.
 * showTripDetail formats the texts and converts each GPS track point to map coordinates. showRoute
 * then centers the map between the endpoints, sets a zoom from their distance and draws start and
 * end markers plus a polyline. The MapView receives the activity's resume, pause and destroy
 * calls.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DensityUtil;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.TripDetailVo;
import trip.lebian.com.frogtrip.vo.TripDtailListInfo;

public class XingChengDetailActivity extends BaseActivity {

    private Context context = this;
    private RoundedImageView avatarImage;
    private TextView nicknameText;
    private TextView incomeText;
    private TextView timeText;
    private TextView mileageText;
    private TextView moneyText;
    /**
     * Read from the "tripId" intent extra and sent as the request parameter of fetchTripDetail.
     */
    private String tripId;
    private View dividerTop, dividerBottom;
    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView titleView;
    private LinearLayout ownerLayout, driverLayout;
    private TextView subsidyText, totalText;
    /**
     * Read once in initData and checked again in showTripDetail: "1" selects the driver layout,
     * and any other value selects the owner layout.
     */
    private String userType;
    /**
     * Receives every converted track point in showTripDetail and is then handed whole to
     * showRoute.
     */
    private List<LatLng> routePoints = new ArrayList<>();

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_xing_cheng_detail);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);
        mapView = findViewById(R.id.mapview);
        baiduMap = mapView.getMap();
        ownerLayout = findViewById(R.id.ll_chezhu);
        subsidyText = findViewById(R.id.tv_chezhu_butie);
        totalText = findViewById(R.id.tv_chezhu_xingshi);
        driverLayout = findViewById(R.id.ll_xingcheng_detail);
        nicknameText = findViewById(R.id.tv_ac_xingchengdetail_nikename);
        incomeText = findViewById(R.id.tv_ac_xingchengdetail_shouyi);
        timeText = findViewById(R.id.tv_ac_xingchengdetail_time);
        mileageText = findViewById(R.id.tv_ac_xingchengdetail_licheng);
        moneyText = findViewById(R.id.tv_ac_xingchengdetail_money);
        avatarImage = findViewById(R.id.iv_circle);
        dividerTop = findViewById(R.id.view_hengxina);
        dividerBottom = findViewById(R.id.view_hengxina2);
    }

    @Override
    protected void initData() {
        userType = SharedPrefs.getType(this);
        tripId = getIntent().getStringExtra("tripId");
        // Type "1" hides the nickname and owner block and shows the driver block, with a clock
        // icon beside incomeText; showTripDetail later puts the start time there.
        if (userType.equals("1")) {
            titleView.setText("行程结束");
            dividerBottom.setVisibility(View.GONE);
            dividerTop.setVisibility(View.VISIBLE);
            nicknameText.setVisibility(View.GONE);
            ownerLayout.setVisibility(View.GONE);
            driverLayout.setVisibility(View.VISIBLE);
            Drawable drawableLeft = getResources().getDrawable(R.mipmap.icon_time_green);
            // setCompoundDrawables draws using the drawable's current bounds, so the bounds must
            // be set first or the icon would not show.
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            incomeText.setCompoundDrawables(drawableLeft, null, null, null);
            incomeText.setCompoundDrawablePadding(DensityUtil.dp2px(this, 6.0f));
        } else {
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.VISIBLE);
            titleView.setText("行驶轨迹");
            ownerLayout.setVisibility(View.VISIBLE);
            driverLayout.setVisibility(View.GONE);
            Drawable drawableLeft = getResources().getDrawable(R.mipmap.icon_money);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            incomeText.setCompoundDrawables(drawableLeft, null, null, null);
            incomeText.setCompoundDrawablePadding(DensityUtil.dp2px(this, 6.0f));
        }


        // The avatar comes from the stored login info. Both the placeholder and the error image
        // are the default header icon.
        Glide.with(this)
                .load(SharedPrefs.getLoginInfo(this).getIconPath())
                .placeholder(R.mipmap.icon_header_login)
                .error(R.mipmap.icon_header_login)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatarImage);
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // Initial zoom until a track arrives; showRoute replaces it with a zoom based on the
        // route's endpoints.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(11));
        checkTokenAndLoad();
    }

    /**
     * Loads the trip detail, first renewing the access token if the stored expiry has passed.
     */
    private void checkTokenAndLoad() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            // Returns before any loading dialog is shown, so there is nothing to dismiss on this
            // path.
            return;
        }
        //先检查token是否过期
        long expiration = Long.parseLong(SharedPrefs.getLoginInfo(context).getExpiration());
        if (expiration <= System.currentTimeMillis()) {
            // The dialog is shown before renewal. The failure and error callbacks dismiss it,
            // while on success it stays up until fetchTripDetail's callbacks close it.
            DialogUtils.showLoading(context,false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getLoginInfo(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            LoginVO loginVO = JSON.parseObject(json, LoginVO.class);
                            // The new expiry and token are written before fetchTripDetail builds
                            // its Bearer header.
                            SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                            SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                            fetchTripDetail();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.show(context, message);
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            super.onError(call, e, id);
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int code) {

                        }
                    });
        } else {
            // In the unexpired case, the dialog is shown here so that both branches reach
            // fetchTripDetail with a loading dialog up.
            DialogUtils.showLoading(context,false);
            fetchTripDetail();
        }
    }

    @Override
    protected void initClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu's MapView has to be forwarded the activity's lifecycle calls.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this activity, including the token renewal (its tag,
        // context, is this same instance), so that no callback updates views after destruction.
        OkHttpUtils.getInstance().cancelTag(this);
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Requests the trip by id. Dismissing the loading dialog is left to onAfter and onError.
     */
    private void fetchTripDetail() {
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL+"/rest/api/vehicles/trip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getLoginInfo(context).getToken())
                .addParams("tripId", tripId)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        TripDetailVo tripDetailVo = JSON.parseObject(result, TripDetailVo.class);
                        // A null parse result leaves the screen unfilled; onAfter still closes the
                        // dialog.
                        if(tripDetailVo != null) {
                            showTripDetail(tripDetailVo);
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.show(context, message);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        ToastUtils.show(context, e.getMessage());
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onAfter(int code) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    private void showTripDetail(TripDetailVo tripDetailVo) {
        // getTimeLength is divided by 1000 before formatting as seconds, minutes or hours.
        int timeLengthInt = tripDetailVo.getTrip().getTimeLength();
        float milInt = tripDetailVo.getTrip().getKilometre();

        // Integer division drops the remainder: 3,725,000 becomes 3725 s, which is 62 min 5 s, and
        // is shown as 1 hour 2 minutes, with seconds omitted at the hour level.
        int timeLength = timeLengthInt / 1000;

        if (timeLength < 60) {
            timeText.setText(timeLength + "秒");
        } else {
            int minutes = timeLength / 60;
            int seconds = timeLength % 60;

            if (minutes < 60) {
                timeText.setText(minutes + "分钟" + seconds + "秒");
            } else {
                int hour = minutes / 60;
                int minute = minutes % 60;
                timeText.setText(hour + "小时" + minute + "分钟");
            }

        }

        // Type "1" shows start time, kilometres and paid amount. Others show profit, subsidy, and
        // the time and distance amounts summed to two decimals, for example 12.5 + 3.456 shown as
        // 15.96.
        if (userType.equals("1")) {
            incomeText.setText(TimeUtil.formatMillis(tripDetailVo.getTrip().getStartTime(), "yyyy-MM-dd HH:mm"));
            mileageText.setText(milInt + "公里");
            moneyText.setText(tripDetailVo.getTrip().getRealPayAmount() + "元");
        } else {
            incomeText.setText("您此单收益：" + tripDetailVo.getTrip().getCarownerProfit() + "元");
            subsidyText.setText(tripDetailVo.getTrip().getParkingSubsidy() + "元");
            double total = tripDetailVo.getTrip().getTimeLengthAmount()+ tripDetailVo.getTrip().getKilometreAmount();
            totalText.setText(String.format("%.2f", total) + "元");
        }

        List<TripDtailListInfo> tripTracks = tripDetailVo.getTripTrack();

        // A null or empty track draws nothing, and the map keeps zoom 11.
        if (tripTracks != null && tripTracks.size() > 0) {
            for (int i=0; i<tripTracks.size(); i++) {
                double latitude = tripTracks.get(i).getLatitude();
                double longitude = tripTracks.get(i).getLongitude();

                LatLng sourceLatLng = new LatLng(latitude, longitude);

                // Each point gets its own converter that reads GPS coordinates and returns them in
                // the coordinate system the Baidu map draws in.
                CoordinateConverter converter = new CoordinateConverter();

                converter.from(CoordinateConverter.CoordType.GPS);

                converter.coord(sourceLatLng);

                LatLng desLatLng = converter.convert();

                routePoints.add(desLatLng);

            }
            // Called once, after the whole track has been converted, so that the endpoints and the
            // polyline cover every point.
            showRoute(routePoints);
        }

    }



    @Override
    public void onClick(View v) {

    }

    //画出路线
    private void drawRoute(BaiduMap baiduMap,  List<LatLng> latLngs) {
        // Only the first 10,000 points are drawn; subList is a view over the caller's list, not a
        // copy.
        if (latLngs.size() > 10000) {
            latLngs = latLngs.subList(0, 10000);
        }
        // A polyline needs two points, so a one-point track shows only its markers.
        if (latLngs.size() >= 2) {
            baiduMap.addOverlay(new PolylineOptions().width(10)
                    .color(Color.parseColor("#53b73e")).points(latLngs));
        }
    }

    //移动地图中心
    private void moveMapTo(LatLng latLng) {
        MapStatusUpdate center = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(center);
    }

    //添加起点终点
    public void addMarker(BaiduMap baiduMap,int mip,LatLng point) {
        // The marker icon comes from a drawable resource. The 0.5/0.5 anchor centers the icon on
        // the point instead of standing it above it.
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(mip);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap).anchor(0.5f, 0.5f);
        //在地图上添加Marker，并显示
        baiduMap.addOverlay(option);
    }

    /**
     * Picks a zoom from the straight-line distance in metres between two points: over 10 km gives
     * 12, and 500 m or less gives 19. For example, 3,000 m falls in the over-2,000 band and gives
     * 14.
     */
    private int zoomLevelFor(LatLng mappoint, LatLng southwest){
        int zoom = 19;
        double distance = DistanceUtil.getDistance(mappoint, southwest);
        if(distance > 10000.0d)
            zoom = 12;
        else if(distance > 5000.0d)
            zoom = 13;
        else if(distance > 2000.0d)
            zoom = 14;
        else if(distance > 1000.0d)
            zoom = 15;
        else if(distance > 500.0d)
            zoom = 16;
        return zoom;
    }
    /*
     * 展示路线方法
     */
    public void showRoute(List<LatLng> latLngList) {
        // startLon and endLon hold latitudes and startLa and endLa longitudes. They are passed
        // back into LatLng in that same order, so each point stays (latitude, longitude).
        if (latLngList.size()>0) {
            LatLng start = latLngList.get(0);
            LatLng end = latLngList.get(latLngList.size() - 1);
            double startLon = start.latitude;
            double endLon = end.latitude;
            double startLa = start.longitude;
            double endLa = end.longitude;
            MapStatus.Builder builder = new MapStatus.Builder();
            // The center is the midpoint of the first and last points; for example, (30.00,
            // 120.00) and (30.02, 120.04) give (30.01, 120.02). The zoom comes from their
            // distance.
            builder.target(new LatLng((startLon + endLon) / 2, (startLa + endLa) / 2)).zoom(zoomLevelFor(new LatLng(startLon, startLa), new LatLng(endLon, endLa)));
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Animates to the same midpoint that setMapStatus has just applied.
            moveMapTo(new LatLng(
                    (latLngList.get(0).latitude + latLngList.get(latLngList.size() - 1).latitude) / 2,
                    (latLngList.get(0).longitude + latLngList.get(latLngList.size() - 1).longitude) / 2));
            // The first point gets the start icon and the last point the end icon; the route line
            // is drawn after them.
            addMarker(baiduMap, R.mipmap.icon_start, latLngList.get(0));
            addMarker(baiduMap, R.mipmap.icon_end, latLngList.get(latLngList.size() - 1));
            drawRoute(baiduMap, latLngList);
        }
    }
}
