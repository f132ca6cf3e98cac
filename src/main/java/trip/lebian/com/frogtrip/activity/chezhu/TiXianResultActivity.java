/*
 * Shows a withdrawal result screen whose only behaviour is a toolbar menu item that closes it.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.view.View;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import org.prinetix.StatusBarHelper;

/**
 * Description: 车主提现结果
 */

public class TiXianResultActivity extends BaseActivity {
    private TextView titleView;
    private TextView menuView;
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_ti_xian_result);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        // This is the only view given a click listener, in initClick.
        menuView = (TextView) findViewById(R.id.tv_toolbar_menu);
    }

    @Override
    protected void initData() {

    }
    @Override
    protected void initClick() {
        menuView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v != null){
            switch (v.getId()){
                // Tapping the toolbar menu finishes this activity, which returns to the previous
                // screen on the back stack.
                case R.id.tv_toolbar_menu: //关闭页面
                    finish();
                    break;
            }
        }
    }
}
