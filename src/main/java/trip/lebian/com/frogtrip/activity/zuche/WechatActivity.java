/*
 * Shows the activity_wechat layout through the setContent hook; the view, data and click hooks and
 * the click handler are all empty, so the screen has no behavior.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.view.View;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;

public class WechatActivity extends BaseActivity {

	@Override
	protected void setContent() {
		setContentView(R.layout.activity_wechat);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initClick() {

	}

	@Override
	public void onClick(View v) {

	}
}
