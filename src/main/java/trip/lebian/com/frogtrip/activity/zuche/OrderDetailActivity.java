/*
 * Shows one long-term rental trip and lets the user cancel it or start a renewal. initData closes
 * earlier booking screens and takes the trip ID from the "from" intent extra, or from the
 * application object if the extra is missing or empty. loadOrderDetail then fetches the trip, and
 * bindTripInfo fills the views and sets orderStatus, the shared state that onClick reads to decide
 * what the status label does. Cancelling goes from showCancelDialog to cancelOrder, which returns
 * result code 11 and closes the page. initData and bindTripInfo use views that only exist after
 * initView has bound them.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.dialog.CustomDialog;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DensityUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.vo.NewTripInfo;
import trip.lebian.com.frogtrip.vo.OrderDetailVo;
import com.alibaba.fastjson.JSON;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity {

    // 上下文对象
    private Context context = this;

    // toolbar标题
    private TextView toolbarTitle;

    // 订单的ID
    private String tripId = "";

    // 订单状态
    private int orderStatus = 100;
    // 价格单位
    private int priceUnit = 100;

    // 取消按钮
    private TextView cancelButton;

    /**
     * Renewal button; it opens ReletActivity with the loaded trip, or with no trip extra if the
     * details have not arrived yet.
     */
    private TextView reletButton;

    // 底部按钮的容器
    private LinearLayout actionLayout;

    // 详情的容器
    private LinearLayout detailLayout;

    // 订单详情
    private TextView linkmanText;  // 用车人
    private TextView phoneText;    // 联系方式
    private TextView addressText;  // 联系地址

    private TextView carModelText;    // 车型
    private TextView plateNumberText; // 车牌号
    private TextView unitPriceText;   // 单价

    private TextView startTimeText;   // 开始时间
    private TextView endTimeText;     // 结束时间
    private TextView durationText;    // 用车时常
    private TextView priceSummaryText;     // 租金明细

    private TextView totalMoneyText;   // 实付金额
    /**
     * Status label; bindTripInfo sets its text and colours, and it opens the renewal screen only
     * when orderStatus is 2.
     */
    private TextView statusText;

    // 订单详情
    private NewTripInfo tripInfo;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_order_detail);
    }

    /**
     * Binds every view used later; the toolbar field is assigned here but is not declared in this
     * class.
     */
    @Override
    protected void initView() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is cleared so that only the custom toolbarTitle view carries the page
        // title.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.BLACK);

        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("订单详情");
        toolbarTitle.setTextColor(getResources().getColor(R.color.colorWhite));

        // The toolbar is installed as the action bar only after it is configured, and before the
        // navigation helpers that act on it.
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);

        cancelButton = (TextView) findViewById(R.id.tv_ac_orderdetail_cancle);
        reletButton = (TextView) findViewById(R.id.tv_ac_orderdetail_xu);

        linkmanText = (TextView) findViewById(R.id.tv_ac_sureorder_name);
        phoneText = (TextView) findViewById(R.id.tv_ac_sureorder_phone);
        addressText = (TextView) findViewById(R.id.tv_ac_sureorder_address);

        carModelText = (TextView) findViewById(R.id.tv_ac_orderdetail_carmodel);
        plateNumberText = (TextView) findViewById(R.id.tv_ac_orderdetail_platnum);
        unitPriceText = (TextView) findViewById(R.id.tv_ac_orderdetail_price);

        startTimeText = (TextView) findViewById(R.id.tv_yongche);
        endTimeText = (TextView) findViewById(R.id.tv_huanche);
        durationText = (TextView) findViewById(R.id.tv_detail);
        priceSummaryText = (TextView) findViewById(R.id.tv_price);

        totalMoneyText = (TextView) findViewById(R.id.tv_money);
        statusText = (TextView) findViewById(R.id.tv_ac_orderdetail_status);

        actionLayout = (LinearLayout) findViewById(R.id.ll);
        detailLayout = (LinearLayout) findViewById(R.id.ll_ac_orderdetail);
    }

    @Override
    protected void initData() {

        // 关闭之前打开的确认订单页、车辆详情页和续租页
        Activity surdeActivity = MyApplication.getInstance().getActivity("SureOrderActivity");
        // Each lookup is by class-name string, and a null result means that screen is not
        // currently open.
        Activity carDetActivity = MyApplication.getInstance().getActivity("CarDetailActivity");
        Activity reletActivity = MyApplication.getInstance().getActivity("ReletActivity");
        if (surdeActivity != null) {
            surdeActivity.finish();
        }

        if (carDetActivity != null) {
            carDetActivity.finish();
        }
        if (reletActivity != null) {
            reletActivity.finish();
        }
        // 获取上个Activity传递过来的ID值
        tripId = getIntent().getStringExtra("from");

        // 如果Intent中没有值，则从Application中取出订单ID，并且显示出取消按钮，隐藏状态按钮
        if (tripId == null || tripId.equals("")) {
            // 获取订单ID
            tripId = MyApplication.getInstance().getTripId();
            // With no "from" extra, the page starts with the action buttons and the detail block
            // showing; bindTripInfo may change the buttons and status label later, but
            // detailLayout is set only here.
            actionLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);

            detailLayout.setVisibility(View.VISIBLE);
        }else{
            actionLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);

            detailLayout.setVisibility(View.GONE);
        }

        // A null or empty ID after both sources ends the page without any request.
        if (tripId != null && !tripId.equals("")) {
            loadOrderDetail();
        }else{
            finish();
        }
    }

    /**
     * 获取订单详情
     */
    private void loadOrderDetail() {

        // With no network only a toast is shown; no loading dialog appears and the views stay
        // empty.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else {

            DialogUtils.showLoading(context, false);

            // GET queryTrip carries the user's bearer token from SharedPrefs and the tripId, and
            // is tagged with this activity's context.
            OkHttpUtils
                    .get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/api/longHire/queryTrip")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                    .addParams("tripId", tripId)
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The loading dialog is not closed here; onAfter closes it once the
                            // request finishes.
                            bindTripInfo(result);
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            // The loading dialog is dismissed here and again in onAfter.
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, error);
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissLoading();
                        }
                    });

        }
    }

    /**
     * 将请求到的订单详情显示到页面上
     */
    private void bindTripInfo(String result) {

        // An empty body leaves the views unchanged and orderStatus at 100, so tapping the status
        // label then does nothing.
        if (result.equals("")) {
            ToastUtils.show(context, "出问题了，请稍后重试");
            return;
        }

        // 将结果转换成Vo
        OrderDetailVo detailVo = JSON.parseObject(result, OrderDetailVo.class);
        // 获取订单信息
        tripInfo = detailVo.getTrip();

        // 用户姓名
        linkmanText.setText("用车人：" + tripInfo.getLinkman());
        // 用户电话
        phoneText.setText(tripInfo.getPhone());
        // 联系地址
        addressText.setText(tripInfo.getAddress());

        // 车型
        carModelText.setText(tripInfo.getCarModel());
        // 车牌号
        plateNumberText.setText(tripInfo.getPlateNumber());

        // 实付金额
        totalMoneyText.setText("¥" + tripInfo.getTotalAmount());

        // 日价
        String priceUnitDay = tripInfo.getExpensesPerDay();
        // 月价
        String priceUnitMonth = tripInfo.getExpensesPerMonth();

        // 起租日期
        startTimeText.setText(TimeUtil.formatMillis(tripInfo.getStartTime(), "yyyy-MM-dd HH:mm"));

        // 结束日期
        endTimeText.setText(TimeUtil.formatMillis(tripInfo.getEndTime(), "yyyy-MM-dd HH:mm"));

        // 判断是日租还是月租
        if (!priceUnitDay.equals("")) {
            // A non-empty daily price selects daily pricing; the monthly branch runs whenever the
            // daily price is empty. For example, a daily price "200" and a duration of 3 show
            // "¥200/天" and "¥200x3天".
            priceUnit = 1;
            // 设置单位
            unitPriceText.setText("¥" + tripInfo.getExpensesPerDay() + "/天");
            // 用车时长
            durationText.setText("用车时长：" + tripInfo.getTotalDuration() + "天（不满24小时按一天计算）");

            priceSummaryText.setText("¥" + tripInfo.getExpensesPerDay() + "x" + tripInfo.getTotalDuration() + "天");
        } else {
            // Monthly pricing, for example "1500" with a duration of 2 shows "¥1500x2个月".
            priceUnit = 2;
            // 设置单位
            unitPriceText.setText("¥" + tripInfo.getExpensesPerMonth() + "/月");
            // 用车时长
            durationText.setText("用车时长：" + tripInfo.getTotalDuration() + "个月（不满30天按一个月计算）");

            priceSummaryText.setText("¥" + tripInfo.getExpensesPerMonth() + "x" + tripInfo.getTotalDuration() + "个月");
        }


        // Branches are tested in order: trip status "4", then status "2", then isPay "1", then the
        // unpaid case.
        String pay = tripInfo.getIsPay();
        String status = tripInfo.getTripStatus();

        // 订单已结束：已支付为已完成，否则为已取消
        if (status.equals("4")) {

            // An ended trip hides the buttons and shows a grey label that reads completed if paid
            // and cancelled otherwise; orderStatus 1 makes label taps do nothing.
            actionLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setBackgroundColor(Color.parseColor("#aaaaaa"));
            statusText.setTextColor(Color.parseColor("#ffffff"));

            if (pay.equals("1")) {
                statusText.setText("已完成");
            }else{
                statusText.setText("已取消");
            }

            orderStatus = 1;

        }
        // 可以续租
        else if (status.equals("2")) {
            // Status "2" shows a white label with green renewal text, and orderStatus 2 makes a
            // tap on it open ReletActivity.
            actionLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setBackgroundColor(Color.parseColor("#ffffff"));
            statusText.setText("续租");
            statusText.setTextColor(Color.parseColor("#06b242"));

            orderStatus = 2;
        }
        // 已支付
        else if (pay.equals("1")) {
            // 起租时间 - 当前时间
            long le = tripInfo.getStartTime() - System.currentTimeMillis();
            // 距起租不足3小时，只能续租；否则可以取消订单
            if (le < 3 * 60 * 60 * 1000) {
                // A paid trip that starts in less than 10,800,000 ms (3 hours) can only be
                // renewed; this includes trips already started, where the difference is negative.
                // A start 2 hours away gives 7,200,000, which falls here.
                actionLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setBackgroundColor(Color.parseColor("#ffffff"));
                statusText.setText("续租");
                statusText.setTextColor(Color.parseColor("#06b242"));

                orderStatus = 2;

            }else{
                // A paid trip that starts 3 hours or more from now, for example 4 hours
                // (14,400,000 ms), shows the cancel and renew buttons instead, with orderStatus 3.
                actionLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);

                orderStatus = 3;
            }
        }
        // 未支付
        else {

            // 当前时间 - 创建时间
            long le = System.currentTimeMillis() - tripInfo.getCreateTime();
            // 时间大于5分钟
            if (le >= 5 * 60 * 1000) {
                // An unpaid trip created 300,000 ms (5 minutes) or more ago is shown as cancelled
                // on the device. At 6 minutes the elapsed time is 360,000 ms, which lands here;
                // under 5 minutes nothing changes and orderStatus stays 100.
                actionLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setBackgroundColor(Color.parseColor("#aaaaaa"));
                statusText.setText("已取消");
                statusText.setTextColor(Color.parseColor("#ffffff"));

                orderStatus = 1;
            }

        }
    }

    /**
     * All three views send their clicks to this activity's onClick.
     */
    @Override
    protected void initClick() {
        cancelButton.setOnClickListener(this);
        reletButton.setOnClickListener(this);
        statusText.setOnClickListener(this);
    }

    /**
     * Dispatches by view ID; an ID that matches no case is ignored.
     */
    @Override
    public void onClick(View v) {

        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_orderdetail_cancle:     // 取消按钮

                    showCancelDialog();
                    break;
                case R.id.tv_ac_orderdetail_xu:         // 续租按钮

                    // This activity stays open underneath the renewal screen it starts.
                    Intent intent = new Intent(this, ReletActivity.class);
                    if (tripInfo != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", tripInfo);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                    break;

                case R.id.tv_ac_orderdetail_status:     // 状态按钮

                    // Unlike the renewal button, the status label acts only when orderStatus is 2,
                    // and it closes this page after starting the renewal screen.
                    if (orderStatus == 2) {

                        Intent reletThr = new Intent(this, ReletActivity.class);
                        if (tripInfo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", tripInfo);
                            reletThr.putExtras(bundle);
                        }
                        startActivity(reletThr);
                        finish();
                    }
                    break;
            }
        }

    }


    /**
     * 取消订单的对话框
     */
    private void showCancelDialog() {

        // The dialog is built from the cancel-order layout with setCancelable(false), so its two
        // buttons are the only way to close it. Its width is 75 less than the screen width from
        // DensityUtil.
        final CustomDialog customDialog = new CustomDialog.CustomDialogBuilder(context)
                .setLayout(R.layout.pay_cancleorder_layout)
                .setCancelable(false)
                .setSize(DensityUtil.getScreenWidth(context) - 75, 0)
                .build();

        customDialog.setViewClickListener(R.id.tv_layout_order_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.setViewClickListener(R.id.tv_layout_order_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cancelOrder only starts an asynchronous request, so the dialog closes before the
                // result arrives.
                cancelOrder();

                customDialog.dismiss();
            }
        });
    }

    /**
     * 取消订单的方法
     */
    private void cancelOrder() {

        // Same network check and authorization header as loadOrderDetail, but sent to the cancel
        // endpoint with the same tripId.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else {

            DialogUtils.showLoading(context, false);
            OkHttpUtils
                    .get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/api/longHire/cancel")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken())
                    .addParams("tripId", tripId)
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {

                            // The response body is not read; any success callback is treated as a
                            // completed cancellation.
                            ToastUtils.show(context, "订单已取消");

                            // Only the order-confirmation and car-detail screens are closed here;
                            // an open ReletActivity is left as it is.
                            Activity surdeActivity = MyApplication.getInstance().getActivity("SureOrderActivity");
                            Activity carDetActivity = MyApplication.getInstance().getActivity("CarDetailActivity");
                            if (surdeActivity != null) {
                                surdeActivity.finish();
                            }

                            if (carDetActivity != null) {
                                carDetActivity.finish();
                            }
                            // The result code is set before finish so the calling screen receives
                            // 11.
                            setResult(11);
                            finish();
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            // On failure the page stays open and shows the server's error text.
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, error);
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissLoading();
                        }
                    });
        }
    }
}
