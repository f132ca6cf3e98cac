/*
 * Shows a review screen that has only a titled toolbar with back navigation, and it loads no data.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import org.prinetix.StatusBarHelper;

public class AuditActivity extends BaseActivity {

    private Context context = this;
    private TextView titleView;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_audit);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_toolbar_title);
        // The toolbar's own title is blanked, so the heading text appears only in
        // tv_toolbar_title.
        toolbar.setTitle("");
        titleView.setText("资料审核");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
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
