/*
 * Shows a paged list of the user's messages with pull-to-refresh and pull-up-to-load-more.
 * initData binds MsgAdapter to msgItems and turns on the refresh spinner. The layout's callbacks
 * then post refreshData or loadMoreData, which renew an expired access token before calling
 * fetchFirstPage or fetchNextPage. Both fetches GET the same paged message endpoint with a fixed
 * filter and change msgItems only in place. pageIndex records the last page merged, so load-more
 * always asks for the page after it.
 */
package trip.lebian.com.frogtrip.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.MsgAdapter;
import trip.lebian.com.frogtrip.base.BaseFragment;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.MsgPageInfo;
import trip.lebian.com.frogtrip.vo.MsgPageItem;
import trip.lebian.com.frogtrip.vo.MsgVo;

public class MsgFragment extends BaseFragment implements com.aspsine.swipetoloadlayout.OnRefreshListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener {
    private Context context = getActivity();
    private RecyclerView recyclerView;
    private SwipeToLoadLayout refreshLayout;
    private MsgAdapter adapter;
    private List<MsgPageItem> msgItems = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private RelativeLayout fragmentContainer;
    /**
     * Page size sent as pageSize on every page request.
     */
    public static final int pageSize = 10;
    /**
     * Last page merged into msgItems. It is reset to 1 by a non-empty first page and raised by one
     * after each non-empty next page.
     */
    private int pageIndex = 1;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The inherited view field is assigned before super.onCreateView runs; initView and
        // initData find their children through it.
        view = inflater.inflate(R.layout.fragment_msg_huo_dong, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.refresh_layout);
        // swipe_target is the child id SwipeToLoadLayout scrolls, so the RecyclerView must keep
        // it.
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        fragmentContainer = (RelativeLayout) view.findViewById(R.id.fl_frgment);
        emptyView = view.findViewById(R.id.layout_empty);
        refreshLayout.setOnRefreshListener(this);
        // Every page load starts from one of these two listener callbacks.
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // msgItems is handed to the adapter once and never reassigned; page loads only clear, fill
        // or append to it before calling adapter.notifyDataSetChanged().
        adapter = new MsgAdapter(getActivity(), msgItems);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Only turns the spinner on; the first page is requested when the layout calls onRefresh.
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

        // refreshData runs on the layout's message queue 200 ms after the pull, outside the
        // listener call.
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

        // Same 200 ms deferral for the load-more gesture.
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
        // Queued so the spinner is switched on after initData has finished.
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
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showMessage(getActivity(), "没网啦，请检查网络");
            // No request is sent, so the spinner is stopped here.
            refreshLayout.setRefreshing(false);
        } else {
            // Renews first when the stored millisecond expiration is at or before now, e.g. 7000
            // <= 7000. A stored value parseLong cannot read throws NumberFormatException.
            if (Long.parseLong(SharedPrefs.getLoginInfo(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
                OkHttpUtils.get().tag(getActivity()).
                        url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.getLoginInfo(getActivity()).getRefreshToken())
                        .build().execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                        // Stores the new expiration and access token before fetchFirstPage reads
                        // the token for its header.
                        SharedPrefs.putString(getActivity(), "expiration",
                                loginVO.getAccessToken().getExpiration() + "");
                        SharedPrefs.putString(getActivity(), "token", loginVO.getAccessToken().getValue());
                        // fetchFirstPage now owns the spinner, so this callback's onAfter is left
                        // empty.
                        fetchFirstPage();
                    }

                    @Override
                    public void onFailure(int code, String responseBody) {
                        ToastUtils.show(getActivity(), responseBody);
                        // After a failed renewal no page request follows, so the spinner is
                        // stopped here.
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
        // Checked again since this can run later, from the token renewal callback.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), "没网了，请检查网络");
            refreshLayout.setRefreshing(false);
        } else {
            final RequestParams params = new RequestParams(getActivity());
            params.putInt("pageNo", 1);
            params.putInt("pageSize", pageSize);
            // The filter values are fixed and are repeated in fetchNextPage; both requests must
            // send the same ones so that appended pages belong to the same query.
            params.putString("messageTypes", "0,1,3,4");
            params.putString("userType", "1");
            // With the GET builder these params are sent in the query string.
            OkHttpUtils.get().tag(getActivity())
                    .url(BaseURL.BASE_URL + "/rest/api/msg/queryByPage")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getLoginInfo(getActivity()).getToken())
                    .params(params.getParams()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    MsgVo msgVo = JSON.parseObject(response, MsgVo.class);
                    if (msgVo == null) {
                        // A null parse result leaves the list as it is; onAfter still stops the
                        // spinner.
                        return;
                    }
                    MsgPageInfo msgPageInfo = msgVo.getMessagePage();
                    // A missing page object counts as an empty page.
                    List<MsgPageItem> items = msgPageInfo == null ? null : msgPageInfo.getData();
                    if (items != null && items.size() > 0) {
                        // The list is replaced only when the new first page has items.
                        msgItems.clear();
                        msgItems.addAll(items);
                        adapter.notifyDataSetChanged();
                        // Reset so the next load-more requests page 2.
                        pageIndex = 1;
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setLoadMoreEnabled(true);
                    } else {
                        // On an empty first page the old items stay in msgItems, the empty view is
                        // shown and load-more is turned off until a later refresh finds data.
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                }

                @Override
                public void onFailure(int code, String responseBody) {
                    // Only shows the server body; onAfter stops the spinner.
                    ToastUtils.show(getActivity(), responseBody);
                }

                @Override
                public void onAfter(int code) {
                    // The refresh spinner for this request is stopped here.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Same token check as refreshData, but it ends in fetchNextPage and controls the load-more
     * indicator.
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
                        // fetchNextPage now stops the load-more indicator.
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
            // Without a loaded first page there is nothing to continue, so the request is skipped.
            if (msgItems.isEmpty()) {
                refreshLayout.setLoadingMore(false);
                return;
            }
            RequestParams params = new RequestParams(getActivity());
            // Example: with pageIndex 1 this asks for page 2. On success pageIndex becomes 2, so
            // the next pull asks for page 3.
            params.putInt("pageNo", pageIndex + 1);
            params.putInt("pageSize", pageSize);
            params.putString("messageTypes", "0,1,3,4");
            params.putString("userType", "1");
            OkHttpUtils.get().tag(getActivity())
                    .url(BaseURL.BASE_URL + "/rest/api/msg/queryByPage")
                    .addHeader("Authorization",
                            "Bearer " + SharedPrefs.getLoginInfo(getActivity()).getToken())
                    .params(params.getParams()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    MsgVo msgVo = JSON.parseObject(response, MsgVo.class);
                    if (msgVo != null) {

                        MsgPageInfo msgPageInfo = msgVo
                                .getMessagePage();
                        // Toasts and returns; onAfter stops the indicator.
                        if (msgPageInfo == null) {
                            ToastUtils.show(getActivity(), "没有更多了...");
                            return;
                        }
                        List<MsgPageItem> items = msgPageInfo.getData();
                        // Null and empty data both only toast. Load-more stays enabled and
                        // pageIndex is unchanged, so another pull asks for the same page again.
                        if (items == null || items.size() <= 0) {

                            ToastUtils.show(getActivity(), "没有更多了...");
                        } else {
                            msgItems.addAll(items);
                            adapter.notifyDataSetChanged();
                            // Raised only after items were appended.
                            pageIndex++;
                        }
                    }
                }

                @Override
                public void onFailure(int code, String responseBody) {
                    ToastUtils.show(getActivity(), responseBody);

                }

                @Override
                public void onAfter(int code) {
                    // The load-more indicator for this request is stopped here, after success or
                    // failure handling.
                    refreshLayout.setLoadingMore(false);
                }
            });
        }

    }
}
