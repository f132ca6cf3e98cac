/*
 * Shows the vehicle owner's wallet: withdrawable profit, device deposit status, and links to the
 * bill details, withdrawal and deposit screens. Each onResume calls checkTokenAndLoad. If the
 * stored expiration time has passed, it first refreshes the access token and then calls
 * fetchAccount; otherwise it calls fetchAccount directly. fetchAccount fills the deposit, profit
 * and enoughDeposit fields, which onClick later reads to decide whether the withdrawal and deposit
 * screens may open. The activity registers with EventBus in initData and unregisters in onDestroy,
 * and in between setLoadStatus receives Float events to show a reduced balance.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.ZuChePocketAccountInfo;
import trip.lebian.com.frogtrip.vo.ZuChePocketVo;

/**
 * 车主钱包
 */

public class CheZhuPocketActivity extends BaseActivity {
    private TextView titleView,menuView;
    private TextView goView;
    private TextView moneyView,statusView;
    private Context context=this;
    /**
     * NaN means no account data has loaded yet, and the deposit click checks for it.
     */
    private float deposit=Float.NaN;
    /**
     * Stays 0 until fetchAccount sets it, so the withdraw click only shows a toast before the
     * first load.
     */
    private float profit;
    /**
     * The server sets 0 or 1 here; the starting 10 matches neither, so the status text is left as
     * it is until a load.
     */
    private int enoughDeposit=10;
    private RelativeLayout depositLayout;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_che_zhu_pocket);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.colorGreen));
    }

    @Override
    protected void initView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        titleView= (TextView) findViewById(R.id.tv_toolbar_title);
        menuView= (TextView) findViewById(R.id.tv_toolbar_menu);
        toolbar.setTitle("");
        titleView.setText("我的钱包");
        menuView.setText("明细");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        goView= (TextView) findViewById(R.id.tv_ac_chezhupocket_go);
        moneyView= (TextView) findViewById(R.id.tv_ac_chezhupocket_money);
        depositLayout= (RelativeLayout) findViewById(R.id.rl_ac_pocket_yajin);
        statusView= (TextView) findViewById(R.id.tv_ac_pocket_dillstatus);
    }

    @Override
    protected void initData() {
        // Paired with the unregister in onDestroy, so setLoadStatus only gets events while the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initClick() {
        goView.setOnClickListener(this);
        menuView.setOnClickListener(this);
        depositLayout.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from DepositActivity or ChezhuYajinActivity reloads
        // the wallet.
        checkTokenAndLoad();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_toolbar_menu:
                startActivity(new Intent(this,BillDetailActivity.class));
                break;
            case R.id.tv_ac_chezhupocket_go:
                if(profit<=0){
                    ToastUtils.showToast(context,"没有可提现的金额");
                }else{
                    Intent intent=new Intent(this,DepositActivity.class);
                    // Passes profit as a float extra under "money".
                    intent.putExtra("money",profit);
                    startActivity(intent);
                }
                break;
            case R.id.rl_ac_pocket_yajin:
                // Opens the deposit screen only when enoughDeposit is no longer 10 and
                // deposit has been set, meaning both differ from their starting values.
                if(!(enoughDeposit ==10)&&!Float.isNaN(deposit)) {
                    Intent yajinintent = new Intent(context, ChezhuYajinActivity.class);
                    // Sent as a string, so 1 becomes "1".
                    yajinintent.putExtra("status", enoughDeposit + "");
                    yajinintent.putExtra("yajin", deposit);
                    startActivity(yajinintent);
                }
                break;

        }
    }

    /**
     * 先判断token，如果过期，更新token ，然后再获取账户信息，否则直接获取
     */
    private void checkTokenAndLoad() {
        // Without a network nothing is loaded, and the fields keep their previous values.
        if(!NetworkUtils.isNetworkAvailable(this)){
            DialogUtils.showMessage(this,"没网啦，请检查网络");
            return;
        }
        String expiration = SharedPrefs.getLoginInfo(context).getExpiration();
        // expiration is parsed as a long and compared with System.currentTimeMillis(); an equal
        // value also counts as expired and triggers a refresh.
        if(Long.parseLong(expiration)<=System.currentTimeMillis()){
            // The loading dialog stays up across both requests: this onAfter is empty, and
            // fetchAccount's onAfter or the failure and error handlers here dismiss it.
            DialogUtils.showLoading(context,false);
            OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL+"/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.getLoginInfo(context).getRefreshToken()).build().execute(new ResultCallback() {
                @Override
                public void onAfter(int id) {

                }

                @Override
                public void onSuccess(String s) {
                    LoginVO loginVO = JSON.parseObject(s, LoginVO.class);
                    // The new expiration and token are saved before fetchAccount is called, so
                    // they are in SharedPrefs when it builds its Authorization header.
                    SharedPrefs.putString(context,"expiration",loginVO.getAccessToken().getExpiration()+"");
                    SharedPrefs.putString(context,"token",loginVO.getAccessToken().getValue());
                    fetchAccount();
                }

                @Override
                public void onFailure(int i, String s) {
                    DialogUtils.dismissLoading();
                    ToastUtils.showToast(context,"获取账户信息失败");
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    DialogUtils.dismissLoading();
                }


            });
        }else{
            DialogUtils.showLoading(context,false);
            fetchAccount();
        }


    }

    /**
     * 钱包信息查询
     */
    private void fetchAccount() {
        OkHttpUtils.get().tag(this).url(BaseURL.BASE_URL+"/rest/api/account/get")
                .addHeader("Authorization", "Bearer " + SharedPrefs.getLoginInfo(context).getToken()).build().execute(new ResultCallback() {
            @Override
            public void onAfter(int id) {
                // Runs after success and failure alike, and closes the dialog opened by
                // checkTokenAndLoad.
                DialogUtils.dismissLoading();
            }

            @Override
            public void onSuccess(String s) {
                // An empty body returns early and leaves deposit, profit and enoughDeposit
                // unchanged.
                if(s.isEmpty())
                    return;
                else{
                    ZuChePocketVo pocketVo = JSON.parseObject(s, ZuChePocketVo.class);
                    if(pocketVo!=null){
                        ZuChePocketAccountInfo accountInfo = pocketVo.getAccount();
                        // deposit is set even when the account info is null. The deposit click
                        // also needs enoughDeposit to have changed, so it stays disabled in that
                        // case.
                        deposit=(float)pocketVo.getDeviceDeposit();
                        if(accountInfo!=null) {
                            profit=accountInfo.getProfit();
                            moneyView.setText(accountInfo.getProfit()+"");
                            enoughDeposit = accountInfo.getEnoughDeviceDeposite();
                            // Only 0 and 1 have texts; any other value keeps the text already
                            // shown.
                            if(enoughDeposit==0){
                                statusView.setText("未交");
                            }else if(enoughDeposit==1){
                                statusView.setText("已交");
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissLoading();
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLoadStatus(Float money){
        // profit itself is not reduced, so the next onResume load replaces this text. Example:
        // profit 100 and an event of 30 show "70.0元".
        moneyView.setText((profit-money)+"元");
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy(), so EventBus delivers no events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
