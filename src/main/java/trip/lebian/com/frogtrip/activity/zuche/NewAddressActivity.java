/*
 * Collects a contact name, phone number and address for a car-use address, checks them, and posts
 * them to the server under the signed-in user's token. When the server answers, the saved address
 * is handed back to the calling screen as the activity result and the page closes. The toolbar's
 * "完成" text view is the only view wired to this activity's click handler, so every onClick call is
 * a submit attempt.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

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
import trip.lebian.com.frogtrip.vo.AddressNewVo;

/**
 * 新建地址页
 */
public class NewAddressActivity extends BaseActivity {

    /**
     * Held as a field so the anonymous request callback can show toasts against this activity.
     */
    private Context context = this;
    private TextView menuView;
    private TextView titleView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_new_address);
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.BLACK);
        menuView = (TextView) findViewById(R.id.tv_toolbar_menu);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("新建用车地址");
        menuView.setText("完成");
        menuView.setTextColor(getResources().getColor(R.color.colorWhite));
        titleView.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);

        nameEdit = (EditText) findViewById(R.id.et_ac_new_name);
        phoneEdit = (EditText) findViewById(R.id.et_ac_new_phone);
        addressEdit = (EditText) findViewById(R.id.et_ac_new_address);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        // Registers the activity itself, which is why onClick needs no check of which view was
        // tapped.
        menuView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Values are trimmed first, so input of only spaces, such as "   ", becomes "" and is
        // rejected as empty below.
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        // The empty check runs before the phone-format check, so a blank form shows only the
        // empty-input message.
        if (name.equals("") || phone.equals("") || address.equals("")) {
            ToastUtils.show(context, "输入内容不能为空");
        } else {
            if (!ViewUtil.isPhoneNumber(phone)) {
                ToastUtils.show(context, "请输入正确的手机号");
            } else {
                submitAddress(name, phone, address);
            }
        }
    }

    private void submitAddress(String name, String phone, String address) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context, "没有网了，请检查网络连接");
        } else {
            // The loading dialog opened here is closed in the callback, so every path after the
            // request starts must reach a dismiss.
            DialogUtils.showLoading(context, false);
            RequestParams params = new RequestParams();
            params.put("linkman", name);
            params.put("phone", phone);
            params.put("address", address);
            // The request is tagged with this activity, which lets requests be grouped by the
            // screen that made them.
            OkHttpUtils.post().tag(context)
                    .url(BaseURL.BASE_URL + "/rest/api/useCarAddress/put")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.getUserInfo(context).getToken())
                    .params(params.getParams()).build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The reply is expected to hold the stored address, including the
                            // server-assigned id that the form did not have.
                            AddressNewVo vo = JSON.parseObject(response, AddressNewVo.class);
                            // The caller reads the new address from the keys "id", "name", "phone"
                            // and "address", so renaming a key breaks the screen that receives it.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", vo.getAddress().getAddressId());
                            bundle.putString("name", vo.getAddress().getLinkman());
                            bundle.putString("phone", vo.getAddress().getPhone());
                            bundle.putString("address", vo.getAddress().getAddress());
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtils.show(context, message);
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int i) {
                            // Closes the loading dialog once the request has ended; on success the
                            // activity is already finishing at this point.
                            DialogUtils.dismissLoading();
                        }
                    });
        }
    }
}
