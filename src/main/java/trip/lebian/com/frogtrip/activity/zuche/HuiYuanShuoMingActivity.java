/*
 * Shows the membership rules page: a layout with a tinted status bar and a toolbar whose
 * navigation closes the screen. Its data and click hooks are empty, so all content comes from the
 * layout.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import org.prinetix.StatusBarHelper;

public class HuiYuanShuoMingActivity extends BaseActivity {

    private TextView titleText;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_hui_yuan_shuo_ming);
        // Status bar colour matches the other member-centre screens.
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        // The empty toolbar title leaves the centred title TextView as the only visible title.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleText.setText("会员说明");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);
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
