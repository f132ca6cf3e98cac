/*
 * Shows which of two roles the user holds and switches to the other one. initData reads the role
 * code from SharedPrefs once: "1" is shown as the rental role and any other value as the owner
 * role. The button opens the other role's main screen, finishes other activities by name, and
 * stores the new code.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;

public class ExchangeActivity extends BaseActivity {
	private TextView titleText, identityText, switchButton;
	private ImageView identityImage;
	/**
	 * Role code cached in initData; switchIdentity uses this copy and does not read it again.
	 */
	private String identityType;

	@Override
	protected void setContent() {
		setContentView(R.layout.activity_exchange);
		new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
	}

	@Override
	protected void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleText = (TextView) findViewById(R.id.tv_toolbar_title);
		toolbar.setTitle("");
		titleText.setText("切换身份");
		setSupportActionBar(toolbar);
		setNavigationFinish(toolbar);
		setNavigationHomeAsUp(true);

		identityImage = (ImageView) findViewById(R.id.iv_ac_exchange_shenfen);
		identityText = (TextView) findViewById(R.id.tv_ac_exchange_shenfen);
		switchButton = (TextView) findViewById(R.id.tv_ac_set_loginout);
	}

	@Override
	protected void initData() {
		identityType = SharedPrefs.getType(this);
		if(identityType.equals("1")){//租车身份
			identityImage.setImageResource(R.drawable.img_ex_zuche);
			identityText.setText("您当前身份是“租车身份”");
			switchButton.setText("切换为“车主”身份");
		}else{//车主身份
			identityImage.setImageResource(R.drawable.img_ex_chezhu);
			identityText.setText("您当前身份是“车主身份”");
			switchButton.setText("切换为“租车”身份");
		}
	}

	@Override
	protected void initClick() {
		switchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.tv_ac_set_loginout:
					switchIdentity();
					break;
			}
		}
	}

	/**
	 * 切换身份
	 */
	private void switchIdentity() {
		if(identityType.equals("1")){//租车身份
			// The target screen is started before finishActivitiesNotMatching runs, and its class
			// name is the one passed, so the call is keyed to the screen just opened.
			Intent intent = new Intent(this,CheZhuMainActivity.class);
			startActivity(intent);
			app.finishActivitiesNotMatching("CheZhuMainActivity");
			SharedPrefs.setType(this,"2");
		}else if(identityType.equals("2")){//车主身份
			Intent intent = new Intent(this,ZuCheMainActivity2.class);
			startActivity(intent);
			app.finishActivitiesNotMatching("ZuCheMainActivity2");
			SharedPrefs.setType(this,"1");
		}
		// Shown after either branch. It is also shown when the code is neither "1" nor "2",
		// although nothing was switched in that case.
		ToastUtils.show(this, "切换成功");
	}

}
