/*
 * Shows one account-log list, filtered by the operation type passed in the "type" argument, with
 * pull-to-refresh for page one and load-more for later pages. Both paths run the same steps: a
 * network check, then a token-expiry check that may first fetch a new access token, then a paged
 * POST to the account query endpoint. logItems, typeItems and pageNo are shared by both paths. A
 * refresh replaces the lists and resets pageNo to 1, while a load-more appends to them and
 * advances pageNo only when rows come back. After each change the adapter is told to refresh.
 */
package trip.lebian.com.frogtrip.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.PocketLogAdapter;
import trip.lebian.com.frogtrip.base.BaseFragment;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.MyPackgeLogDataItem;
import trip.lebian.com.frogtrip.vo.MyPackgeLogInfo;
import trip.lebian.com.frogtrip.vo.MyPackgeVo;
import trip.lebian.com.frogtrip.vo.MyPocketTypeItem;

/**
 * 各类型的账户记录
 */
public class AccountLogFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Rows requested per page; sent as pageSize on both the first-page and next-page requests.
     */
    public static final int PAGE_SIZE = 10;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recordRecycler;
    private LinearLayoutManager layoutManager;
    private PocketLogAdapter logAdapter;

    private View emptyView;
    private String operateTypes;
    /**
     * Number of the last page whose rows are in logItems; the next load-more asks for pageNo + 1.
     */
    private int pageNo;
    /**
     * Filled and emptied in place (clear/addAll) by the request callbacks and never reassigned
     * after construction.
     */
    private List<MyPackgeLogDataItem> logItems;
    private List<MyPocketTypeItem> typeItems;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is assigned before super.onCreateView runs, so anything the superclass does in
        // that call already sees the inflated layout.
        view = inflater.inflate(R.layout.fragment_recharge, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    {
        // Built at construction, before initData hands both lists to the adapter, so the adapter
        // is never given null.
        logItems = new ArrayList<>();
        typeItems = new ArrayList<>();
        pageNo = 1;
    }

    @Override
    protected void initView() {

        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.refresh_layout);
        recordRecycler = (RecyclerView) view.findViewById(R.id.swipe_target);
        emptyView = view.findViewById(R.id.layout_empty);
        // Both gestures are routed to this fragment: onRefresh loads page one, onLoadMore loads
        // the next page.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

    }

    @Override
    protected void initData() {
        // The fragment must be created with an arguments bundle holding "type"; without one,
        // getArguments() returns null and this call throws.
        operateTypes = getArguments().getString("type");

        layoutManager = new LinearLayoutManager(getActivity());
        recordRecycler.setLayoutManager(layoutManager);
        logAdapter = new PocketLogAdapter(getActivity(), logItems, typeItems);
        recordRecycler.setAdapter(logAdapter);
        // 开始刷新动画
        triggerInitialRefresh();
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Waits 200 ms before loading, so the request starts slightly after the refresh gesture
        // begins.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFirstPage();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNextPage();
            }
        }, 200);
    }

    private void triggerInitialRefresh() {
        // Posted so that setRefreshing runs after the layout is attached and laid out, not during
        // initData.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void loadFirstPage() {
        // With no network, the spinner is stopped right away so the refresh gesture does not stay
        // stuck.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showMessage(getActivity(), "没网啦，请检查网络");
            swipeLayout.setRefreshing(false);
        } else {
            // 判断token是否过期
            if (Long.parseLong(SharedPrefs.loadUser(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
                // 刷新token
                OkHttpUtils.get()
                        .tag(getActivity())
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(getActivity()).getRefreshToken())
                        .build()
                        .execute(new ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // token刷新成功请求第一页数据
                                LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                                // The new expiration and access token are saved before
                                // requestFirstPage runs, because that method reads the token back
                                // from SharedPrefs for its Bearer header.
                                SharedPrefs.saveString(getActivity(), "expiration", "" + loginVO.getAccessToken().getExpiration());
                                SharedPrefs.saveString(getActivity(), "token", loginVO.getAccessToken().getValue());
                                requestFirstPage();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                ToastUtils.showToast(getActivity(), msg);
                                // On failure the refresh is stopped here, because this callback's
                                // onAfter does nothing and requestFirstPage, which would also stop
                                // it, is never reached.
                                swipeLayout.setRefreshing(false);
                            }

                            @Override
                            public void onAfter(int id) {

                            }
                        });
            } else {
                requestFirstPage();
            }
        }
    }

    private void requestFirstPage() {
        // Checks the network again, because the token-refresh round trip may have taken long
        // enough for the connection to drop.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), "没网了，请检查网络");
            swipeLayout.setRefreshing(false);
            return;
        }
        RequestParams params = new RequestParams(getActivity());
        // Always page 1, whatever pageNo currently holds; pageNo is reset only after the server
        // returns rows.
        params.putInt("pageNo", 1);
        params.putInt("pageSize", PAGE_SIZE);
        params.putString("operateTypes", operateTypes);
        ((PostFormBuilder) OkHttpUtils
                .post()
                .tag(getActivity())
                .url(BaseURL.BASE_URL + "/rest/api/account/queryByPage")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(getActivity()).getToken()))
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        MyPackgeVo myPackgeVo = JSON.parseObject(response, MyPackgeVo.class);
                        if (myPackgeVo != null) {
                            MyPackgeLogInfo accountLogPage = myPackgeVo.getAccountLogPage();
                            List<MyPackgeLogDataItem> data = accountLogPage != null ? accountLogPage.getData() : null;
                            // A response with no rows switches to the empty view and turns
                            // load-more off, so the user cannot page past an empty first page. A
                            // null MyPackgeVo changes nothing on screen.
                            if (data != null && data.size() > 0) {
                                logItems.clear();
                                logItems.addAll(data);
                                typeItems.clear();
                                // Type items are replaced together with the log rows so both lists
                                // describe the same result set.
                                typeItems.addAll(myPackgeVo.getOperateType());
                                logAdapter.refresh();
                                pageNo = 1;
                                emptyView.setVisibility(View.GONE);
                                recordRecycler.setVisibility(View.VISIBLE);
                                swipeLayout.setLoadMoreEnabled(true);
                            } else {
                                logItems.clear();
                                typeItems.clear();
                                logAdapter.refresh();
                                emptyView.setVisibility(View.VISIBLE);
                                recordRecycler.setVisibility(View.INVISIBLE);
                                swipeLayout.setLoadMoreEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed request leaves the current list and pageNo unchanged; only a
                        // toast is shown.
                        ToastUtils.showToast(getActivity(), msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Stops the refresh spinner after both success and failure.
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    private void loadNextPage() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showMessage(getActivity(), "没网啦，请检查网络");
            // Stops the load-more footer, not the refresh spinner, since this path is started by
            // onLoadMore.
            swipeLayout.setLoadingMore(false);
        } else {
            // 判断token是否过期
            if (Long.parseLong(SharedPrefs.loadUser(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
                // 刷新token
                OkHttpUtils.get()
                        .tag(getActivity())
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(getActivity()).getRefreshToken())
                        .build()
                        .execute(new ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // token刷新成功请求下一页数据
                                LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                                SharedPrefs.saveString(getActivity(), "expiration", "" + loginVO.getAccessToken().getExpiration());
                                SharedPrefs.saveString(getActivity(), "token", loginVO.getAccessToken().getValue());
                                // The saved token feeds requestNextPage's Bearer header, so it
                                // must be written before that call.
                                requestNextPage();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                ToastUtils.showToast(getActivity(), msg);
                                swipeLayout.setLoadingMore(false);
                            }

                            @Override
                            public void onAfter(int id) {

                            }
                        });
            } else {
                requestNextPage();
            }
        }
    }

    private void requestNextPage() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), "没网了，请检查网络");
            swipeLayout.setLoadingMore(false);
            return;
        }
        // With nothing loaded there is no first page to continue from, so load-more just stops.
        if (logItems.isEmpty()){
            swipeLayout.setLoadingMore(false);
            return;
        }
        RequestParams params = new RequestParams(getActivity());
        // Example: after a refresh pageNo is 1, so page 2 is requested; it becomes 2 only if page
        // 2 returns rows, so an empty reply asks for page 2 again next time.
        params.putInt("pageNo", pageNo + 1);
        params.putInt("pageSize", PAGE_SIZE);
        params.putString("operateTypes", operateTypes);
        ((PostFormBuilder) OkHttpUtils
                .post()
                .tag(getActivity())
                .url(BaseURL.BASE_URL + "/rest/api/account/queryByPage")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(getActivity()).getToken()))
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        MyPackgeVo myPackgeVo = JSON.parseObject(response, MyPackgeVo.class);
                        if (myPackgeVo != null) {
                            MyPackgeLogInfo accountLogPage = myPackgeVo.getAccountLogPage();
                            if (accountLogPage != null) {
                                List<MyPackgeLogDataItem> data = accountLogPage.getData();
                                if (data != null) {
                                    if (data.size() > 0) {
                                        logItems.addAll(data);
                                        // Type items are appended along with the rows, so
                                        // typeItems keeps growing across pages the same way
                                        // logItems does.
                                        typeItems.addAll(myPackgeVo.getOperateType());
                                        logAdapter.refresh();
                                        pageNo++;
                                    } else {
                                        // An empty list, a null list or a missing log page all
                                        // show the same "no more" toast and leave pageNo as it is.
                                        ToastUtils.showToast(getActivity(), "没有更多了...");
                                    }
                                }else {
                                    ToastUtils.showToast(getActivity(), "没有更多了...");
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), "没有更多了...");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(getActivity(), msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Stops the load-more footer after both success and failure.
                        swipeLayout.setLoadingMore(false);
                    }
                });
    }
}
