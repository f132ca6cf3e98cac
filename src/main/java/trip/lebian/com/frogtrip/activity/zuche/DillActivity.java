/*
 * Lists trips that have not been invoiced yet and lets the user tick them one by one or all at
 * once. It then opens the invoice detail screen with the chosen trip ids. A data-set observer on
 * the adapter recomputes the selected total, count and ids each time the adapter is notified, so
 * the summary line and the next button follow the check flag stored in each trip object. Loading
 * first refreshes the access token if its stored expiration has passed, then fetches the trips
 * behind a loading dialog. The select-all box and the row boxes share one check listener,
 * coordinated through ignoreCheckEvent.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.InvoiceAdapter;
import trip.lebian.com.frogtrip.activity.WebActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.CommonUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.FaPiaoUnInfo;
import trip.lebian.com.frogtrip.vo.FaPiaoVo;
import trip.lebian.com.frogtrip.vo.LoginVO;

/**
 * 按行程开票
 */

public class DillActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView titleView;
    private TextView menuView;
    private ListView listView;
    private CheckBox selectAllBox;
    private TextView detailView;
    private TextView nextButton;
    private Context context = this;
    private InvoiceAdapter adapter;
    private List<FaPiaoUnInfo> tripList = new ArrayList<FaPiaoUnInfo>();
    /**
     * Checked total, written only by the data-set observer; the next button compares it with 200.
     */
    private float totalPrice;
    /**
     * Null until the observer first runs, which happens on the first adapter notification.
     */
    private ArrayList<String> selectedTripIds;
    // set when the select-all box is unchecked programmatically, so its handler skips once
    private boolean ignoreCheckEvent = false;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_dill);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        menuView = (TextView) findViewById(R.id.tv_toolbar_menu);
        titleView.setText("按行程开票");
        menuView.setText("开票说明");

        listView = (ListView) findViewById(R.id.rv_ac_dill);
        selectAllBox = (CheckBox) findViewById(R.id.cb_ac_dill);
        detailView = (TextView) findViewById(R.id.tv_ac_dill_detail);
        nextButton = (TextView) findViewById(R.id.tv_ac_dill_next);
    }

    @Override
    protected void initData() {
        // The adapter wraps tripList by reference, so appending to tripList and notifying is
        // enough to show new rows.
        adapter = new InvoiceAdapter(tripList, this);
        listView.setAdapter(adapter);

        // Row check boxes report to this activity's onCheckedChanged, the same handler as the
        // select-all box.
        adapter.setCheckedListener(this);
        selectAllBox.setOnCheckedChangeListener(this);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Runs on every notifyDataSetChanged, so the total, ids and summary never lag
                // behind a check change. Example: a total of 210.5 is shown as 210.50 by the %.2f
                // format.
                totalPrice = adapter.getCheckedAmount();
                selectedTripIds = adapter.getCheckedTripIds();
                detailView.setText(adapter.getCheckedCount() + "个行程，共" + String.format("%.2f", totalPrice) + "元");
            }
        });
        loadTrips();
    }

    @Override
    protected void initClick() {
        menuView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (null != view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.tv_toolbar_menu:
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", BaseURL.BASE_URL + "/static/termsOfService/explain.html");
                    startActivity(intent);
                    break;
                case R.id.tv_ac_dill_next:
                    // Example: a total of 199.99 only shows the minimum-amount toast, while 200.00
                    // opens the detail screen.
                    if (totalPrice >= 200) {
                        intent = new Intent(context, DillDetailActivity.class);
                        // Selected ids are joined into a single string and passed in the "tripids"
                        // extra.
                        intent.putExtra("tripids", CommonUtil.joinList(selectedTripIds));
                        startActivity(intent);
                    } else {
                        ToastUtils.show(context, "单次开票金额不能低于200元呦");
                    }
                    break;
            }
        }
    }

    /**
     * 获取行程
     */
    public void loadTrips() {
        String expiration = SharedPrefs.getUserInfo(context).getExpiration();
        // Expired means the stored millisecond expiration is at or before now; the token is then
        // refreshed before the trip request.
        if (Long.parseLong(expiration) <= System.currentTimeMillis()) {
            // The loading dialog is shown on both branches. It is dismissed by the refresh failure
            // or by fetchInvoiceTrips' onAfter.
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get().tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getUserInfo(context).getRefreshToken())
                    .build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                    SharedPrefs.putString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                    SharedPrefs.putString(context, "token", loginVO.getAccessToken().getValue());
                    fetchInvoiceTrips();
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogUtils.dismissLoading();
                    ToastUtils.show(context, msg);
                }

                @Override
                public void onAfter(int code) {

                }
            });
        } else {
            DialogUtils.showLoading(context, false);
            fetchInvoiceTrips();
        }
    }

    /**
     * 获取可开票行程
     */
    private void fetchInvoiceTrips() {
        OkHttpUtils.get().tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/invoice/getTrip")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(this.context).getToken())
                .build().execute(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                FaPiaoVo faPiaoVo = JSON.parseObject(response, FaPiaoVo.class);
                if (null != faPiaoVo) {
                    List<FaPiaoUnInfo> noInvoiceTripList = faPiaoVo.getNoInvoiceTripList();
                    // Appends to the current list. The following notify also fires the observer,
                    // which rebuilds the summary from the new check states.
                    tripList.addAll(noInvoiceTripList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.show(context, msg);
            }

            @Override
            public void onAfter(int code) {
                DialogUtils.dismissLoading();
            }
        });
    }

    private void refreshAdapter() {
        // Posts the notify to the current thread's looper, so it runs after the current callback
        // returns rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_ac_dill:
                // Consumes the flag set just before the select-all box is unchecked from code, so
                // every row's check stays as it is.
                if (ignoreCheckEvent) {
                    ignoreCheckEvent = false;
                } else {
                    // Select-all sets every trip to the box's new state, followed by a single
                    // notify.
                    for (int i = 0; i < tripList.size(); i++) {
                        FaPiaoUnInfo tripBean = tripList.get(i);
                        tripBean.setCheck(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.cb_item_dill:
                // The row's list position is kept in the check box tag; the cast unboxes it.
                int position = (int) buttonView.getTag();
                FaPiaoUnInfo tripBean = tripList.get(position);
                tripBean.setCheck(isChecked);
                adapter.notifyDataSetChanged();
                boolean allChecked = true;
                for (int i = 0; i < tripList.size(); i++) {
                    FaPiaoUnInfo tripBeanTemp = tripList.get(i);
                    // If any trip is unchecked while select-all is on, the flag is raised before
                    // select-all is unchecked, so its handler does not clear every row.
                    if (!tripBeanTemp.isCheck() && selectAllBox.isChecked()) {
                        ignoreCheckEvent = true;
                        selectAllBox.setChecked(false);
                    }
                }
                for (int i = 0; i < tripList.size(); i++) {
                    FaPiaoUnInfo tripBeanTemp = tripList.get(i);
                    // allChecked stays true only if every trip matches the toggled trip's state,
                    // whether all checked or all unchecked.
                    if (tripBean.isCheck() != tripBeanTemp.isCheck()) {
                        allChecked = false;
                        break;
                    }
                }
                if (allChecked) {
                    // Example: with three trips and two checked, ticking the third makes all three
                    // match, so select-all becomes checked and its handler sets all three again;
                    // if all are unchecked and select-all is already off, nothing changes.
                    selectAllBox.setChecked(tripBean.isCheck());
                }
                break;
        }
    }
}
