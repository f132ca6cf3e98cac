/*
 * Collects invoice details for one or more trips and posts them to the invoice submit endpoint.
 * initView wires the form fields. The address picker fills the region text, and a collapsible row
 * reveals the extra company fields. Tapping submit first compares the stored access-token expiry
 * with the clock and refreshes it with the refresh token when it has passed. It then validates the
 * form and sends it. A loading dialog is opened before either path and closed on a validation
 * failure, a refresh failure or a finished submit. On success this screen and the activity
 * registered as "DillActivity" are both finished.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.AddressPicker;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.UserVo;

/**
 * 开票详情
 */
public class DillDetailActivity extends BaseActivity {
	private LinearLayout msgLayout, elseMsgLayout;
	private Context context = this;
	private RelativeLayout addressLayout;
	/**
	 * In practice this is the action of the next tap rather than the current state: while true,
	 * the next tap on the extra-info row shows msgLayout, and while false it hides it. It flips
	 * after every tap.
	 */
	private boolean expanded = true;// true表示展开；false表示折叠
	private ImageView addressArrow, arrowImage;
	private TextView titleText, addressText, tipText, submitText;
	private EditText registerPhoneEdit, registerAddressEdit, bankEdit, bankNumberEdit, remarkEdit;
	private EditText contactNameEdit, contactPhoneEdit, invoiceTitleEdit, emailEdit, detailAddressEdit, taxpayerIdEdit;
	// 开票类型(1个人/2公司)
	private int invoiceType = 0;
	/**
	 * Raw value of the "tripids" intent extra, sent unchanged as the tripIds form field;
	 * getStringExtra gives null when the extra is absent.
	 */
	private String tripIds;//行程id

	@Override
	protected void setContent() {
		setContentView(R.layout.activity_dill_detail);
		new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
	}

	@Override
	protected void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		setNavigationFinish(toolbar);
		setNavigationHomeAsUp(true);//左侧图片

		titleText = (TextView) findViewById(R.id.tv_toolbar_title);
		titleText.setText("开票信息");
		addressArrow = (ImageView) findViewById(R.id.iv_ac_dilldetail_address);
		arrowImage = (ImageView) findViewById(R.id.iv_ac_dilldetail_elsemsg);
		addressText = (TextView) findViewById(R.id.tv_ac_dill_detail_address);
		tipText = (TextView) findViewById(R.id.tv_green);

		addressLayout = (RelativeLayout) findViewById(R.id.rl_ac_dilldetail_address);
		elseMsgLayout = (LinearLayout) findViewById(R.id.ll_ac_dilldetail_elsemsg);
		msgLayout = (LinearLayout) findViewById(R.id.ll_ac_dilldetail_msg);

		remarkEdit = (EditText) findViewById(R.id.et_beizhu);// 备注
		detailAddressEdit = (EditText) findViewById(R.id.et_xiangxidizhi);// 详细地址
		contactPhoneEdit = (EditText) findViewById(R.id.et_lianxidianhua);// 联系电话
		contactNameEdit = (EditText) findViewById(R.id.et_lianxiren);// 联系人
		bankNumberEdit = (EditText) findViewById(R.id.et_banknumber);// 银行账号
		bankEdit = (EditText) findViewById(R.id.et_bank);// 银行
		registerPhoneEdit = (EditText) findViewById(R.id.et_zhucedianhua);// 注册电话
		registerAddressEdit = (EditText) findViewById(R.id.et_zhucedizhi);// 注册地址
		taxpayerIdEdit = (EditText) findViewById(R.id.et_shibiehao);//纳税人识别号
		invoiceTitleEdit = (EditText) findViewById(R.id.et_ac_dilldetail_taitou);//发票抬头
		emailEdit = (EditText) findViewById(R.id.et_email);// 邮箱

		submitText = (TextView) findViewById(R.id.tv_go);
	}

	@Override
	protected void initData() {
		// Must run after initView has assigned tipText, which highlightTipText reads.
		highlightTipText();

		Intent intent = getIntent();
		tripIds = intent.getStringExtra("tripids");//行程id
	}

	@Override
	protected void initClick() {
		addressLayout.setOnClickListener(this);
		elseMsgLayout.setOnClickListener(this);
		submitText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.rl_ac_dilldetail_address:
					// The arrow points up while the picker is open and is set back down in both
					// the pick callback and the cancel callback.
					addressArrow.setImageResource(R.mipmap.icon_up);
					AddressPicker addressPicker = new AddressPicker(this);
					addressPicker.setHideProvince(false);
					addressPicker.setHideCounty(false);
					addressPicker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
						@Override
						public void onAddressPicked(final Province province, City city, County county) {
							addressArrow.setImageResource(R.mipmap.icon_down);
							// Without a county only the province and city names are joined, with
							// no separator between them.
							if (county == null) {
								addressText.setText(province.getAreaName() + city.getAreaName());
							} else {
								addressText.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
							}
						}

						@Override
						public void onInitFailed() {
							ToastUtils.show(DillDetailActivity.this, "数据初始化失败");
						}
					});
					addressPicker.execute("北京", "北京", "大兴");
					addressPicker.setOnCancelListener(new AddressPicker.OnAddressPickCancelListener() {
						@Override
						public void onCancel() {
							addressArrow.setImageResource(R.mipmap.icon_down);
						}
					});
					break;
				case R.id.ll_ac_dilldetail_elsemsg:
					// The first tap (expanded still true) shows the section and turns the arrow
					// up; the second tap hides it and turns it down.
					if (expanded) {
						msgLayout.setVisibility(View.VISIBLE);
						arrowImage.setImageResource(R.mipmap.icon_up);
					} else {
						msgLayout.setVisibility(View.GONE);
						arrowImage.setImageResource(R.mipmap.icon_down);
					}
					expanded = !expanded;
					break;
				case R.id.tv_go:
					ensureTokenThenSubmit();
					break;
				default:
			}
		}
	}

	/**
	 * 把提示文字末尾13个字设为绿色并放大
	 */
	private void highlightTipText() {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		String string = tipText.getText().toString().trim();
		SpannableString spannableString = new SpannableString(string);
		// The span covers the last 13 characters, e.g. indices 7 to 20 for a 20-character tip. The
		// text is trimmed first, so trailing spaces are not counted. The tip must have at least 13
		// characters, otherwise the start index goes negative and setSpan throws.
		spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGreen)), string.length() - 13, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// AbsoluteSizeSpan with a single int argument sizes the text in pixels, so 30 is not
		// scaled by screen density.
		spannableString.setSpan(new AbsoluteSizeSpan(30), string.length() - 13, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableStringBuilder.append(spannableString);
		tipText.setText(spannableStringBuilder);
	}

	/**
	 * 更新token
	 */
	public void ensureTokenThenSubmit() {
		UserVo loginBean = SharedPrefs.loadUser(context);
		// The expiry is kept as a string of epoch milliseconds; parseLong throws if it is empty or
		// not numeric.
		long expirationTime = Long.parseLong(loginBean.getExpiration());
		// A value equal to the current time counts as expired, so a token expiring at this very
		// millisecond is refreshed.
		if (expirationTime <= System.currentTimeMillis()) {
			DialogUtils.showLoading(context, false);
			// The refresh call authenticates with the refresh token under the "Token" scheme,
			// unlike the "Bearer" access token that submitInvoice sends.
			OkHttpUtils.get().tag(context).url(BaseURL.BASE_URL + "/rest/oauth/refreshToken").addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
					.build().execute(new ResultCallback() {
				@Override
				public void onSuccess(String response) {
					LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
					// The new expiry and access token are saved before submitInvoice runs, because
					// submitInvoice reads its token again through SharedPrefs.loadUser.
					SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
					SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
					submitInvoice();
				}

				@Override
				public void onFailure(int responseCode, String response) {
					// A failed refresh shows the server text and closes the dialog; no submit is
					// attempted.
					ToastUtils.show(context, response);
					DialogUtils.dismissLoading();
				}

				// Left empty so the dialog stays open after a successful refresh until
				// submitInvoice closes it.
				@Override
				public void onAfter(int responseCode) {
				}
			});
		} else {
			// The dialog is opened on this path too, so submitInvoice can close it the same way
			// whichever path led to it.
			DialogUtils.showLoading(context, false);
			submitInvoice();
		}
	}

	/**
	 * 一切妥当就提交开票
	 */
	private void submitInvoice() {
		String registerPhone = registerPhoneEdit.getText().toString().trim();
		String registerAddress = registerAddressEdit.getText().toString().trim();
		String bank = bankEdit.getText().toString().trim();
		String bankNumber = bankNumberEdit.getText().toString().trim();
		String remark = remarkEdit.getText().toString().trim();
		String checkContractName = contactNameEdit.getText().toString().trim();
		String checkContractPhone = contactPhoneEdit.getText().toString().trim();
		String invoiceTitle = invoiceTitleEdit.getText().toString().trim();
		String detailedAddress = detailAddressEdit.getText().toString().trim();
		String taxpayerId = taxpayerIdEdit.getText().toString().trim();
		String region = addressText.getText().toString().trim();
		// The type comes from the title length alone. A title of up to 4 characters, e.g. a
		// 3-character personal name, gives 1 (personal); 5 or more gives 2 (company). An empty
		// title also gives 1 and then fails the check below.
		if (invoiceTitle.length() <= 4) {
			invoiceType = 1;//个人
		} else {
			invoiceType = 2;//公司
		}
		if (invoiceType == 1) {//个人
			if (invoiceTitle.equals("") || checkContractName.equals("") || checkContractPhone.equals("") || detailedAddress.equals("") || region.equals("")) {
				ToastUtils.show(context, "请将信息补全");
				DialogUtils.dismissLoading();
				return;
			}
		} else {//公司
			// Company invoices also require the taxpayer ID. Bank and registration fields are
			// optional for both types and are sent even when empty.
			if (taxpayerId.equals("") || invoiceTitle.equals("") || checkContractName.equals("") || checkContractPhone.equals("") || detailedAddress.equals("") || region.equals("")) {
				ToastUtils.show(context, "请将信息补全");
				DialogUtils.dismissLoading();
				return;
			}
		}
		RequestParams params = new RequestParams(context);
		params.putString("tripIds", tripIds);
		params.putString("userId", SharedPrefs.loadUser(context).getUserId());
		params.putString("rise", invoiceTitle); //发票抬头
		params.putInt("invoiceType", invoiceType);  //发票类型(1个人/2公司)
		params.putString("taxpayerId", taxpayerId);   //纳税人识别号
		params.putString("regAddress", registerAddress); //注册地址
		params.putString("regPhone", registerPhone);  //注册电话
		params.putString("bank", bank); //开户行
		params.putString("bankAccount", bankNumber);  //银行账户
		// taxpayerName is filled from the same invoice title that is sent as rise.
		params.putString("taxpayerName", invoiceTitle); //纳税人名称
		// region is whatever the address picker last wrote into addressText; it stays empty until
		// an address is picked.
		params.putString("area", region); //所在区域
		params.putString("address", detailedAddress);  //详细地址
		params.putString("phone", checkContractPhone);
		params.putString("email", emailEdit.getText().toString().trim());   //邮箱
		params.putString("remarkes", remark);   //备注
		PostFormBuilder postFormBuilder = (PostFormBuilder) OkHttpUtils.post().tag(this).url(BaseURL.BASE_URL + "/rest/api/invoice/sumbit").addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken());
		postFormBuilder.params(params.getParams());
		postFormBuilder.build().execute(new ResultCallback() {
			@Override
			public void onSuccess(String response) {
				// Closes the activity registered under the name "DillActivity" as well as this
				// one.
				app.finishActivity("DillActivity");
				DillDetailActivity.this.finish();
			}

			@Override
			public void onFailure(int responseCode, String response) {
				ToastUtils.show(context, response);
			}

			@Override
			public void onAfter(int responseCode) {
				// The loading dialog is closed here rather than in onSuccess or onFailure.
				DialogUtils.dismissLoading();
			}
		});

	}

}
