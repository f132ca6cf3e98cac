/*
 * Shows the wallet balance and deposit status and opens the detail, recharge, deposit and invoice
 * screens. Every onResume checks connectivity, refreshes the access token if its stored expiry has
 * passed, then loads the account. The account response sets pocketStatus and the two deposit
 * amounts, which the deposit row later passes to CashActivity. A result code of 104 for request
 * 103 from the deposit screen changes the status label locally.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.UserVo;
import trip.lebian.com.frogtrip.vo.ZuChePocketVo;

/**
 * 我的钱包
 */
public class MyPocketActivity extends BaseActivity {
	private TextView titleText, dealStatusText, menuText, rechargeText, accountText, billText;
	/**
	 * 0 until an account load succeeds. It is then 1 when the deposit is sufficient and 2
	 * otherwise, and the deposit row ignores taps while it is 0.
	 */
	private int pocketStatus;
	/**
	 * depositPaid is the deposit the account already holds; payableAmount is the top-level deposit
	 * figure from the same response.
	 */
	private double depositPaid, payableAmount;
	private RelativeLayout depositLayout;
	private Context context = this;

	@Override
	protected void setContent() {
		setContentView(R.layout.activity_my_pocket);
		new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.colorGreen));
	}

	@Override
	protected void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		titleText = (TextView) findViewById(R.id.tv_toolbar_title);
		menuText = (TextView) findViewById(R.id.tv_toolbar_menu);
		titleText.setText("我的钱包");
		menuText.setText("明细");
		setSupportActionBar(toolbar);
		setNavigationFinish(toolbar);
		setNavigationHomeAsUp(true);

		accountText = (TextView) findViewById(R.id.tv_ac_pocket_account);//账户余额
		rechargeText = (TextView) findViewById(R.id.tv_ac_recharge_chongzhi);
		depositLayout = (RelativeLayout) findViewById(R.id.rl_ac_pocket_yajin);//充值 交押金布局
		billText = (TextView) findViewById(R.id.tv_ac_pocket_dill);
		dealStatusText = (TextView) findViewById(R.id.tv_ac_pocket_dillstatus);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in initData refreshes the figures each time the user comes back
		// from the recharge or deposit screens.
		refreshIfExpired();
	}

	@Override
	protected void initClick() {
		menuText.setOnClickListener(this);
		rechargeText.setOnClickListener(this);
		depositLayout.setOnClickListener(this);
		billText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.tv_toolbar_menu:
					startActivity(new Intent(this, BalanceDetailActivity.class));
					break;
				case R.id.tv_ac_recharge_chongzhi:
					startActivity(new Intent(MyPocketActivity.this, RechargeActivity.class));
					break;
				case R.id.rl_ac_pocket_yajin:
					// The values passed come from the latest successful load, which may be older
					// than this resume if the most recent load failed.
					if (pocketStatus == 1 || pocketStatus == 2) {
						Intent intent2 = new Intent(MyPocketActivity.this, CashActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", pocketStatus);
						bundle.putDouble("dill", depositPaid);
						bundle.putDouble("yingfu", payableAmount);
						intent2.putExtra("bundle", bundle);
						startActivityForResult(intent2, 103);
					}
					break;
				case R.id.tv_ac_pocket_dill:
					startActivity(new Intent(MyPocketActivity.this, DillActivity.class));
					break;
			}
		}
	}

	/**
	 * 检查网络后更新token
	 */
	private void refreshIfExpired() {
		// When offline, no loading dialog is opened and the previously shown figures stay on
		// screen.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			DialogUtils.showMessage(this, "没网啦，请检查网络");
			return;
		} else {
			UserVo loginBean = SharedPrefs.loadUser(context);
			long expirationTime = Long.parseLong(loginBean.getExpiration());
			// Same rule as elsewhere: an expiry equal to or before the current time triggers a
			// refresh before loading.
			if (expirationTime <= System.currentTimeMillis()) {
				DialogUtils.showLoading(context, false);
				OkHttpUtils.get().tag(context)
						.url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
						.addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
						.build().execute(new ResultCallback() {
					@Override
					public void onSuccess(String response) {
						LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
						SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
						SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
						loadAccount();
					}

					@Override
					public void onFailure(int responseCode, String response) {
						// After a refresh failure the account is not loaded, so the status and
						// amounts keep their last values.
						DialogUtils.dismissLoading();
						DialogUtils.showMessage(context, "加载失败，请稍后重试");
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						super.onError(call, e, id);
						DialogUtils.dismissLoading();
					}

					// Left empty so the dialog stays open through loadAccount, whose own onAfter
					// closes it.
					@Override
					public void onAfter(int responseCode) {

					}
				});

			} else {
				DialogUtils.showLoading(context, false);
				loadAccount();
			}
		}
	}

	/**
	 * 加载账户
	 */
	private void loadAccount() {
		String url = "/rest/api/account/get";
		OkHttpUtils.get().tag(this)
				.url(BaseURL.BASE_URL + url)
				.addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
				.build().execute(new ResultCallback() {
			@Override
			public void onSuccess(String response) {
				// An empty body leaves every field and pocketStatus unchanged.
				if (!response.isEmpty()) {
					ZuChePocketVo zuChePocketVo = JSON.parseObject(response, ZuChePocketVo.class);
					if (zuChePocketVo != null) {
						payableAmount = zuChePocketVo.getDeposit();
						float balanceAmount = zuChePocketVo.getAccount().getBalance();
						depositPaid = zuChePocketVo.getAccount().getDeposit();
						// For example, enoughDeposit 1 gives "已交" and status 1. enoughDeposit 0
						// gives "充值" when the deposit is 0 and "补交" when it is 100; both set
						// status 2.
						if (zuChePocketVo.getAccount().getEnoughDeposit() == 1) {  //已交 1
							dealStatusText.setText("已交");
							pocketStatus = 1;
						} else {
							if (depositPaid == 0) {
								dealStatusText.setText("充值");
							} else {
								dealStatusText.setText("补交");
							}
							pocketStatus = 2;
						}
						// The float balance is turned into text by concatenation, so 12.5 shows as
						// "12.5" and 12 shows as "12.0".
						accountText.setText(balanceAmount + "");
					}
				}
			}

			@Override
			public void onFailure(int responseCode, String response) {
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
				DialogUtils.dismissLoading();
			}

			@Override
			public void onAfter(int responseCode) {
				DialogUtils.dismissLoading();
			}
		});
	}


	/**
	 * 押金页面返回处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onResume runs after this callback and reloads the account, so this label lasts only
		// until the next successful load sets it again.
		if (requestCode == 103 && resultCode == 104) {
			dealStatusText.setText("补交");
		}
	}
}
