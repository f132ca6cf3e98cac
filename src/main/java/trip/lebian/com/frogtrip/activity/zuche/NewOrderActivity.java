/*
 * Shows the user's long-hire trip orders in a paged list that supports pull-to-refresh and pull-up
 * load-more, fetching pages of 10 from the server with the stored token. The orders list is shared
 * with the adapter: requests change it in place and then ask the adapter to redraw. A refresh
 * reloads page 1 and replaces the list, while load-more asks for the page after pageNo and appends
 * it. Tapping an order opens OrderDetailActivity for a result, and result code 11 from there
 * triggers a fresh reload.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.OrderAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.listener.AddressSelectListener;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.vo.PageTripItem;
import trip.lebian.com.frogtrip.vo.PageTripVo;

/**
 * 我的长租订单
 */
public class NewOrderActivity extends BaseActivity implements com.aspsine.swipetoloadlayout.OnRefreshListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener {

    /**
     * Request code that ties a result coming back in onActivityResult to the detail screen opened
     * from this list.
     */
    public static final int requestCodeDetail = 10;

    private Context context = this;
    private TextView titleView;
    private SwipeToLoadLayout refreshLayout;
    private View emptyView;
    private RecyclerView recyclerView;
    /**
     * The same list instance is given to the adapter, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<PageTripItem> orders = new ArrayList<>();
    private OrderAdapter adapter;

    /**
     * Number of the last page merged into orders; load-more asks for pageNo + 1.
     */
    private int pageNo = 1;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_new_order);
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.BLACK);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("我的订单");
        titleView.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);

        emptyView = findViewById(R.id.layout_empty);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
    }

    @Override
    protected void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new OrderAdapter(context, orders);
        recyclerView.setAdapter(adapter);
        // The order's id is passed under the key "from", which the detail screen reads to know
        // which order to show.
        adapter.setOnItemClickListener(new AddressSelectListener() {
            @Override
            public void onSelect(int position) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("from", orders.get(position).getId());
                startActivityForResult(intent, requestCodeDetail);
            }
        });
        // Runs after the adapter is attached, so the first page's results have somewhere to go.
        autoRefresh();
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * No other code calls loadFirstPage directly, so setting the refreshing state is what brings
     * the layout to call onRefresh and start the load; posting defers this until the layout can
     * run it.
     */
    private void autoRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    // Refresh callback
    @Override
    public void onRefresh() {
        // The first-page load starts 200 ms after the refresh begins.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFirstPage();
            }
        }, 200);
    }

    private void loadFirstPage() {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            // Without a network no request is made, so no callback will stop the spinner; it has
            // to be stopped here.
            refreshLayout.setRefreshing(false);
        } else {
            RequestParams params = new RequestParams(this);
            params.put("pageNo", 1);
            params.put("pageSize", 10);
            OkHttpUtils.get().tag(this)
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(context).getToken())
                    .url(BaseURL.BASE_URL + "/rest/api/longHire/pageTrip")
                    .params(params.getParams()).build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            PageTripVo vo = JSON.parseObject(response, PageTripVo.class);
                            if (vo != null) {
                                List<PageTripItem> data = vo.getPage().getData();
                                if (data.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Clearing before adding replaces the list rather than adding
                                    // page 1 a second time.
                                    orders.clear();
                                    orders.addAll(data);
                                    adapter.refresh();
                                    // Resetting to 1 makes the next load-more ask for page 2 even
                                    // if several pages had been loaded before the refresh.
                                    pageNo = 1;
                                    refreshLayout.setLoadMoreEnabled(true);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    // With no orders, load-more is switched off, since nothing
                                    // could come after an empty first page.
                                    refreshLayout.setLoadMoreEnabled(false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.show(context, message);
                        }

                        @Override
                        public void onAfter(int i) {
                            // Stops the refresh spinner once the request has ended, on both
                            // success and failure.
                            refreshLayout.setRefreshing(false);
                        }
                    });
        }
    }

    // Load-more callback
    @Override
    public void onLoadMore() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNextPage();
            }
        }, 200);
    }

    private void loadNextPage() {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            refreshLayout.setLoadingMore(false);
        } else {
            // With nothing loaded yet there is no page to continue from, so the spinner is stopped
            // without a request.
            if (orders.isEmpty()) {
                refreshLayout.setLoadingMore(false);
            } else {
                RequestParams params = new RequestParams(this);
                // Example: after a refresh pageNo is 1, so this asks for page 2; if it returns
                // orders, pageNo becomes 2 and the next call asks for page 3.
                params.put("pageNo", pageNo + 1);
                params.put("pageSize", 10);
                OkHttpUtils.get().tag(this)
                        .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(context).getToken())
                        .url(BaseURL.BASE_URL + "/rest/api/longHire/pageTrip")
                        .params(params.getParams()).build()
                        .execute(new ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                PageTripVo vo = JSON.parseObject(response, PageTripVo.class);
                                if (vo != null) {
                                    List<PageTripItem> data = vo.getPage().getData();
                                    if (data.size() > 0) {
                                        orders.addAll(data);
                                        adapter.refresh();
                                        // Only a non-empty page advances pageNo, so after an empty
                                        // reply the next load-more asks for the same page again.
                                        pageNo++;
                                    } else {
                                        // An empty page leaves the list and pageNo unchanged and
                                        // only tells the user there is nothing more.
                                        ToastUtils.show(context, "没有更多了...");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtils.show(context, message);
                            }

                            @Override
                            public void onAfter(int i) {
                                // Stops the load-more spinner once the request has ended, whatever
                                // the outcome.
                                refreshLayout.setLoadingMore(false);
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 11 from the detail screen reloads the list; any other result, including
        // a cancelled one, leaves the current list as it is.
        if (requestCode == requestCodeDetail && resultCode == 11) {
            autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
