/*
 * Lists the owner's vehicle trips page by page in a pull-to-refresh list, and opens a trip's
 * detail screen depending on its status. Pulling down goes through onRefresh, refreshTrips and
 * fetchFirstPage, which replaces the list with page 1. Pulling up goes through onLoadMore,
 * loadMoreTrips and fetchNextPage, which appends page pageNo + 1. Both paths first refresh the
 * access token when it has expired. The trips list backs the adapter, so each change to it is
 * followed by notifyDataSetChanged, and pageNo records the last page loaded successfully.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.content.Context;
import android.content.Intent;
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
import trip.lebian.com.frogtrip.activity.zuche.XingChengDetailActivity;
import trip.lebian.com.frogtrip.adapter.TripListAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.recycler.OnItemClickListener;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.XingChegInfo;
import trip.lebian.com.frogtrip.vo.XingChengItem;
import trip.lebian.com.frogtrip.vo.XingChengVo;

/**
 * 车主 - 行驶轨迹
 */
public class CarPathActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private Context context = this;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TripListAdapter adapter;
    private SwipeToLoadLayout refreshLayout;
    private LinearLayout loadingLayout;
    private View emptyLayout;
    /**
     * Handed to TripListAdapter in initData and changed in place by both fetch methods; the item
     * click handler reads positions from it.
     */
    private List<XingChengItem> trips = new ArrayList<>();
    /**
     * The last page loaded. A successful first-page load resets it to 1, and it grows only when a
     * next page returns items, so a failed or empty load retries the same page.
     */
    private int pageNo = 1;
    /**
     * Sent as pageSize for both the first page and each next page.
     */
    public static final int PAGE_SIZE = 10;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_car_path);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        toolbarTitle.setText("行驶轨迹");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        loadingLayout = (LinearLayout) findViewById(R.id.activity_loading);
        emptyLayout = findViewById(R.id.layout_empty);
    }

    @Override
    protected void initData() {
        // The adapter must be created here, before initClick registers its click listener on it.
        layoutManager = new LinearLayoutManager(this);
        adapter = new TripListAdapter(this, trips);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        startRefreshing();
    }

    @Override
    protected void initClick() {
        // Needs the adapter created in initData; if this runs before initData, adapter is null.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Statuses 1, 2 and 3 only show a message. Status 4 opens the detail screen only
                // when getRealPayAmount() is above 0 and otherwise shows a cancelled message. Any
                // other status opens the detail screen with the trip id.
                int tripStatus = trips.get(position).getTripStatus();
                if (tripStatus == 2) {
                    ToastUtils.showToast(context, "行程进行中，请稍后");
                } else if (tripStatus == 3) {
                    ToastUtils.showToast(context, "该行程还没有支付，我们会尽快联系用户");
                } else if (tripStatus == 1) {
                    ToastUtils.showToast(context, "行程预定中，请稍后");
                } else if (tripStatus == 4) {
                    if (trips.get(position).getRealPayAmount() <= 0) {
                        ToastUtils.showToast(context, "行程已取消");
                        return;
                    }
                    Intent i = new Intent(CarPathActivity.this, XingChengDetailActivity.class);
                    i.putExtra("tripId", trips.get(position).getId());
                    startActivity(i);
                } else {

                    Intent i = new Intent(CarPathActivity.this, XingChengDetailActivity.class);
                    i.putExtra("tripId", trips.get(position).getId());
                    startActivity(i);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Stops the refresh spinner itself when there is no network or the token refresh fails,
     * because fetchFirstPage, whose onAfter would stop it, does not run in those cases.
     */
    private void refreshTrips() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            refreshLayout.setRefreshing(false);
            return;
        }
        // Same expiry rule as the other screens: a stored epoch-millisecond time at or before now
        // triggers a token refresh first.
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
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
                            // Saved before fetchFirstPage, which reads the token back through
                            // SharedPrefs.loadUser for its Bearer header.
                            SharedPrefs.saveString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            fetchFirstPage();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.showToast(context, msg);
                            // This failure path ends the refresh, so the spinner has to be stopped
                            // here.
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onAfter(int code) {

                        }
                    });
        } else {
            fetchFirstPage();
        }
    }

    /**
     * Checks the network again because it also runs later, from the token refresh callback.
     */
    private void fetchFirstPage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "没网了，请检查网络");
            refreshLayout.setRefreshing(false);
            return;
        }
        RequestParams params = new RequestParams(this);
        params.putInt("pageNo", 1);
        params.putInt("pageSize", PAGE_SIZE);
        OkHttpUtils
                .get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/pageOwnerTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        XingChengVo vo = JSON.parseObject(data, XingChengVo.class);

                        if (vo != null) {
                            XingChegInfo page = vo.getPage();
                            if (page != null && page.getData() != null) {
                                List<XingChengItem> items = page.getData();
                                // The list is replaced only when at least one item arrives. An
                                // empty page shows the empty view without clearing trips.
                                if (items.size() > 0) {
                                    trips.clear();
                                    trips.addAll(items);
                                    adapter.notifyDataSetChanged();
                                    // Resetting to 1 makes the next load-more ask for page 2 even
                                    // after earlier pages were appended.
                                    pageNo = 1;
                                    emptyLayout.setVisibility(View.GONE);
                                } else {
                                    refreshLayout.setRefreshing(false);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A missing page or missing data list is shown as empty as well.
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public void onAfter(int code) {
                        // Stops the spinner after both success and failure, so the earlier
                        // setRefreshing(false) on an empty page is only an earlier call of the
                        // same.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Same structure as refreshTrips, but it controls the load-more indicator instead of the
     * refresh spinner.
     */
    private void loadMoreTrips() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            refreshLayout.setLoadingMore(false);
            return;
        }
        if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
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
                            SharedPrefs.saveString(context, "expiration", "" + vo.getAccessToken().getExpiration());
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            fetchNextPage();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.showToast(context, msg);
                            // fetchNextPage does not run on this path, so its onAfter cannot stop
                            // the load-more indicator; it is stopped here instead.
                            refreshLayout.setLoadingMore(false);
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
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "没网了，请检查网络");
            refreshLayout.setLoadingMore(false);
            return;
        }
        // Load-more makes no request until a first page has loaded, so it never asks for page 2
        // while page 1 is missing.
        if (trips.isEmpty()) {
            refreshLayout.setLoadingMore(false);
            return;
        }
        RequestParams params = new RequestParams(this);
        // After a first-page load pageNo is 1, so this requests page 2. After two successful
        // next-page loads it requests page 4.
        params.putInt("pageNo", pageNo + 1);
        params.putInt("pageSize", PAGE_SIZE);
        OkHttpUtils
                .get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/vehicles/pageOwnerTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        XingChengVo vo = JSON.parseObject(data, XingChengVo.class);

                        if (vo != null && vo.getPage() != null && vo.getPage().getData() != null) {
                            List<XingChengItem> items = vo.getPage().getData();
                            if (items.size() > 0) {
                                trips.addAll(items);
                                adapter.notifyDataSetChanged();
                                // Incremented only after items arrive. An empty page shows a toast
                                // and leaves pageNo unchanged, so the next pull asks for the same
                                // page.
                                pageNo++;
                            } else {
                                ToastUtils.showToast(context, "没有更多了...");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public void onAfter(int code) {
                        // Ends the load-more state after both success and failure.
                        refreshLayout.setLoadingMore(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The request starts 200 ms later, posted through the layout's view. The spinner stays on
        // until a callback calls setRefreshing(false).
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTrips();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Same 200 ms delay as onRefresh, before loadMoreTrips runs.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreTrips();
            }
        }, 200);
    }

    /**
     * Only switches the layout into its refreshing state; no request is made here. The first page
     * is fetched only when the layout reports the refresh through onRefresh. Posting defers this
     * until the view's message queue runs it, after the current setup has returned.
     */
    private void startRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }
}
