/*
 * Shows a paged deposit log in a pull-to-refresh list. A pull, or the automatic refresh when the
 * screen opens, loads page 1 and replaces the list, and a load-more gesture appends the next page.
 * Both paths first check connectivity and compare the stored token expiration with the current
 * time. If the token has expired, they refresh it through the OAuth endpoint before sending the
 * page request. Rows and their operate types live in two lists that are changed in place, with
 * adapter.refresh() after each change, and every completed attempt ends by clearing the matching
 * refresh or load-more indicator.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.PocketLogAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.MyPackgeLogDataItem;
import trip.lebian.com.frogtrip.vo.MyPackgeLogInfo;
import trip.lebian.com.frogtrip.vo.MyPackgeVo;
import trip.lebian.com.frogtrip.vo.MyPocketTypeItem;

/**
 * 押金明细
 */
public class PocketLogActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Rows requested per page. A load-more that returns fewer rows than this is still appended,
     * and pageNo still advances.
     */
    public static final int PAGE_SIZE = 10;
    private TextView titleView;//标题
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private LinearLayoutManager layoutManager;
    /**
     * Kept as a field so the anonymous callbacks below can reach the activity without writing
     * PocketLogActivity.this.
     */
    private Context context = this;
    /**
     * Rows shown by the adapter. A non-empty first page clears and refills it, and later pages
     * append to it; loadNextPage sends no request while it is empty.
     */
    private List<MyPackgeLogDataItem> logItems = new ArrayList<>();
    /**
     * Operate type entries returned with each page. A non-empty first page replaces them, and
     * every non-empty next page adds its own after the existing ones.
     */
    private List<MyPocketTypeItem> operateTypes = new ArrayList<>();
    private PocketLogAdapter adapter;
    /**
     * Number of the last page merged into logItems. Example: after page 1 loads it is 1, the next
     * load-more sends 2, and it becomes 2 only if rows come back; a failed or empty request leaves
     * it at 1.
     */
    private int pageNo = 1;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_pocket_log);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleView.setText("押金明细");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        emptyView = findViewById(R.id.layout_empty);
        // The activity handles both gestures itself, and these two listeners are the only way into
        // the loading methods.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built from the two list fields; afterwards they are only cleared or
        // appended to, never reassigned, and adapter.refresh() follows each change.
        adapter = new PocketLogAdapter(context, logItems, operateTypes);
        recyclerView.setAdapter(adapter);
        // The first page is fetched only through onRefresh; this call shows the indicator in code
        // to start that cycle.
        autoRefresh();
    }

    @Override
    protected void initClick() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onRefresh() {
        // Runs the token check 200 ms later on the UI thread; the refresh indicator stays shown
        // until one of the callbacks clears it.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTokenAndLoadFirstPage();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Same 200 ms delay as onRefresh, but for the next page; whichever path ends the attempt
        // stops the load-more indicator.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTokenAndLoadMore();
            }
        }, 200);
    }

    private void autoRefresh() {
        // post queues the call on the layout's message queue, so it runs after initData has
        // returned rather than in the middle of setup.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /* 检查 token下载首页列表数据 */
    private void checkTokenAndLoadFirstPage() {
        // Offline: the indicator must be dropped here, because no request is made and so no
        // callback would clear it.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(context, "没网啦，请检查网络");
            refreshLayout.setRefreshing(false);
        } else {
            // 判断 token 是否过期
            if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
                // 刷新token
                OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken()).build().execute(new ResultCallback() {

                    @Override
                    public void onSuccess(String response) {
                        // The stored expiration is parsed as epoch milliseconds and checked with
                        // <=, so a stored 1000 against a current time of 1000 counts as expired.
                        // Both values are saved before loadFirstPage runs, because that request
                        // builds its Bearer header from the stored user.
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                        loadFirstPage();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        ToastUtils.showToast(context, errorMsg);
                        refreshLayout.setRefreshing(false);
                    }

                    // Left empty: after a successful refresh the indicator stays up into
                    // loadFirstPage, whose onAfter clears it, while a failed refresh clears it in
                    // onFailure.
                    @Override
                    public void onAfter(int id) { }
                });
            } else {
                // Token still valid, so the page request goes out directly.
                loadFirstPage();
            }
        }
    }
    private void loadFirstPage() {
        // Connectivity is checked again because this can run after the round trip of a token
        // refresh.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "没网了，请检查网络");
            refreshLayout.setRefreshing(false);
        }
        else {
            /* 参数 */
            RequestParams params = new RequestParams(context);
            // Always page 1: a refresh restarts the list from the top whatever pageNo holds.
            params.putInt("pageNo", 1);
            params.putInt("pageSize", PAGE_SIZE);
            // Same operate type filter that loadNextPage sends, so all pages come from one query.
            params.putString("operateTypes", "3,6,8,9");

            /* okhttp接收请求*/
            OkHttpUtils.post().tag(context).url(BaseURL.BASE_URL + "/rest/api/account/queryByPage")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                    .params(params.getParams()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    MyPackgeVo myPackgeVo = JSON.parseObject(response, MyPackgeVo.class);
                    // A null parse result leaves the rows, the views and pageNo unchanged, and
                    // onAfter still clears the indicator.
                    if (myPackgeVo != null) {
                        MyPackgeLogInfo logInfo = myPackgeVo.getAccountLogPage();
                        List<MyPackgeLogDataItem> data = logInfo == null ? null : logInfo.getData();
                        // A non-empty page replaces the rows and types rather than appending,
                        // turns load-more back on and resets pageNo to 1.
                        if (data != null && data.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            refreshLayout.setLoadMoreEnabled(true);
                            logItems.clear();
                            logItems.addAll(data);
                            operateTypes.clear();
                            operateTypes.addAll(myPackgeVo.getOperateType());
                            adapter.refresh();
                            pageNo = 1;
                        } else {
                            // Missing or empty data shows the empty view and turns load-more off,
                            // but does not clear the rows held in logItems.
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            refreshLayout.setLoadMoreEnabled(false);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    // A failure only shows a toast; the list keeps whatever it held before.
                    ToastUtils.showToast(context, errorMsg);
                }

                @Override
                public void onAfter(int id) {
                    // Runs after both success and failure, so every completed request clears the
                    // refresh indicator.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /* 检查列表滑到底部的token */
    private void checkTokenAndLoadMore() {
        // Offline path works like checkTokenAndLoadFirstPage but stops the load-more indicator
        // instead.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            DialogUtils.showMessage(context, "没网啦，请检查网络");
            refreshLayout.setLoadingMore(false);
        } else {
            // 判断 token 是否过期
            if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
                // 刷新token
                OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken()).build().execute(new ResultCallback() {

                    @Override
                    public void onSuccess(String response) {
                        // Same token refresh as on the first-page path; loadNextPage then sends
                        // the newly saved token.
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                        loadNextPage();
                    }
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        ToastUtils.showToast(context, errorMsg);
                        refreshLayout.setLoadingMore(false);
                    }

                    // Empty, so after a successful refresh it is loadNextPage's onAfter that stops
                    // the load-more indicator.
                    @Override
                    public void onAfter(int id) { }
                });
            } else {
                loadNextPage();
            }
        }
    }
    private void loadNextPage() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "没网了，请检查网络");
            refreshLayout.setLoadingMore(false);
        } else {
            // No first page has loaded, so there is nothing to continue from; the indicator stops
            // without any request.
            if (logItems.isEmpty()) {
                refreshLayout.setLoadingMore(false);
            } else {
                /* 参数 */
                RequestParams params = new RequestParams(context);
                // Asks for the page after the last merged one; pageNo itself only advances once
                // rows arrive.
                params.putInt("pageNo", pageNo + 1);
                params.putInt("pageSize", PAGE_SIZE);
                params.putString("operateTypes", "3,6,8,9");

                /* okhttp接收请求*/
                OkHttpUtils.post().tag(context).url(BaseURL.BASE_URL + "/rest/api/account/queryByPage")
                        .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                        .params(params.getParams()).build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        MyPackgeVo vo = JSON.parseObject(response, MyPackgeVo.class);
                        if (vo != null) {
                            MyPackgeLogInfo logInfo = vo.getAccountLogPage();
                            // A null page object, null data and an empty list all end in the same
                            // no-more toast, and pageNo stays as it was.
                            if (logInfo == null) {
                                ToastUtils.showToast(context, "没有更多了...");
                            } else {
                                List<MyPackgeLogDataItem> data = logInfo.getData();
                                if (data != null) {
                                    if (data.size() > 0) {
                                        // Appended, not replaced; this response's types go after
                                        // the ones already held.
                                        logItems.addAll(data);
                                        operateTypes.addAll(vo.getOperateType());
                                        adapter.refresh();
                                        pageNo = pageNo + 1;
                                    } else {
                                        ToastUtils.showToast(context, "没有更多了...");
                                    }
                                } else {
                                    ToastUtils.showToast(context, "没有更多了...");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        ToastUtils.showToast(context, errorMsg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Stops load-more after every completed request, whether it succeeded or
                        // failed.
                        refreshLayout.setLoadingMore(false);
                    }
                });
            }
        }
    }

}
