/*
 * Shows the signed-in user's trips as a paged list with pull-to-refresh and load-more. initData
 * attaches an adapter over the shared trips list and starts the first refresh. A refresh or
 * load-more gesture waits 200 ms, then checks the stored token expiry. If the token has expired,
 * it renews it before requesting data: page 1 for a refresh, or the page after pageNo for
 * load-more. Both paths update trips in place and notify the adapter. pageNo tracks the last page
 * loaded successfully, so load-more continues from there.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.TripAdapter;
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
import trip.lebian.com.frogtrip.vo.XingChengItem;
import trip.lebian.com.frogtrip.vo.XingChengVo;

public class XingChengActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener{

    /**
     * Sent as pageSize on both the first-page and next-page requests.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Kept as a field so the anonymous callbacks can reach the activity; inside them, this would
     * refer to the callback.
     */
    private Context context = this;
    private View emptyView;
    private TripAdapter tripAdapter;
    /**
     * Backing list shared by reference with TripAdapter. It is never reassigned, only cleared or
     * appended to, so notifyDataSetChanged is enough for the adapter to see changes.
     */
    private List<XingChengItem> trips = new ArrayList<>();
    /**
     * Number of the last page loaded successfully. Load-more asks for pageNo + 1 and increments it
     * only on a non-empty result; for example, after the first page it is 1, the next request asks
     * for 2, and success sets it to 2.
     */
    private int pageNo = 1;
    private LinearLayout loadingLayout;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private TextView titleView;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_xingcheng);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));

    }

    @Override
    protected void initView() {
        // The toolbar title is blanked so that only the custom title view shows text.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = findViewById(R.id.tv_toolbar_title);
        titleView.setText("我的行程");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);
        emptyView = findViewById(R.id.layout_empty);
        // This activity is registered as both listeners, so gestures arrive at onRefresh and
        // onLoadMore below.
        this.swipeLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        this.swipeLayout.setOnRefreshListener(this);
        this.swipeLayout.setOnLoadMoreListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        this.loadingLayout = (LinearLayout) findViewById(R.id.activity_loading);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the same list instance that the fetch callbacks mutate.
        tripAdapter = new TripAdapter(this, trips);
        recyclerView.setAdapter(tripAdapter);
        //首次自动刷新
        this.startRefreshing();
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // The request starts 200 ms after the gesture, posted through the view so that it runs on
        // the UI thread.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTrips();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Same 200 ms posted delay as onRefresh, ending in loadMoreTrips.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreTrips();
            }
        }, 200);
    }

    /**
     * Refresh entry point: it decides whether the token must be renewed before page 1 is
     * requested.
     */
    private void refreshTrips() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            // The spinner is stopped here because no request callback will run to stop it.
            swipeLayout.setRefreshing(false);
            return;
        }
        //先检查token是否过期
        long expiration = Long.parseLong(SharedPrefs.getLoginInfo(context).getExpiration());
        // The stored expiry string is parsed as epoch milliseconds. A value equal to the current
        // time counts as expired.
        if (expiration <= System.currentTimeMillis()) {
            // The renewal call authorizes with the refresh token under the "Token" scheme, unlike
            // data calls, which send the access token as "Bearer".
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getLoginInfo(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            LoginVO loginVO = JSON.parseObject(json, LoginVO.class);
                            // The new expiry and access token are stored before fetchFirstPage
                            // runs, so that its Authorization header is built after the update.
                            SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                            SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                            fetchFirstPage();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.show(context, message);
                            // onAfter is empty in this callback, so a failed renewal must stop the
                            // refresh spinner here.
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onAfter(int code) {

                        }
                    });
        } else {
            fetchFirstPage();
        }
    }

    //重新加载第一页
    private void fetchFirstPage() {
        // Checked again because this method can also be reached from the token-renewal callback,
        // some time after the first check.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            swipeLayout.setRefreshing(false);
            return;
        }
        // The old page number is saved so that onFailure can put it back if page 1 cannot be
        // loaded.
        final int previousPageNo = pageNo;
        pageNo = 1;
        RequestParams requestParams = new RequestParams(this);
        requestParams.putInt("pageNo", 1);
        requestParams.putInt("pageSize", PAGE_SIZE);
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL+"/rest/api/vehicles/pageTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getLoginInfo(context).getToken())
                .params(requestParams.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        XingChengVo trip = JSON.parseObject(result, XingChengVo.class);
                        // If parsing yields null, the list is left as it was; onAfter still stops
                        // the spinner.
                        if(trip != null) {
                            List<XingChengItem> newTrips = trip.getPage().getData();
                            // A non-empty page replaces the whole list and re-enables load-more.
                            if (newTrips.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                trips.clear();
                                trips.addAll(newTrips);
                                tripAdapter.notifyDataSetChanged();
                                pageNo = 1;
                                swipeLayout.setLoadMoreEnabled(true);
                            } else {
                                // An empty first page clears the list and shows the empty view.
                                // Load-more is disabled, so fetchNextPage cannot be triggered with
                                // nothing loaded.
                                trips.clear();
                                tripAdapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                                swipeLayout.setLoadMoreEnabled(false);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.show(context, message);
                        pageNo = previousPageNo;
                    }

                    @Override
                    public void onAfter(int code) {
                        // Runs after either outcome, so the refresh spinner always stops once a
                        // request was sent.
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    //加载更多行程
    private void loadMoreTrips() {
        // Same network guard as refreshTrips, but it ends the load-more indicator instead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            swipeLayout.setLoadingMore(false);
            return;
        }
        //先检查token是否过期
        long expiration = Long.parseLong(SharedPrefs.getLoginInfo(context).getExpiration());
        // Same expiry rule as in refreshTrips: a stored timestamp at or before now triggers
        // renewal.
        if (expiration <= System.currentTimeMillis()) {
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getLoginInfo(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            LoginVO loginVO = JSON.parseObject(json, LoginVO.class);
                            SharedPrefs.putString(context, "expiration", "" + loginVO.getAccessToken().getExpiration());
                            SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                            fetchNextPage();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.show(context, message);
                            // A failed renewal ends the load-more indicator here, because this
                            // callback's onAfter is empty.
                            swipeLayout.setLoadingMore(false);
                        }

                        @Override
                        public void onAfter(int code) {

                        }
                    });
        } else {
            fetchNextPage();
        }
    }



    private void fetchNextPage() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            swipeLayout.setLoadingMore(false);
            return;
        }
        // Nothing has been loaded yet, so there is no next page to ask for.
        if (trips.isEmpty()) {
            swipeLayout.setLoadingMore(false);
            return;
        }
        RequestParams requestParams = new RequestParams(this);
        // pageNo is left unchanged until a non-empty response arrives, so a failed or empty load
        // asks for the same page number next time.
        requestParams.putInt("pageNo", pageNo+1);
        requestParams.putInt("pageSize", PAGE_SIZE);
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL+"/rest/api/vehicles/pageTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getLoginInfo(context).getToken())
                .params(requestParams.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        XingChengVo trip = JSON.parseObject(result, XingChengVo.class);
                        if(trip != null) {
                            List<XingChengItem> newTrips = trip.getPage().getData();
                            if (newTrips.size() > 0) {
                                trips.addAll(newTrips);
                                tripAdapter.notifyDataSetChanged();
                                // Advanced only after the items are appended; for example, pageNo
                                // 2 requests page 3 and becomes 3 on success.
                                pageNo++;
                            } else {
                                // An empty page leaves pageNo and the load-more setting unchanged,
                                // so a later pull asks for the same page again.
                                ToastUtils.show(context, "没有更多了...");
                            }
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.show(context, message);
                    }

                    @Override
                    public void onAfter(int code) {
                        // The load-more indicator always stops once the request finishes, whether
                        // it succeeded or failed.
                        swipeLayout.setLoadingMore(false);
                    }
                });

    }

    /**
     * Posted so that it runs after the layout is attached. Per the comment in initData, setting
     * the refreshing state is what fires onRefresh for the first automatic load.
     */
    private void startRefreshing() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }


}
