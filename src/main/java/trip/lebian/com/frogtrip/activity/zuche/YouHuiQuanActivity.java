/*
 * Shows the signed-in user's coupons in a pull-to-refresh list and lets them redeem a code typed
 * into a field. A pull-down goes through refreshList to loadFirstPage, which replaces the list
 * with page 1. A pull-up goes through ensureTokenForLoadMore to loadNextPage, which appends the
 * next page and advances pageNo. Each network path first checks the stored expiration time; once
 * it has passed, a new access token is fetched with the refresh token and saved before the real
 * request. Redeeming a code runs the same check, calls the validation endpoint, and on success
 * restarts the refresh.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.CouponAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.YouhuiquanItem;
import trip.lebian.com.frogtrip.vo.YouhuiquanVo;

public class YouHuiQuanActivity extends BaseActivity
        implements OnRefreshListener, OnLoadMoreListener {
    private TextView titleView;
    private View emptyView;
    private TextView exchangeButton;
    private EditText codeInput;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The same object as the activity, kept so the anonymous callbacks can pass a Context without
     * writing YouHuiQuanActivity.this.
     */
    private Context context = this;
    /**
     * Backing list shared with the adapter. It is cleared and appended in place rather than
     * replaced, so the adapter keeps the same list and only needs notifyDataSetChanged.
     */
    private List<YouhuiquanItem> items = new ArrayList<>();
    /**
     * Number of the last page loaded. loadFirstPage sets it back to 1, and loadNextPage asks for
     * pageNo + 1 and raises it only when that page had items.
     */
    private int pageNo = 1;
    /**
     * Sent as pageSize on every page request, for the first page and for later ones alike.
     */
    public static final int PAGE_SIZE = 10;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_youhuiquan);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        // 加载标题栏
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView  = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("优惠券");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        // 加载控件
        emptyView = findViewById(R.id.layout_empty);
        exchangeButton = (TextView) findViewById(R.id.tv_ac_youhuiquan_duihuan);
        codeInput = (EditText) findViewById(R.id.et_ac_youhuiquan);
        // Recolors the redeem button as the code changes: white while the trimmed text is empty,
        // so input of only spaces counts as empty, and green once it holds any other character.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = codeInput.getText().toString().trim();
                if (null == code || code.equals("")) {
                    exchangeButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    exchangeButton.setTextColor(Color.GREEN);
                }
            }
        });

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        // Both gestures call back into this activity: onRefresh for a pull-down and onLoadMore for
        // a pull-up.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        // Needs recyclerView and swipeLayout, which initView has already found. The adapter gets
        // the shared items list, which is still empty here.
        adapter = new CouponAdapter(this, items);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Starts the first load by turning the refresh indicator on, the same route a redeemed
        // code later uses to reload.
        autoRefresh();
    }

    @Override
    protected void initClick() {
        // Only the redeem button uses this activity as its click listener, so onClick has a single
        // id to handle.
        exchangeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (null != view) {
            switch (view.getId()) {
                case R.id.tv_ac_youhuiquan_duihuan:
                    // The input is trimmed, so a code of only spaces gets the hint dialog instead
                    // of a request.
                    if (codeInput.getText().toString().trim().equals("")) {
                        showHintDialog(this);
                    } else {
                        checkAndValidate();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 验证优惠券的合法性
     */
    private void checkAndValidate() {
        // When offline, no request is made and no loading dialog is shown, only a toast.
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
            return;
        }
        // The stored expiration is a millisecond timestamp string compared with
        // System.currentTimeMillis(), and being equal counts as expired. For example, an
        // expiration of 1000 with the clock at 1000 takes the refresh branch, while 1001 goes
        // straight to validation.
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <=
                System.currentTimeMillis()) {
            // 刷新token
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO loginVo = JSON.parseObject(response, LoginVO.class);
                            // Saves the new expiry and access token under "expiration" and "token"
                            // before validating. validateCouponCode reads the token through
                            // SharedPrefs.loadUser when it builds its request.
                            SharedPrefs.saveString(context, "expiration",
                                    loginVo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", loginVo.getAccessToken().getValue());
                            validateCouponCode();
                        }

                        @Override
                        public void onFailure(int id, String msg) {
                            // A failed refresh never reaches validateCouponCode, whose onAfter
                            // would close the loading dialog, so it is closed here.
                            DialogUtils.dismissLoading();
                            ToastUtils.show(context, msg);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // After the base class handling, the error path also closes the
                            // loading dialog.
                            super.onError(call, e, id);
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } else {
            // The loading dialog opened here is closed by validateCouponCode's onAfter.
            DialogUtils.showLoading(context, false);
            validateCouponCode();
        }
    }

    /**
     * 验证优惠券是否合法
     */
    private void validateCouponCode() {
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/coupon/validateCode")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .addParams("code", codeInput.getText().toString().trim())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // 兑换成功 刷新数据
                        swipeLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeLayout.setRefreshing(true);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int id, String msg) {
                        ToastUtils.show(YouHuiQuanActivity.this, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // onAfter runs after both success and failure, so the loading dialog is
                        // closed either way.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 显示兑换优惠券提示框
     */
    private void showHintDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        // The no-title feature is requested before setContentView below, since window features
        // have to be set before any content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_youhuiquan, null);
        TextView knowButton = (TextView) view.findViewById(R.id.tv_dialog_youhuiquan);
        View coverView = view.findViewById(R.id.view_cover);
        // Tapping the cover view or the acknowledge button only dismisses the dialog. Because
        // setCancelable(true) is set, Back also closes it.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        window.setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        // Both gestures wait 200 ms before starting the work. The indicator stays on until the
        // request path turns it off.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureTokenForLoadMore();
            }
        }, 200);
    }

    /**
     * 自动刷新
     */
    private void autoRefresh() {
        // Posted so setRefreshing runs from the layout's message queue and not inside initData.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Every exit from this path has to turn the refreshing indicator off itself, or it keeps
        // spinning. Here no request is made at all.
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            swipeLayout.setRefreshing(false);
            return;
        }

        // 确保token一致
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <=
                System.currentTimeMillis()) {
            // 确保token正确
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO loginVo = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration",
                                    loginVo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", loginVo.getAccessToken().getValue());
                            loadFirstPage();
                        }

                        @Override
                        public void onFailure(int id, String msg) {
                            ToastUtils.show(context, msg);
                            // A failed refresh never reaches loadFirstPage and its onAfter, so the
                            // indicator is stopped here instead.
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            loadFirstPage();
        }
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        // This method is also reached from the refresh callback, so connectivity is checked again
        // before the page request.
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            swipeLayout.setRefreshing(false);
            return;
        }

        RequestParams params = new RequestParams(this);
        // Always asks for page 1, and a non-empty result replaces the list instead of being
        // appended to it.
        params.putInt("pageNo", 1);
        params.putInt("pageSize", PAGE_SIZE);

        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/coupon/queryByPage")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // A null parse result leaves the screen unchanged, and onAfter still stops
                        // the indicator.
                        YouhuiquanVo vo = JSON.parseObject(response, YouhuiquanVo.class);
                        if (null != vo) {
                            List<YouhuiquanItem> data = vo.getPage().getData();
                            // A non-empty first page replaces the whole list and turns load-more
                            // on. An empty one turns load-more off and shows the empty view.
                            if (data.size() > 0) {
                                items.clear();
                                items.addAll(data);
                                adapter.notifyDataSetChanged();
                                // Resetting to 1 means the next load-more asks for page 2,
                                // whatever page had been reached before.
                                pageNo = 1;
                                swipeLayout.setLoadMoreEnabled(true);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                items.clear();
                                adapter.notifyDataSetChanged();
                                swipeLayout.setLoadMoreEnabled(false);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int id, String msg) {
                        ToastUtils.show(context, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Runs after both success and failure and ends the pull-down indicator.
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 确认token保证加载数据的正确性
     */
    private void ensureTokenForLoadMore() {
        // Mirrors refreshList but for the load-more indicator, which every early exit turns off
        // with setLoadingMore(false).
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            swipeLayout.setLoadingMore(false);
            return;
        }

        // 确保token一致
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <=
                System.currentTimeMillis()) {
            // 确保token正确
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO loginVo = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration",
                                    loginVo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", loginVo.getAccessToken().getValue());
                            loadNextPage();
                        }

                        @Override
                        public void onFailure(int id, String msg) {
                            ToastUtils.show(context, msg);
                            // A failed refresh never reaches loadNextPage and its onAfter, so the
                            // load-more spinner is stopped here.
                            swipeLayout.setLoadingMore(false);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            loadNextPage();
        }
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            swipeLayout.setLoadingMore(false);
            return;
        }

        // With no items loaded there is no page to follow, so the spinner stops and no request is
        // made. An empty first page also disables load-more.
        if (items.isEmpty()) {
            swipeLayout.setLoadingMore(false);
            return;
        }

        RequestParams params = new RequestParams(this);
        // Example: after page 1 (pageNo 1) this asks for page 2. A non-empty reply is appended and
        // pageNo becomes 2. An empty reply shows a toast and leaves pageNo at 1, so the next pull
        // asks for page 2 again.
        params.putInt("pageNo", pageNo + 1);
        params.putInt("pageSize", PAGE_SIZE);

        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/coupon/queryByPage")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        YouhuiquanVo vo = JSON.parseObject(response, YouhuiquanVo.class);
                        if (null != vo) {
                            List<YouhuiquanItem> data = vo.getPage().getData();
                            if (data.size() > 0) {
                                // Appends without clearing, so earlier pages stay in the list.
                                items.addAll(data);
                                adapter.notifyDataSetChanged();
                                pageNo ++;
                            } else {
                                ToastUtils.show(context, "没有更多了...");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int id, String msg) {
                        ToastUtils.show(context, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Runs after both success and failure and ends the load-more indicator.
                        swipeLayout.setLoadingMore(false);
                    }
                });
    }
}
