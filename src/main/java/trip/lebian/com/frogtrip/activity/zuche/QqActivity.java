/*
 * Shows a static screen from activity_qq; it sets only the layout, with no status bar color,
 * views, data or click handling.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.view.View;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;

public class QqActivity extends BaseActivity {
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_qq);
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
