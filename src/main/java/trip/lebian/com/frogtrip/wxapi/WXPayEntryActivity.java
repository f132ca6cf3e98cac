/*
 * Receives WeChat payment results and sends each one to the screen that started the payment.
 * initData builds the API object and passes the launch intent to it; onNewIntent does the same for
 * later intents, and the SDK calls back onResp. Static flags on PayMenoyActivity and
 * RechargeActivity decide which flow a result belongs to. Each branch clears the flag it checked,
 * and the activity always finishes.
 */
package trip.lebian.com.frogtrip.wxapi;

import android.content.Intent;
import android.view.View;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import trip.lebian.com.frogtrip.activity.zuche.PayMenoyActivity;
import trip.lebian.com.frogtrip.activity.zuche.RechargeActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;

public class WXPayEntryActivity extends BaseActivity
        implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI wxApi;   //所有需要调用微信API的接口都通过这个接口调用
    private String appId;

    @Override
    protected void setContent() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        appId = "YOUR_WECHAT_APP_ID";
        wxApi = WXAPIFactory.createWXAPI(this, appId);   //创建一个api用于发送消息给微信
        // onNewIntent reuses wxApi, so initData has to run before any new intent arrives.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, not the one the activity was
        // launched with.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    //微信支付结果回调，按发起支付的页面分别处理
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {    //当调取微信支付接口时会执行这个生命周期
            // 0, -1 and -2 are the SDK's success, general error and user-cancel codes. Any other
            // code shows no toast and falls through to finish.
            if (resp.errCode == 0) {
                ToastUtils.showToast(this, "支付成功");

                // When both flags are set, the PayMenoyActivity check comes first, and the
                // recharge flag stays set.
                if (PayMenoyActivity.wxPayLaunched) {
                    PayMenoyActivity.wxPayLaunched = false;
                    /*** 修改行程状态 **/
                    SharedPrefs.saveString(getApplicationContext(), "tripStatus", "4");
                    // Stores tripStatus "4" in shared prefs, then opens ZuCheMainActivity2 with
                    // frompay set to true.
                    Intent intent = new Intent(this, ZuCheMainActivity2.class);
                    intent.putExtra("frompay", true);
                    startActivity(intent);
                } else if (RechargeActivity.wechatPayStarted) {
                    RechargeActivity.wechatPayStarted = false;
                    // On a successful recharge, the recharge screen is looked up by name through
                    // MyApplication and closed.
                    MyApplication.getInstance().getActivity("RechargeActivity").finish();
                }

            } else if (resp.errCode == -1) {
                ToastUtils.showToast(this, "支付失败");
                // On failure or cancel, only the flag is cleared; no screen is opened or closed.
                if (PayMenoyActivity.wxPayLaunched) {
                    PayMenoyActivity.wxPayLaunched = false;
                } else if (RechargeActivity.wechatPayStarted) {
                    RechargeActivity.wechatPayStarted = false;
                }
            } else if (resp.errCode == -2) {
                ToastUtils.showToast(this, "支付已取消");
                if (PayMenoyActivity.wxPayLaunched) {
                    PayMenoyActivity.wxPayLaunched = false;
                } else if (RechargeActivity.wechatPayStarted) {
                    RechargeActivity.wechatPayStarted = false;
                }
            }
        }
        // Runs for every response, including non-payment types, so this empty screen never stays
        // open.
        finish();
    }
}
