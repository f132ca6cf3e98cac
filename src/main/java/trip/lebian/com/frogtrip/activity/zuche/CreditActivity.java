/*
 * Shows the user's credit score and a paged history of score changes in a pull-to-refresh list. At
 * start it requests the score once and schedules the refresh indicator. The swipe layout's refresh
 * and load-more callbacks then drive the history requests. Each entry point (score, refresh,
 * load-more) first compares the stored token expiration with the current time. If it has passed,
 * it calls the refresh-token endpoint, saves the new expiration and token, and only then sends the
 * real request. The two history lists and currentPage are shared by the first-page and next-page
 * loaders and hold what the adapter renders.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.WebActivity;
import trip.lebian.com.frogtrip.adapter.CreditHistoryAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.CreditInfo;
import trip.lebian.com.frogtrip.vo.CreditVo;
import trip.lebian.com.frogtrip.vo.HistoryCreditCodeItem;
import trip.lebian.com.frogtrip.vo.HistoryCreditDataItem;
import trip.lebian.com.frogtrip.vo.HistoryCreditVo;
import trip.lebian.com.frogtrip.vo.LoginVO;

/**
 * 信用分
 */

public class CreditActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Rows requested per history page, sent as pageSize by both the first-page and next-page
     * requests.
     */
    public static final int PAGE_SIZE = 10;
    private TextView toolbarTitleView;
    private TextView creditNumberView;
    private TextView creditDateView;
    private TextView agreementView;
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private CreditHistoryAdapter adapter;
    private Context context = this;
    private LinearLayoutManager layoutManager;
    /**
     * Handed to the adapter by reference in initView, so it is only cleared and refilled in place
     * and never reassigned; a new list would leave the adapter showing the old one.
     */
    private List<HistoryCreditDataItem> historyDataItems = new ArrayList<>();
    /**
     * Filled from each response's code list alongside the data rows; cleared and appended at the
     * same moments as historyDataItems.
     */
    private List<HistoryCreditCodeItem> historyCodeItems = new ArrayList<>();
    private View emptyView;
    /**
     * Last 1-based history page merged into the lists. The next-page request asks for currentPage
     * + 1. Example: after a first page, currentPage is 1, load-more asks for pageNo 2, and a
     * non-empty reply makes it 2.
     */
    private int currentPage = 1;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_credit);
        // Tints the status bar with the app's status colour right after the layout is set.
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Blanks the toolbar's own title so only the custom title TextView shows text.
        toolbar.setTitle("");
        toolbarTitleView = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitleView.setText("信用分");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        emptyView = findViewById(R.id.layout_empty);

        agreementView = (TextView) findViewById(R.id.tv_ac_credit_xieyi);
        creditNumberView = (TextView) findViewById(R.id.tv_ac_credit_number);
        creditDateView = (TextView) findViewById(R.id.tv_ac_credit_date);

        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        // This class is both listeners. onRefresh() is the pull-to-refresh callback and
        // onLoadMore() is the load-more callback.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        layoutManager = new LinearLayoutManager(context);

        // The adapter receives the two shared lists here, before any data exists; later loads
        // mutate these lists and call adapter.refresh().
        adapter = new CreditHistoryAdapter(context, historyDataItems, historyCodeItems);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // History is only fetched from onRefresh(). The list is not loaded here directly; instead the
        // layout is set refreshing after 2000 ms.
        showRefreshDelayed();
        // The score request runs on its own path and does not wait for or touch the history list.
        loadCreditInfo();
    }

    /**
     * 获取信用分数
     */
    private void loadCreditInfo() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else {
            String expiration = SharedPrefs.getUserInfo(context).getExpiration();
            // Expiration is stored as a string of epoch milliseconds; a value equal to or before
            // now counts as expired. Long.parseLong throws NumberFormatException if the stored
            // text is not a number.
            if (Long.parseLong(expiration) <= System.currentTimeMillis()) {
                // The refresh call authorizes with the "Token" scheme and the refresh token,
                // unlike the API calls below, which use "Bearer" and the access token.
                OkHttpUtils.get().tag(context)
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.getUserInfo(context).getRefreshToken())
                        .build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        // Saves the new expiration, converted to text, and the new access token
                        // under "expiration" and "token" before the follow-up request is sent.
                        SharedPrefs.putString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                        // The score is fetched only after a successful token refresh; a failed
                        // refresh ends this path silently.
                        fetchCredits();
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onAfter(int code) {

                    }
                });
            } else {
                fetchCredits();
            }
        }
    }

    /**
     * 获取信用分数
     */
    private void fetchCredits() {
        // Sends the saved access token as a Bearer header; the response is parsed into CreditVo
        // and its credits object.
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/credits/get")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                CreditVo creditVo = JSON.parseObject(response, CreditVo.class);
                CreditInfo credits = creditVo.getCredits();
                // Appending "" turns the score into a String so setText shows it as text.
                creditNumberView.setText(credits.getCredits() + "");
                // Shows the score's update time, given in milliseconds, as yyyy-MM-dd after the
                // evaluation label.
                creditDateView.setText("评估于" + TimeUtil.formatMillis(credits.getUpdateTime(), "yyyy-MM-dd"));
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onAfter(int code) {

            }
        });
    }

    @Override
    protected void initClick() {
        // Only the agreement link is wired; onClick handles no other id.
        agreementView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (null != view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.tv_ac_credit_xieyi:
                    // Opens the credit-rule page in WebActivity, passing the full URL in the "url"
                    // extra.
                    intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", BaseURL.BASE_URL + "/static/termsOfService/CreditRule.html");
                    startActivity(intent);
                    break;
            }
        }
    }


    // pull-to-refresh callback
    @Override
    public void onRefresh() {
        // Waits 200 ms on the layout's message queue before starting the first-page load.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHistory();
            }
        }, 200);
    }

    // load-more callback
    @Override
    public void onLoadMore() {
        // Uses the same 200 ms delay as onRefresh(), then loads the next page.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreHistory();
            }
        }, 200);
    }

    /**
     * Posts to the refresh layout itself, so the runnable runs on the UI thread 2000 ms later,
     * after initView has set up the listeners.
     */
    private void showRefreshDelayed() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 2000);
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistory() {
        // Without a network, the spinner must be stopped here, since no request callback will stop
        // it.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
            refreshLayout.setRefreshing(false);
        } else {
            String expiration = SharedPrefs.getUserInfo(context).getExpiration();
            // Same expiry rule as loadCreditInfo: the stored expiration, at or before now, forces
            // a token refresh first.
            if (Long.parseLong(expiration) <= System.currentTimeMillis()) {
                OkHttpUtils.get().tag(context)
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.getUserInfo(context).getRefreshToken())
                        .build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        SharedPrefs.putString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                        loadFirstPage();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed token refresh stops the spinner; on success, loadFirstPage's
                        // onAfter stops it instead.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onAfter(int code) {

                    }
                });
            } else {
                loadFirstPage();
            }
        }
    }

    private void loadFirstPage() {
        // Resets paging before the request, so a later load-more always builds on page 1.
        currentPage = 1;
        RequestParams params = new RequestParams(this);
        params.putInt("pageNo", 1);
        params.putInt("pageSize", PAGE_SIZE);
        OkHttpUtils.post().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/credits/queryByPage")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(context).getToken())
                .params(params.getParams())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                HistoryCreditVo historyCreditVo = JSON.parseObject(response, HistoryCreditVo.class);
                // fastjson returns null for an empty or null body; in that case the lists and the
                // empty view are left as they were.
                if (null != historyCreditVo) {
                    if (historyCreditVo.getPage().getData().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        // Clears before adding, so a refresh replaces the history rather than
                        // appending to it.
                        historyDataItems.clear();
                        historyCodeItems.clear();
                        historyDataItems.addAll(historyCreditVo.getPage().getData());
                        // Code items are taken from the response root, not from the page object.
                        historyCodeItems.addAll(historyCreditVo.getCode());
                        adapter.refresh();
                        currentPage = 1;
                        refreshLayout.setLoadMoreEnabled(true);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        historyDataItems.clear();
                        historyCodeItems.clear();
                        adapter.refresh();
                        // An empty first page turns load-more off. A later first page with rows
                        // turns it back on.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onAfter(int code) {
                // onAfter runs after success or failure alike, so the refresh spinner is always
                // stopped here.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadMoreHistory() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // This path reports the lost network with a dialog, not a toast; the footer is then
            // stopped because no request will run.
            DialogUtils.showMessage(this, "没网啦，请检查网络");
            refreshLayout.setLoadingMore(false);
        } else {
            String expiration = SharedPrefs.getUserInfo(this).getExpiration();
            // Token expiry is checked before loading more, using the same rule as the refresh
            // path.
            if (Long.parseLong(expiration) <= System.currentTimeMillis()) {
                OkHttpUtils.get().tag(this)
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.getUserInfo(this).getRefreshToken())
                        .build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        SharedPrefs.putString(CreditActivity.this, "expiration", loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.putString(CreditActivity.this, "token", loginVO.getAccessToken().getValue());
                        loadNextPage();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed token refresh ends the load-more spinner; on success,
                        // loadNextPage's onAfter ends it.
                        refreshLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onAfter(int code) {

                    }
                });
            } else {
                loadNextPage();
            }
        }
    }

    private void loadNextPage() {
        // Checks the network again, because loadNextPage can run after a token refresh that took
        // time.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "没网了，请检查网络");
            refreshLayout.setLoadingMore(false);
        } else {
            // An empty list means no first page is loaded, so there is nothing to continue from
            // and only the footer is stopped.
            if (!historyDataItems.isEmpty()) {
                RequestParams params = new RequestParams(this);
                // Example: with currentPage 3, this requests pageNo 4 of 10 rows.
                params.putInt("pageNo", currentPage + 1);
                params.putInt("pageSize", PAGE_SIZE);
                OkHttpUtils.post().tag(this)
                        .url(BaseURL.BASE_URL + "/rest/api/credits/queryByPage")
                        .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(this).getToken())
                        .params(params.getParams())
                        .build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        HistoryCreditVo historyCreditVo = JSON.parseObject(response, HistoryCreditVo.class);
                        if (null != historyCreditVo) {
                            if (historyCreditVo.getPage().getData().size() > 0) {
                                historyDataItems.addAll(historyCreditVo.getPage().getData());
                                historyCodeItems.addAll(historyCreditVo.getCode());
                                adapter.refresh();
                                // currentPage advances only when the page returned rows. An empty
                                // page shows the no-more toast and leaves it unchanged, so the
                                // next attempt asks for the same page again.
                                currentPage++;
                            } else {
                                ToastUtils.show(CreditActivity.this, "没有更多了...");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The failure message from the callback is shown as given.
                        ToastUtils.show(CreditActivity.this, msg);
                    }

                    @Override
                    public void onAfter(int code) {
                        // Ends the load-more footer after both success and failure.
                        refreshLayout.setLoadingMore(false);
                    }
                });
            } else {
                refreshLayout.setLoadingMore(false);
            }
        }
    }
}
