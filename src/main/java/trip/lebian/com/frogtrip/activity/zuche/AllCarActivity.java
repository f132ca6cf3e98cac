/*
 * Lists rental cars in a two-column grid, narrowed by a car class and a rental term read from the
 * "type" and "time" intent extras, with pull-to-refresh and load-more paging against the longHire
 * list endpoint. Both loads build the same query from carType, rentType and carModel, and each of
 * these is sent only when it is non-empty. Refresh asks for page 1 and replaces the shared cars
 * list; load more asks for pageNo + 1 and appends to it. The cars list backs the adapter and
 * supplies the car a tapped cell sends to CarDetailActivity. The rental term is also stored on the
 * application object for that screen to read.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.CarAllAdapter;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.listener.AddressSelectListener;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DensityUtil;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.CarAllInfo;
import trip.lebian.com.frogtrip.vo.CarAllVo;

/**
 * 全部车型
 */
public class AllCarActivity extends trip.lebian.com.frogtrip.base.BaseActivity
        implements OnRefreshListener, OnLoadMoreListener {
    private TextView titleView;
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private CarAllAdapter adapter;
    private Context context = this;
    private List<CarAllInfo> cars = new ArrayList<>();
    /**
     * Last page loaded. A non-empty refresh resets it to 1, and each non-empty load-more page
     * raises it by one.
     */
    private int pageNo=1;
    public static final int PAGE_SIZE=10;
    /**
     * An empty string means no filter. Both request builders test for it and leave the parameter
     * out.
     */
    private String rentType="";
    private String carType="";
    private View emptyView;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_all_car);
        new StatusBarHelper(this).setBarColor(Color.BLACK);
    }

    @Override
    protected void initView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView=(TextView) findViewById(R.id.tv_toolbar_title);
        // Placeholder title; initData overwrites it with the text built from the extras.
        titleView.setText("全部");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);
        emptyView = findViewById(R.id.layout_empty);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView= (RecyclerView) findViewById(R.id.swipe_target);
    }

    @Override
    protected void initData() {
        Intent intent=getIntent();
        int type=intent.getIntExtra("type",0);
        int time=intent.getIntExtra("time",0);
        // Stored globally so CarDetailActivity can choose between the per-day and per-month price;
        // that screen treats 1 as daily.
        MyApplication.getInstance().setRentType(time);
        // type 0 adds only a label and leaves carType empty, type 1 sends carType "0", type 2
        // sends "1", and any other value adds nothing. time 1 sends longHireType "0" and time 2
        // sends "1". Example: type 2 with time 1 gives the title 舒适型日租, carType "1" and rentType
        // "0".
        if (type == 0) {
            titleBuilder.append("全部");
        }

        if (type == 1) {
            titleBuilder.append("经济型");
            carType = "0";
        }

        if (type == 2) {
            titleBuilder.append("舒适型");
            carType = "1";
        }

        if (time == 1) {
            titleBuilder.append("日租");
            rentType = "0";
        }
        if (time == 2) {
            titleBuilder.append("月租");
            rentType = "1";
        }
        titleView.setText(titleBuilder.toString());

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built over the same cars list that the load callbacks clear and fill
        // before calling notifyDataSetChanged.
        adapter=new CarAllAdapter(this,cars,time);
        recyclerView.setAdapter(adapter);
        adapter.setSelectListener(new AddressSelectListener() {
            @Override
            public void onSelected(int position) {
                //车辆详情
                Intent intent=new Intent(context,CarDetailActivity.class);
                Bundle bundle=new Bundle();
                // The position indexes into cars, and the car is sent under "car", the key
                // CarDetailActivity reads.
                bundle.putSerializable("car",cars.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        refreshOnStart();
    }

    /**
     * 首次自动刷新
     */
    private void refreshOnStart() {
        // Posting waits until the layout is attached. initData makes no direct load call, so this
        // refreshing state is the only start-up trigger, leading to onRefresh and then loadCars.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }


    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Field initializers run at construction, so this builder is ready when initData appends to it
     * even though it is declared after that method.
     */
    private StringBuffer titleBuilder=new StringBuffer();
    private PopupWindow popupWindow;
    private int selectedIndex = 0;
    private List<TextView> menuItems = new ArrayList<>();
    private String carModel="";

    /**
     * 根据筛选条件高亮显示
     */
    private void highlightSelected(int selectedIndex, List<TextView> items) {
        // Stores the choice so the next popup opens with it highlighted. It colours the item at
        // selectedIndex green and all others white (index 2 lights the third entry), then
        // dismisses whatever popup popupWindow holds.
        this.selectedIndex = selectedIndex;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i == selectedIndex) {
                    items.get(i).setTextColor(getResources().getColor(R.color.colorGreen));
                } else {
                    items.get(i).setTextColor(getResources().getColor(R.color.colorWhite));
                }
            }
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 筛选成功提示
     */
    private void showSelectedToast(int position) {
        ToastUtils.show(context,"选择了"+position);
    }

    /**
     * 显示筛选菜单
     */
    private void showFilterPopup(View v) {
        // The menu views are inflated fresh on each call, so the old references are dropped first.
        // The order of the adds below (all, byd, dihao, changan, jianghuai, beiqi) fixes the
        // indexes highlightSelected uses.
        menuItems.clear();
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_menu, null);
        TextView all = (TextView) contentView.findViewById(R.id.all);
        all.setOnClickListener(this);
        TextView byd = (TextView) contentView.findViewById(R.id.byd);
        byd.setOnClickListener(this);
        TextView dongfeng = (TextView) contentView.findViewById(R.id.dihao);
        dongfeng.setOnClickListener(this);
        TextView changan = (TextView) contentView.findViewById(R.id.changan);
        changan.setOnClickListener(this);
        TextView jianghuai = (TextView) contentView.findViewById(R.id.jianghuai);
        jianghuai.setOnClickListener(this);
        TextView beiqi = (TextView) contentView.findViewById(R.id.beiqi);
        beiqi.setOnClickListener(this);

        menuItems.add(all);
        menuItems.add(byd);
        menuItems.add(dongfeng);
        menuItems.add(changan);
        menuItems.add(jianghuai);
        menuItems.add(beiqi);

        // popupWindow still refers to the previous popup at this point, so highlightSelected
        // dismisses that one before the new one is created.
        highlightSelected(selectedIndex, menuItems);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Moves the popup 80dp left of the anchor. The vertical offset of 30 is raw pixels, not
        // dp.
        int xoff = -DensityUtil.dp2px(this, 80.f);
        popupWindow.showAsDropDown(v, xoff, 30);
    }

    @Override
    public void onRefresh() {
        // The load runs 200 ms after the refresh callback instead of inside it.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCars();
            }
        }, 200);

    }

    /**
     * 刷新数据
     */
    private void loadCars() {
        // Offline, the request is skipped but the refreshing state still has to be cleared, or the
        // spinner would stay up.
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            refreshLayout.setRefreshing(false);
            return;
        }
        RequestParams params=new RequestParams(this);
        // Refresh always starts over from page 1, whatever pageNo holds.
        params.put("pageNo", 1);//当前页码数
        params.put("pageSize", PAGE_SIZE);//每页条数
        if (!carType.equals("")) {
            params.put("carType",carType);
        }
        if (!rentType.equals("")) {
            params.put("longHireType", rentType);
        }
        if (!carModel.equals("")) {
            params.put("carModel",carModel);
        }
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL +"/rest/api/longHire/list")
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e(TAG, "onSuccess: "+result);
                        CarAllVo mCarLevelVo = com.alibaba.fastjson.JSON.parseObject(result,CarAllVo.class);
                        // A null parse result leaves the list and empty view as they were; only
                        // onAfter still runs.
                        if (mCarLevelVo != null){
                            List<CarAllInfo> carsList = mCarLevelVo.getCars();
                            // A non-empty page replaces the list, resets paging and re-enables
                            // load more. An empty page shows the empty view and disables load
                            // more, so paging can't start from nothing.
                            if (carsList.size() > 0){
                                emptyView.setVisibility(View.GONE);
                                cars.clear();
                                cars.addAll(carsList);
                                adapter.notifyDataSetChanged();
                                pageNo = 1;
                                refreshLayout.setLoadMoreEnabled(true);
                            }else {
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setLoadMoreEnabled(false);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        ToastUtils.show(context,error);
                    }

                    @Override
                    public void onAfter(int id) {
                        // The refresh is ended in this callback rather than in onSuccess or
                        // onFailure.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreCars();
            }
        }, 200);
    }

    /**
     * 加载更多
     */
    private void loadMoreCars() {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没网了，请检查网络");
            refreshLayout.setLoadingMore(false);
            return;
        }
        // With nothing listed there is no first page to continue from, so no request is sent.
        if(cars.isEmpty()){
            refreshLayout.setLoadingMore(false);
            return;
        }
        RequestParams params=new RequestParams(this);
        // Example: after a refresh pageNo is 1, so page 2 is requested. A non-empty reply appends
        // and sets pageNo to 2. An empty reply only shows a toast and leaves pageNo unchanged, so
        // the next pull asks for page 2 again.
        params.put("pageNo", pageNo+1);//当前页码数
        params.put("pageSize", PAGE_SIZE);//每页条数
        if (!carType.equals("")) {
            params.put("carType",carType);
        }
        if (!rentType.equals("")) {
            params.put("longHireType", rentType);
        }
        if (!carModel.equals("")) {
            params.put("carModel",carModel);
        }
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL +"/rest/api/longHire/list")
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        CarAllVo mCarLevelVo = com.alibaba.fastjson.JSON.parseObject(result,CarAllVo.class);
                        if (mCarLevelVo != null){
                            List<CarAllInfo> carsList = mCarLevelVo.getCars();
                            if (carsList.size() > 0){
                                cars.addAll(carsList);
                                adapter.notifyDataSetChanged();
                                pageNo++;
                            }else {
                                ToastUtils.show(context,"没有更多了...");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        ToastUtils.show(context,error);
                    }

                    @Override
                    public void onAfter(int id) {
                        // Ends the loading-more state, just as onAfter in loadCars ends
                        // refreshing.
                        refreshLayout.setLoadingMore(false);
                    }
                });
    }






}
