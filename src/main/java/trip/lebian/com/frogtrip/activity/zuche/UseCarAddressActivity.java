/*
 * Shows the signed-in user's list of car-use addresses fetched from the server and lets the user
 * pick one, edit one, or add a new one. The list lives in addressList, which is also handed to the
 * adapter, and every load refills that list and then refreshes the adapter. editMode is mirrored
 * in three places at once: the field, the adapter via setEditMode, and the toolbar menu label, and
 * every toggle updates all three together. In view mode, selecting an address returns it to the
 * calling screen and closes this one. Editing or adding opens another screen with request code 1,
 * and a RESULT_OK from it triggers a reload.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.AddressAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.listener.AddressSelectListener;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.UseAddressInfo;
import trip.lebian.com.frogtrip.vo.UserAddressVo;

public class UseCarAddressActivity extends BaseActivity {
    /**
     * Kept as a field so the anonymous listeners and HTTP callbacks below can use this activity as
     * their Context.
     */
    private Context context = this;
    private TextView titleView;   //标题
    private TextView menuView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView addressListButton;
    private AddressAdapter adapter;

    /**
     * Passed to the adapter in initData and later cleared and refilled in place by
     * loadAddressList, so positions reported by the adapter index into this list.
     */
    private List<UseAddressInfo> addressList = new ArrayList<>();
    private int editMode = 0;   //0 为查看模式，1为编辑模式


    @Override
    protected void setContent() {
        setContentView(R.layout.activity_user_address);
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked and the heading is shown through the custom title
        // TextView set below.
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.BLACK);
        menuView = (TextView) findViewById(R.id.tv_toolbar_menu);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("用车地址");
        menuView.setText("编辑");

        menuView.setTextColor(getResources().getColor(R.color.colorWhite));
        titleView.setTextColor(getResources().getColor(R.color.colorWhite));

        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        addressListButton = (TextView) findViewById(R.id.tv_ac_addresslist);
    }

    @Override
    protected void initData() {
        adapter = new AddressAdapter(UseCarAddressActivity.this, addressList);
        layoutManager = new LinearLayoutManager(UseCarAddressActivity.this);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        // Tapping an item always drops back to view mode first, then opens EditAddressActivity
        // with that address's id, name, phone and address under the same bundle keys used when
        // returning a selection.
        adapter.setOnItemClickListener(new AddressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                menuView.setText("编辑");
                editMode = 0;
                adapter.setEditMode(editMode);
                Intent intent = new Intent(context, EditAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", addressList.get(pos).getAddressId());
                bundle.putString("name", addressList.get(pos).getLinkman());
                bundle.putString("phone", addressList.get(pos).getPhone());
                bundle.putString("address", addressList.get(pos).getAddress());
                intent.putExtras(bundle);
                // Request code 1 is the same one used for NewAddressActivity, so onActivityResult
                // reloads the list after either screen reports success.
                startActivityForResult(intent, 1);
            }
        });

        // What a selection does depends on editMode. With 0 it returns the address to the caller
        // as RESULT_OK with keys id, name, phone and address, then finishes. With 1 it only leaves
        // edit mode.
        adapter.setAddressSelectListener(new AddressSelectListener() {
            @Override
            public void onSelect(int pos) {
                if (editMode == 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", addressList.get(pos).getAddressId());
                    bundle.putString("name", addressList.get(pos).getLinkman());
                    bundle.putString("phone", addressList.get(pos).getPhone());
                    bundle.putString("address", addressList.get(pos).getAddress());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    menuView.setText("编辑");
                    editMode = 0;
                    adapter.setEditMode(editMode);
                }

            }
        });

        // Runs once the adapter and listeners are in place, so the first response fills a list the
        // adapter already shows.
        loadAddressList();
    }


    /**
     * Without a network it only shows a toast and keeps the current list. Otherwise it posts to
     * the list endpoint with the stored user token as a Bearer header and shows a loading dialog
     * until the request ends.
     */
    private void loadAddressList() {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, "没网啦，请检查网络");
        } else {
            DialogUtils.showLoading(context, false);
            OkHttpUtils
                    .post()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/api/useCarAddress/list")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(context).getToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String s) {
                            UserAddressVo userAddressVo = com.alibaba.fastjson.JSON.parseObject(s, UserAddressVo.class);
                            // If parsing gives null, the previous contents of addressList stay as
                            // they were.
                            if (userAddressVo != null) {
                                List<UseAddressInfo> list = userAddressVo.getAddressList();
                                // The old entries are cleared before the new ones are added, so
                                // each load replaces the list rather than appending to it.
                                addressList.clear();
                                addressList.addAll(list);
                                adapter.refresh();
                            }
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            ToastUtils.show(context, s);
                            // The loading dialog is dismissed here in the failure path, and
                            // onAfter dismisses it as well.
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int i) {
                            DialogUtils.dismissLoading();
                        }
                    });
        }

    }

    @Override
    protected void initClick() {
        // Both views route to onClick below, which tells them apart by view id.
        menuView.setOnClickListener(this);
        addressListButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_toolbar_menu:
                    // The menu toggles between 0 and 1. Its label reads "编辑" in view mode and
                    // "取消编辑" in edit mode.
                    if (editMode == 0) {
                        menuView.setText("取消编辑");
                        editMode = 1;
                        adapter.setEditMode(editMode);
                    } else {
                        menuView.setText("编辑");
                        editMode = 0;
                        adapter.setEditMode(editMode);
                    }
                    break;
                case R.id.tv_ac_addresslist:
                    Intent intent = new Intent(context, NewAddressActivity.class);
                    // This uses request code 1 as well, so a successful add reloads the list
                    // through onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDownHandled = true;
        // In edit mode, Back only returns to view mode and the event is consumed. In view mode the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode != 0) {
            editMode = 0;
            adapter.setEditMode(editMode);
            menuView.setText("编辑");
        } else {
            isKeyDownHandled = super.onKeyDown(keyCode, event);
        }
        return isKeyDownHandled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with any other request code, or without RESULT_OK, leave the list untouched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadAddressList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
