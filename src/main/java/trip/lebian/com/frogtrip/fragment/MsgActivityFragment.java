/*
 * Shows one type of message as a paged list, with pull-to-refresh and pull-up loading. The message
 * type comes from the fragment's "type" argument, and initData hands the messages list to the
 * adapter before switching the layout into its refreshing state. A refresh runs refreshMessages
 * and then fetchFirstPage, and a load-more runs loadMore and then fetchNextPage. Each checks the
 * network first and renews the access token through the refresh-token endpoint once the stored
 * expiration has passed. The request paths clear the layout's refreshing or loading-more flag when
 * they stop or finish, and pageNo records the last page whose items were added.
 */
package trip.lebian.com.frogtrip.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.alibaba.fastjson.JSON;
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

/**
 * 消息类型的
 */

public class MsgActivityFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Sent as pageSize with both the first-page request and every next-page request.
     */
    public static final int PAGE_SIZE = 10;
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout contentLayout;
    private View emptyView;
    private LinearLayoutManager layoutManager;
    private MsgAdapter adapter;
    private Context activity = getActivity();
    /**
     * Handed to MsgAdapter in initData; the fetch callbacks change this list in place and then
     * call notifyDataSetChanged instead of handing over a new list.
     */
    private List<MsgPageItem> messages = new ArrayList<>();
    /**
     * Read from the "type" argument in initData and sent as messageTypes with every page request.
     */
    private String messageType;

    /**
     * Number of the last page whose items were added to messages; fetchNextPage asks for pageNo +
     * 1 and advances it only when that page has items.
     */
    private int pageNo = 1;//初始化为第一页

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into the inherited view field before the base onCreateView runs, and the
        // same view is returned.
        this.view = inflater.inflate(R.layout.fragment_msg_huo_dong, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void initView() {

        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fl_frgment);
        emptyView = view.findViewById(R.id.layout_empty);

        // Both gestures call back into this fragment, which passes the work to refreshMessages or
        // loadMore.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

    }

    @Override
    protected void initData() {
        //获取type的值
        Bundle fmentArg = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with a
        // Bundle that holds "type".
        messageType = fmentArg.getString("type");
        adapter = new MsgAdapter(getActivity(),messages);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // No first-page request is made here directly; the start-up load depends on the refreshing
        // state set by autoRefresh leading to onRefresh.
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
        // The refreshing indicator stays on through the 200 ms delay and until refreshMessages or
        // its callbacks clear it.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //下拉刷新
                refreshMessages();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Same 200 ms delay as onRefresh; the loading-more indicator is cleared by loadMore or
        // fetchNextPage.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //上拉加载
                loadMore();
            }
        }, 200);
    }

    private void autoRefresh() {
        // Posted to the layout's queue, so setRefreshing runs on the UI thread after initData has
        // returned, not during it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /*
    刷新第一页面
     */
    private void refreshMessages() {
        // Stops early with a message dialog and clears the refreshing flag, so the spinner does
        // not keep turning with no request behind it.
        if(!NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showMessage(getActivity(), "没网啦，请检查网络");
            refreshLayout.setRefreshing(false);
            return;
        }

        //对token刷新判断
        if (Long.parseLong(SharedPrefs.loadUser(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
            //刷新token并保存
            String url = BaseURL.BASE_URL + "/rest/oauth/refreshToken";
            // Expiration is kept as a string of epoch milliseconds, and the token counts as
            // expired once that time is reached: with expiration 1000 and a current time of 1500,
            // this branch renews first. The renewal sends the refresh token with a Token prefix,
            // not Bearer.
            OkHttpUtils.get()
                    .tag(getActivity())
                    .url(url)
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(getActivity()).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The new expiration and access token are only written to SharedPrefs;
                            // fetchFirstPage loads the user again to build its header.
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(getActivity(), "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(getActivity(), "token", loginVO.getAccessToken().getValue());
                            //加载第一页数据
                            fetchFirstPage();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.showToast(getActivity(), message);
                            refreshLayout.setRefreshing(false);
                        }

                        // Left empty, so after a renewal the refreshing flag stays on until the
                        // fetchFirstPage callbacks clear it.
                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            //加载第一页数据
            fetchFirstPage();
        }
    }

    /*
    重新加载页面数据
     */
    private void fetchFirstPage(){

        // Checked again because fetchFirstPage can run after the token renewal returns, not only
        // straight from refreshMessages.
        if(!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), "没网了，请检查网络");
            refreshLayout.setRefreshing(false);
            return;
        }
        // pageNo is reset only when a non-empty first page arrives, so the next load continues
        // from the pages still shown.
        //请求第一页数据
        String url = BaseURL.BASE_URL + "/rest/api/msg/queryByPage";
        RequestParams requestParams = new RequestParams(getActivity());
        // The page number is fixed at 1 here, whatever pageNo currently holds, and userType is
        // always sent as 0.
        requestParams.putInt("pageNo",1);//当前页
        requestParams.putInt("pageSize",PAGE_SIZE);//每页条数
        requestParams.putString("messageTypes",messageType);

        //用户类型
        requestParams.putString("userType","0");

        // The access token goes with a Bearer prefix, unlike the Token prefix used for renewal.
        OkHttpUtils.get()
                .tag(getActivity())
                .url(url)
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(getActivity()).getToken())
                .params(requestParams.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        //封装获取的数据
                        MsgVo msgVo = JSON.parseObject(response, MsgVo.class);
                        if(msgVo != null) {
                            MsgPageInfo messagePage = msgVo.getMessagePage();
                            List<MsgPageItem> items = messagePage == null ? null : messagePage.getData();
                            // Only a non-empty first page replaces the list; a null body, a null
                            // page or empty data leaves messages as it was.
                            if(items != null && items.size() > 0) {
                                messages.clear();
                                messages.addAll(items);
                                adapter.notifyDataSetChanged();
                                pageNo = 1;//重置第一页
                                //有数据隐藏空布局
                                emptyView.setVisibility(View.GONE);
                                // Load-more is switched back on here because an earlier empty
                                // refresh may have turned it off.
                                refreshLayout.setLoadMoreEnabled(true);
                            }else {
                                //无数据显示空布局
                                emptyView.setVisibility(View.VISIBLE);
                                // With no items the empty view is shown and load-more is turned
                                // off, so fetchNextPage is not reached until a later refresh finds
                                // items.
                                refreshLayout.setLoadMoreEnabled(false);
                            }

                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Only a toast is shown here; the refreshing flag is cleared in onAfter.
                        ToastUtils.showToast(getActivity(), message);
                    }

                    @Override
                    public void onAfter(int id) {
                        refreshLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * Works like refreshMessages, but clears the loading-more flag and continues with
     * fetchNextPage.
     */
    private void loadMore() {

        if(!NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showMessage(getActivity(), "没网啦，请检查网络");
            refreshLayout.setLoadingMore(false);
            return;
        }

        //对token刷新判断
        if (Long.parseLong(SharedPrefs.loadUser(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
            //刷新token并保存
            String url = BaseURL.BASE_URL + "/rest/oauth/refreshToken";
            OkHttpUtils.get()
                    .tag(getActivity())
                    .url(url)
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(getActivity()).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(getActivity(), "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(getActivity(), "token", loginVO.getAccessToken().getValue());
                            //加载下一页数据
                            fetchNextPage();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.showToast(getActivity(), message);
                            refreshLayout.setLoadingMore(false);
                        }

                        // Left empty, so after a renewal the loading-more flag is cleared by
                        // fetchNextPage.
                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            //加载下一页数据
            fetchNextPage();
        }
    }

    /*
    加载下一页数据
     */
    private void fetchNextPage() {

        if(!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), "没网了，请检查网络");
            refreshLayout.setLoadingMore(false);
            return;
        }

        // Nothing is listed yet, so there is no page to continue from; this also covers a
        // load-more that starts before the first page has arrived.
        if(messages.isEmpty()) {
            refreshLayout.setLoadingMore(false);
            return;
        }

        //请求下一页数据
        String url = BaseURL.BASE_URL + "/rest/api/msg/queryByPage";
        RequestParams requestParams = new RequestParams(getActivity());
        // Requests the page after the last one added: right after a refresh pageNo is 1, so page 2
        // is asked for.
        requestParams.putInt("pageNo",pageNo + 1);//当前页
        requestParams.putInt("pageSize",PAGE_SIZE);

        requestParams.putString("messageTypes",messageType);
        //用户类型
        requestParams.putString("userType","0");



        OkHttpUtils.get()
                .tag(getActivity())
                .url(url)
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(getActivity()).getToken())
                .params(requestParams.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        //封装获取的数据
                        MsgVo msgVo = JSON.parseObject(response, MsgVo.class);
                        if(msgVo != null) {
                            MsgPageInfo messagePage = msgVo.getMessagePage();
                            // A null page or empty data is taken as the end of the list. Load-more
                            // stays on and pageNo is unchanged, so a later pull asks for the same
                            // page again.
                            if (messagePage == null) {
                                ToastUtils.showToast(getActivity(),"没有更多了...");
                            }else{
                                List<MsgPageItem> items = messagePage.getData();
                                if(items == null || items.size() <= 0) {
                                    ToastUtils.showToast(getActivity(),"没有更多了...");
                                }else{
                                    messages.addAll(items);
                                    adapter.notifyDataSetChanged();
                                    // Advanced only after items were appended: page 2 with items
                                    // moves pageNo from 1 to 2, and the next pull asks for page 3.
                                    pageNo++;//加载数据成功后添加
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A failure leaves pageNo as it was, so the same page is requested on the
                        // next pull.
                        ToastUtils.showToast(getActivity(), message);
                    }

                    @Override
                    public void onAfter(int id) {
                        // The loading-more flag is cleared here, not in onSuccess or onFailure.
                        refreshLayout.setLoadingMore(false);
                    }
                });

    }

}
