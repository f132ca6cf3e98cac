/*
 * Lets the user edit or delete one saved car-use address that the launching screen passes in as
 * intent extras. initView finds the toolbar and the three input fields, and initData then fills
 * those fields from the extras, so it must run after initView. Tapping the toolbar menu checks the
 * inputs and posts the update. Tapping the delete text sends a delete request. Both requests use
 * the same addressId, show a loading dialog while they run, and on success return RESULT_OK and
 * close the screen.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;

public class EditAddressActivity extends BaseActivity {

    private TextView menuText, deleteText;
    private TextView titleText;

    private EditText nameEdit, phoneEdit, addressEdit;

    /**
     * Values copied from the extras in initData; addressId stays null when no extras are present
     * and is sent as-is by both requests.
     */
    private String name, phone, address, addressId;
    /**
     * Alias for this activity, so the anonymous callbacks below can reach the activity without a
     * qualified this.
     */
    private Context context = this;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_edit_address);
    }

    @Override
    protected void initView() {
        // toolbar is a field inherited from BaseActivity; it must be assigned before
        // setSupportActionBar and setNavigationFinish use it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.BLACK);
        menuText = (TextView) findViewById(R.id.tv_toolbar_menu);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        titleText.setText("编辑用车地址");
        menuText.setText("完成");
        menuText.setTextColor(getResources().getColor(R.color.colorWhite));
        titleText.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);

        nameEdit = (EditText) findViewById(R.id.et_ac_new_name);
        phoneEdit = (EditText) findViewById(R.id.et_ac_new_phone);
        addressEdit = (EditText) findViewById(R.id.et_ac_new_address);

        deleteText = (TextView) findViewById(R.id.tv_ac_editaddress_delete);
    }

    @Override
    protected void initData() {
        // Without extras, the fields stay empty and addressId stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            addressId = bundle.getString("id");
            name = bundle.getString("name");
            phone = bundle.getString("phone");
            address = bundle.getString("address");
            nameEdit.setText(name);
            phoneEdit.setText(phone);
            addressEdit.setText(address);
            // Puts the cursor after the prefilled name; length() needs a non-null "name" extra.
            nameEdit.setSelection(name.length());
        }
    }

    @Override
    protected void initClick() {
        // Both listeners point to this activity, so onClick below tells them apart by view id.
        menuText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_toolbar_menu:
                    // Trimming means input made only of whitespace counts as empty in the check
                    // below.
                    String newName = nameEdit.getText().toString().trim();
                    String newPhone = phoneEdit.getText().toString().trim();
                    String newAddress = addressEdit.getText().toString().trim();
                    // Emptiness is checked before phone format, so at most one toast is shown and
                    // saveAddress runs only when both checks pass.
                    if (newName.equals("") || newPhone.equals("") || newAddress.equals("")) {
                        ToastUtils.show(context, "输入内容不能为空");
                    } else if (!ViewUtil.isPhoneNumber(newPhone)) {
                        ToastUtils.show(context, "请输入正确的手机号");
                    } else {
                        saveAddress(newName, newPhone, newAddress);
                    }
                    break;
                case R.id.tv_ac_editaddress_delete:
                    // Deletes the record the screen was opened with, using the id from the extras,
                    // not any edited value.
                    deleteAddress(addressId);
                    break;
            }
        }
    }

    /**
     * Sends a GET delete for the given id; without a network connection it only shows a toast and
     * sends nothing.
     */
    private void deleteAddress(String id) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没有网了，请检查网络连接");
        } else {
            // The loading dialog shown here is dismissed in onFailure and again in onAfter.
            DialogUtils.showLoading(context, false);
            RequestParams requestParams = new RequestParams();
            requestParams.put("addressId", id);
            // The request is tagged with this activity and authorised with a Bearer token read
            // from the stored user.
            GetBuilder builder = OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/api/backAddress/del")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken());
            builder.params(requestParams.getParams()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // RESULT_OK tells the launching screen that the address list changed.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtils.show(context, message);
                    DialogUtils.dismissLoading();
                }

                @Override
                public void onAfter(int code) {
                    DialogUtils.dismissLoading();
                }
            });
        }
    }

    /**
     * Posts the edited name, phone and address as a form update for the current addressId, with
     * the same offline check, loader and result handling as deleteAddress.
     */
    private void saveAddress(String newName, String newPhone, String newAddress) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没有网了，请检查网络连接");
        } else {
            DialogUtils.showLoading(context, false);
            RequestParams requestParams = new RequestParams();
            // The server names the contact-name form field "linkman".
            requestParams.put("linkman", newName);
            requestParams.put("phone", newPhone);
            requestParams.put("address", newAddress);
            requestParams.put("addressId", addressId);
            PostFormBuilder builder = OkHttpUtils.post().tag(context).url(BaseURL.BASE_URL + "/rest/api/useCarAddress/put")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getUser(context).getToken());
            builder.params(requestParams.getParams()).build().execute(new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    ToastUtils.show(context, message);
                    DialogUtils.dismissLoading();
                }

                @Override
                public void onAfter(int code) {
                    DialogUtils.dismissLoading();
                }
            });
        }
    }
}
