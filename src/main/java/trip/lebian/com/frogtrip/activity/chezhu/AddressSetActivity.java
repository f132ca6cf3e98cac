/*
 * Lists the user's saved return-car addresses from the server and lets them pick, edit, add or
 * delete one. loadAddresses and removeAddress each check the network and refresh the access token
 * when its stored expiration has passed. Then they call fetchAddressList or requestRemoveAddress,
 * and a successful delete reloads the list. Picking a row returns its id and address to the caller
 * with RESULT_OK. Editing or adding opens AddressActivity with request code 100, and a RESULT_OK
 * from it triggers a reload.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.AddressAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.ItemRemoveRecyclerView;
import trip.lebian.com.frogtrip.custom.OnItemActionListener;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.AddressItem;
import trip.lebian.com.frogtrip.vo.AddressVo;
import trip.lebian.com.frogtrip.vo.LoginVO;

public class AddressSetActivity extends BaseActivity {
    private TextView titleView;
    private RelativeLayout addLayout;
    private ItemRemoveRecyclerView recyclerView;
    private View emptyView;
    private Context context = this;
    private LinearLayoutManager layoutManager;
    private AddressAdapter addressAdapter;
    /**
     * Positions from the click and delete callbacks index straight into this list, so it must stay
     * in step with what the adapter shows; fetchAddressList refills it in place.
     */
    private ArrayList<AddressItem> addressList = new ArrayList<>();


    @Override
    protected void setContent() {
        setContentView(R.layout.activity_address_set);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleView.setText("还车地址");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        recyclerView = (ItemRemoveRecyclerView) findViewById(R.id.rv_address_set);
        emptyView = findViewById(R.id.layout_empty);
        addLayout = (RelativeLayout) findViewById(R.id.rl_ac_addressset_add);

    }

    @Override
    protected void initData() {
        addressAdapter = new AddressAdapter(this, addressList);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(addressAdapter);
        // The recycler view's own row click selects an address and closes the screen, and its
        // delete action goes through removeAddress.
        recyclerView.setOnItemClickListener(new OnItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                // This intent is not started; it only carries addressId and address back to the
                // caller through setResult.
                Intent intent = new Intent(AddressSetActivity.this, CheZhuSetActivity.class);
                intent.putExtra("addressId", addressList.get(position).getAddressId());
                intent.putExtra("address", addressList.get(position).getAddress());
                setResult(RESULT_OK, intent);
                AddressSetActivity.this.finish();
            }

            @Override
            public void onItemDelete(int position) {
                removeAddress(addressList.get(position));
            }
        });
        // The adapter's click callback, separate from the row click above, opens AddressActivity
        // with this item's id, so postAddress there sends addressId and edits this address.
        addressAdapter.setItemClickListener(new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, AddressActivity.class);
                intent.putExtra("addressId", addressList.get(position).getAddressId());
                startActivityForResult(intent, 100);
            }
        });
        // Loads right away so the list appears as soon as the screen opens.
        loadAddresses();
    }

    private void removeAddress(final AddressItem item) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            // The new expiration and token are saved before requestRemoveAddress
                            // builds its Bearer header.
                            SharedPrefs.saveString(AddressSetActivity.this.context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(AddressSetActivity.this.context, "token", vo.getAccessToken().getValue());
                            requestRemoveAddress(item);
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            // A failed refresh closes the dialog and skips the delete; unlike
                            // AddressActivity, no message is shown.
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissLoading();
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            requestRemoveAddress(item);
        }

    }

    private void requestRemoveAddress(AddressItem item) {
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/backAddress/del")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .addParams("addressId", item.getAddressId())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // On success the whole list is fetched again instead of removing the row
                        // locally; loadAddresses reopens the loading dialog and fetchAddressList's
                        // onAfter closes it.
                        loadAddresses();
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        // Failure shows the server message and closes the dialog here, since
                        // onAfter does nothing in this call.
                        ToastUtils.showToast(AddressSetActivity.this.context, msg);
                        DialogUtils.dismissLoading();
                    }

                    @Override
                    public void onAfter(int id) {

                    }
                });
    }

    private void loadAddresses() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(AddressSetActivity.this.context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(AddressSetActivity.this.context, "token", vo.getAccessToken().getValue());
                            fetchAddressList();
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissLoading();
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            fetchAddressList();
        }
    }

    private void fetchAddressList() {
        // The list is requested by POST with no parameters; the Bearer token alone selects whose
        // addresses come back.
        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/backAddress/list")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AddressVo vo = JSON.parseObject(result, AddressVo.class);
                        // A null body or an empty list hides the recycler and shows the empty
                        // view. addressList keeps its previous entries, so a row deleted as the
                        // last address is hidden rather than cleared.
                        if (vo != null) {
                            ArrayList<AddressItem> backAddressList = vo.getBackAddressList();
                            if (backAddressList != null && backAddressList.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                addressList.clear();
                                addressList.addAll(backAddressList);
                                // The adapter is told to redraw only after addressList has been
                                // fully refilled.
                                addressAdapter.refresh();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        ToastUtils.showToast(AddressSetActivity.this.context, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        // onAfter closes the loading dialog opened by loadAddresses, whichever way
                        // the request ends.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    @Override
    protected void initClick() {
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressActivity.class);
                // An empty addressId makes AddressActivity treat the pick as a new address.
                intent.putExtra("addressId", "");
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edit and add both use request code 100, so either a saved edit or a new address reloads
        // the list; cancelling AddressActivity leaves it unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadAddresses();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
