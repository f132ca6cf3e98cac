/*
 * Shows a paged list of account log entries filtered by one operation type, with pull-to-refresh
 * and pull-up-to-load-more. initData binds the adapter to logItems and operateTypes and starts the
 * refresh spinner. The layout's refresh and load-more callbacks post refreshData or loadMoreData.
 * These renew the access token when its stored expiration has passed, then call fetchFirstPage or
 * fetchNextPage. Both fetches POST to the same paged endpoint and change the shared lists only in
 * place, while pageIndex records the last page merged so load-more asks for the page after it.
 */
package trip.lebian.com.frogtrip.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.PocketLogAdapter;
import trip.lebian.com.frogtrip.base.BaseFragment;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.MyPackgeLogDataItem;
import trip.lebian.com.frogtrip.vo.MyPackgeLogInfo;
import trip.lebian.com.frogtrip.vo.MyPackgeVo;
import trip.lebian.com.frogtrip.vo.MyPocketTypeItem;

public class ExpenseFragment extends BaseFragment implements com.aspsine.swipetoloadlayout.OnRefreshListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener {

    private RecyclerView recyclerView;
    private SwipeToLoadLayout refreshLayout;
    private PocketLogAdapter adapter;
    private List<MyPackgeLogDataItem> logItems = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Number of the last page merged into logItems. fetchFirstPage sets it to 1, and fetchNextPage
     * requests pageIndex + 1, raising it only after that page comes back non-empty.
     */
    private int pageIndex = 1;
    /**
     * Items per page, sent as pageSize on every page request.
     */
    public static final int pageSize = 10;
    /**
     * Filter read from the "type" argument in initData and sent unchanged as operateTypes on every
     * page request.
     */
    private String operateType;
    private View emptyView;
    /**
     * Operation type entries taken from the responses and shared with the adapter; a non-empty
     * first page replaces them and every later non-empty page appends its own.
     */
    private List<MyPocketTypeItem> operateTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The inherited view field is assigned before super.onCreateView runs; initView and
        // initData find their children through this field.
        view = inflater.inflate(R.layout.fragment_expense, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.refresh_layout);
        // swipe_target is the child id SwipeToLoadLayout drives as its scrolling content, so the
        // list must keep that id in the layout.
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        emptyView = view.findViewById(R.id.layout_empty);
        // Both gestures call back into this fragment, and every page load starts from one of these
        // two callbacks.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // getArguments() must be non-null here, and the fragment expects a "type" string in it.
        operateType = bundle.getString("type");
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // logItems and operateTypes are handed over once and never reassigned; loads only change
        // their contents before calling adapter.notifyDataSetChanged().
        adapter = new PocketLogAdapter(getActivity(), logItems, operateTypes);
        recyclerView.setAdapter(adapter);
        // Only turns the spinner on; the first page is fetched when the layout reports the refresh
        // through onRefresh.
        autoRefresh();
    }

    @Override
    protected void initClick() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Runs refreshData on the layout's message queue 200 ms after the gesture, not inside the
        // listener call itself.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //调用刷新
                refreshData();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Same 200 ms deferral as onRefresh, but for the load-more path.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //调用上拉加载数据
                loadMoreData();
            }
        }, 200);
    }

    /**
     * 自动刷新
     */
    private void autoRefresh() {
        // post queues the call, so the spinner is switched on after initData has returned and not
        // during view setup.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 刷新，token过期时先刷新token
     */
    private void refreshData() {
        // With no network no request is sent, so nothing else would stop the spinner; it is
        // stopped here.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showMessage(getActivity(), "没网啦，请检查网络");
            refreshLayout.setRefreshing(false);
        } else {
            // The stored expiration is read as a decimal millisecond timestamp. If it is at or
            // before now (for example 5000 <= 5000), the token is renewed first. A value parseLong
            // cannot read throws NumberFormatException.
            if (Long.parseLong(SharedPrefs.getLoginInfo(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
                // The renewal sends the refresh token with the "Token " scheme, while page
                // requests send the access token with "Bearer ".
                OkHttpUtils.get().tag(getActivity()).
                        url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.getLoginInfo(getActivity()).getRefreshToken())
                        .build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        // Saves the new expiration and access token under "expiration" and "token"
                        // before fetchFirstPage builds its Bearer header.
                        SharedPrefs.putString(getActivity(), "expiration",
                                loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.putString(getActivity(), "token", loginVO.getAccessToken().getValue());
                        // From here fetchFirstPage owns the spinner, which is why this callback's
                        // onAfter leaves it running.
                        fetchFirstPage();
                    }

                    @Override
                    public void onFailure(int code, String responseBody) {
                        ToastUtils.show(getActivity(), responseBody);
                        // A failed renewal sends no page request, so the spinner has to be stopped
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

    }

    private void fetchFirstPage() {
        // Checked again because this method also runs later, from the asynchronous token renewal
        // callback.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), "没网了，请检查网络");
            refreshLayout.setRefreshing(false);
        } else {
            RequestParams params = new RequestParams(getActivity());
            // Always page 1: a refresh starts over whatever pageIndex holds.
            params.putInt("pageNo", 1);
            params.putInt("pageSize", pageSize);
            params.putString("operateTypes", operateType);
            OkHttpUtils.post().tag(getActivity())
                    .url(BaseURL.BASE_URL + "/rest/api/account/queryByPage")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getLoginInfo(getActivity()).getToken())
                    .params(params.getParams()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    MyPackgeVo myPackgeVo = JSON.parseObject(response, MyPackgeVo.class);
                    // A null parse result changes nothing on screen; the spinner is still stopped
                    // in onAfter.
                    if (myPackgeVo != null) {
                        MyPackgeLogInfo myPackgeLogInfo = myPackgeVo.getAccountLogPage();

                        // A missing page object is treated the same as an empty page.
                        List<MyPackgeLogDataItem> items = myPackgeLogInfo == null ? null : myPackgeLogInfo.getData();
                        if (items != null && items.size() > 0) {
                            // Log items are replaced only when the new first page has items.
                            logItems.clear();
                            logItems.addAll(items);
                            operateTypes.clear();
                            // Rebuilt together with the items so the adapter sees both from the
                            // same response.
                            operateTypes.addAll(myPackgeVo.getOperateType());
                            adapter.notifyDataSetChanged();
                            // Reset so the next load-more asks for page 2.
                            pageIndex = 1;
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            refreshLayout.setLoadMoreEnabled(true);
                        } else {
                            // An empty first page keeps the old items in logItems but hides the
                            // list (INVISIBLE keeps its space). It shows the empty view and turns
                            // off load-more until a refresh finds data.
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            refreshLayout.setLoadMoreEnabled(false);
                        }
                    }

                }

                @Override
                public void onFailure(int code, String responseBody) {
                    // Only the server body is shown here; the spinner is stopped in onAfter.
                    ToastUtils.show(getActivity(), responseBody);
                }

                @Override
                public void onAfter(int code) {
                    // The refresh spinner for this page request is stopped here, not in onSuccess
                    // or onFailure.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Mirrors refreshData for the load-more indicator: renew an expired token first, then call
     * fetchNextPage.
     */
    private void loadMoreData() {

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showMessage(getActivity(), "没网啦，请检查网络");
            // Stops the load-more indicator, not the refresh spinner.
            refreshLayout.setLoadingMore(false);
        } else {
            if (Long.parseLong(SharedPrefs.getLoginInfo(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
                OkHttpUtils.get().tag(getActivity()).
                        url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.getLoginInfo(getActivity()).getRefreshToken())
                        .build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        SharedPrefs.putString(getActivity(), "expiration",
                                loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs
                                .putString(getActivity(), "token", loginVO.getAccessToken().getValue());
                        // fetchNextPage takes over stopping the load-more indicator.
                        fetchNextPage();
                    }

                    @Override
                    public void onFailure(int code, String responseBody) {
                        ToastUtils.show(getActivity(), responseBody);
                        // No page request follows a failed renewal, so the indicator is stopped
                        // here.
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

    }

    private void fetchNextPage() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), "没网了，请检查网络");
            refreshLayout.setLoadingMore(false);
        } else {
            // With no items there is no base page to continue from, so no request is sent and the
            // indicator is stopped.
            if (logItems.isEmpty()) {
                refreshLayout.setLoadingMore(false);
                return;
            }
            RequestParams params = new RequestParams(getActivity());
            // Example: after a refresh pageIndex is 1, so page 2 is requested. If page 2 has
            // items, pageIndex becomes 2 and the next load-more asks for page 3.
            params.putInt("pageNo", pageIndex + 1);
            params.putInt("pageSize", pageSize);
            params.putString("operateTypes", operateType);
            OkHttpUtils.post().tag(getActivity())
                    .url(BaseURL.BASE_URL + "/rest/api/account/queryByPage")
                    .addHeader("Authorization",
                            "Bearer " + SharedPrefs.getLoginInfo(getActivity()).getToken())
                    .params(params.getParams()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    MyPackgeVo myPackgeVo = JSON.parseObject(response, MyPackgeVo.class);
                    if (myPackgeVo != null) {

                        MyPackgeLogInfo myPackgeLogInfo = myPackgeVo
                                .getAccountLogPage();
                        // Toasts and returns without touching the lists; the indicator is stopped
                        // in onAfter.
                        if (myPackgeLogInfo == null) {
                            ToastUtils.show(getActivity(), "没有更多了...");
                            return;
                        }
                        List<MyPackgeLogDataItem> items = myPackgeLogInfo.getData();
                        if (items != null) {
                            if (items.size() > 0) {
                                logItems.addAll(items);
                                // Appended, not replaced, so entries from every merged page build
                                // up in operateTypes.
                                operateTypes.addAll(myPackgeVo.getOperateType());
                                adapter.notifyDataSetChanged();
                                // Raised only after a non-empty page. An empty or missing page
                                // leaves it unchanged, so the next load-more asks for the same
                                // page number again.
                                pageIndex++;

                            } else {

                                ToastUtils.show(getActivity(), "没有更多了...");
                            }
                        } else {
                            ToastUtils.show(getActivity(), "没有更多了...");
                        }
                    }
                }

                @Override
                public void onFailure(int code, String responseBody) {
                    ToastUtils.show(getActivity(), responseBody);

                }

                @Override
                public void onAfter(int code) {
                    // The load-more indicator for this request is stopped here, whatever the
                    // outcome of onSuccess or onFailure.
                    refreshLayout.setLoadingMore(false);
                }
            });
        }

    }
}
