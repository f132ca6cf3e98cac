/*
 * Shows one maintenance record for the car. initData checks network and token expiry, and
 * refreshes the token first when it has expired. It then requests the first page of maintenance
 * records and renders only its first item: two photos, normal/abnormal text for nine checks, and
 * the record date. The loading dialog opened in refreshTokenAndLoad spans both requests. It is
 * closed in queryMaintenanceList's onAfter, or in the refresh onFailure when the refresh fails.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.vo.CarOwerBaoYangItem;
import trip.lebian.com.frogtrip.vo.CarOwerBaoYangVo;
import trip.lebian.com.frogtrip.vo.LoginVO;

public class BaoYangActivity extends BaseActivity {

    private Context context = this;
    private TextView titleView;
    private ImageView carBodyImage, carInsideImage;
    /**
     * One TextView per inspected item, each filled in showMaintenanceItem from a status flag of
     * the record.
     */
    private TextView frontLeftTire,frontRightTire,rearLeftTire,rearRightTire,
            treadPatterns,brakePad,brakeFluid,battery,antifreeze,
            lastMaintenanceTime;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_bao_yang);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = findViewById(R.id.tv_toolbar_title);
        titleView.setText("保养记录");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        carBodyImage = findViewById(R.id.iv_ac_baoyang_body);
        carInsideImage = findViewById(R.id.iv_ac_baoyang_inside);
        frontLeftTire = findViewById(R.id.tv_ac_baoyang_qianzuo);
        frontRightTire = findViewById(R.id.tv_ac_baoyang_qianyou);
        rearLeftTire = findViewById(R.id.tv_ac_baoyang_houzuo);
        rearRightTire = findViewById(R.id.tv_ac_baoyang_houyou);
        treadPatterns = findViewById(R.id.tv_ac_baoyang_luntai);
        brakePad = findViewById(R.id.tv_ac_baoyang_shachepian);
        brakeFluid = findViewById(R.id.tv_ac_baoyang_shacheyou);
        battery = findViewById(R.id.tv_ac_baoyang_xudianchi);
        antifreeze = findViewById(R.id.tv_ac_baoyang_fangdongye);
        lastMaintenanceTime = findViewById(R.id.tv_ac_baoyang_time);
    }

    @Override
    protected void initData() {
        // The load starts as soon as data init runs, and depends on the views assigned in
        // initView.
        refreshTokenAndLoad();
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    private void refreshTokenAndLoad() {
        // Returns before any dialog is shown, so the views keep their layout contents.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            return;
        }
        // Compared with currentTimeMillis as epoch milliseconds, and an expiration equal to now
        // counts as expired.
        long expiration = Long.parseLong(SharedPrefs.loadUser(context).getExpiration());
        //token已过期，重新获取
        if (expiration <= System.currentTimeMillis()){
            DialogUtils.showLoading(context, false);
            OkHttpUtils
                    .get()
                    .tag(context)
                    .url(BaseURL.BASE_URL+"/rest/oauth/refreshToken")
                    .addHeader("Authorization","Token "+ SharedPrefs.loadUser(context).getRefreshToken()) //刷新token用refreshtoken
                    .build()
                    .execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.saveString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                    SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                    // The query is chained inside onSuccess so that it only runs after the new
                    // token has been saved.
                    queryMaintenanceList();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // The query is never reached on this path, so the dialog is closed here and
                    // the server message is shown as received.
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(context, msg);
                }

                // Left empty because closing the dialog here would hide it while the chained query
                // is still running.
                @Override
                public void onAfter(int i) {

                }
            });
        }else{
            // The same dialog as on the refresh path is opened, so the query's onAfter has one to
            // close.
            DialogUtils.showLoading(context, false);
            queryMaintenanceList();
        }
    }

    private void queryMaintenanceList() {
        // Requests page 1 with size 5, but only element 0 of that page is rendered.
        OkHttpUtils
                .get()
                .tag(this)
                .url(BaseURL.BASE_URL+"/rest/api/maintenance/queryByPage")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .addParams("pageNo","1")
                .addParams("pageSize","5")
                .build()
                .execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                CarOwerBaoYangVo baoYangVo = JSON.parseObject(response, CarOwerBaoYangVo.class);
                // Null-safe chain: a missing VO or a missing page gives null data, which skips
                // rendering.
                List<CarOwerBaoYangItem> data = baoYangVo != null && baoYangVo.getMaintenancePage() != null ? baoYangVo.getMaintenancePage().getData() : null;
                // An empty list also skips rendering and leaves the views as they were.
                if (baoYangVo != null && data != null && data.size()>0) {
                    showMaintenanceItem(data.get(0));
                }
            }

            // Failure shows nothing to the user, and the views keep their current contents.
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onAfter(int i) {
                // Closes the dialog opened in refreshTokenAndLoad, whichever path led to this
                // query.
                DialogUtils.dismissLoading();
            }
        });
    }

    private void showMaintenanceItem(CarOwerBaoYangItem mainVO){
        // The record's image path is appended to BASE_URL, and the default car icon shows both
        // while loading and on error.
        Glide.with(this).load(BaseURL.BASE_URL + mainVO.getCarBody()).placeholder(R.mipmap.icon_car_defout).error(R.mipmap.icon_car_defout).into(carBodyImage);
        Glide.with(this).load(BaseURL.BASE_URL + mainVO.getCarInside()).placeholder(R.mipmap.icon_car_defout).error(R.mipmap.icon_car_defout).into(carInsideImage);

        //防冻液
        antifreeze.setText(mainVO.getAntifreezeStatus() == 1 ? "正常" : "不正常");
        //蓄电池
        battery.setText(mainVO.getBatteryStatus() == 1 ? "正常" : "不正常");
        //刹车片
        brakePad.setText(mainVO.getThicknessOnLiningStatus() == 1 ? "正常" : "不正常");
        //刹车油
        brakeFluid.setText(mainVO.getBrakeFluidStatus() == 1 ? "正常" : "不正常");
        //轮胎
        treadPatterns.setText(mainVO.getTreadPatternsStatus() == 1 ? "正常" : "不正常");
        //胎压
        frontLeftTire.setText(mainVO.getTirePressureOne() == 1 ? "正常" : "不正常");
        // Pressures two to four go to front-right, rear-left and rear-right, matching initView.
        // Like every check here, only 1 shows the normal text, and any other value such as 0 or 2
        // shows the abnormal one.
        frontRightTire.setText(mainVO.getTirePressureTwo() == 1 ? "正常" : "不正常");
        rearLeftTire.setText(mainVO.getTirePressureThree() == 1 ? "正常" : "不正常");
        rearRightTire.setText(mainVO.getTirePressureFour() == 1 ? "正常" : "不正常");

        //最后一次保养时间
        lastMaintenanceTime.setText("最后一次保养时间：" + TimeUtil.formatMillis(mainVO.getCreateTime(),"yyyy-MM-dd"));
    }
}
