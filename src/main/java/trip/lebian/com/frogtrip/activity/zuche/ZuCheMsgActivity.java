/*
 * Message screen that only sets up its toolbar with a title and back navigation; it loads no data
 * and handles no clicks.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import org.prinetix.StatusBarHelper;

/**
 * 租车消息
 */
public class ZuCheMsgActivity extends BaseActivity {

    private TextView titleView;
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_zu_che_msg);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");

        titleView.setText("我的消息");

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

    /**
     * Overrides the base click handler with an empty body, since no view here is given this
     * activity as its listener.
     */
    @Override
    public void onClick(View view) {

    }
}
