/*
 * Shows the member centre to a user who already has a membership, with the stored expiry date and
 * a link to the membership rules. initData reads the expiry time from SharedPrefs and shows it in
 * endTimeText, which initView finds first. The toolbar menu opens HuiYuanShuoMingActivity.
 * showPayDialog builds a pay-method popup whose option views send their clicks to this activity's
 * onClick.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.custom.PopupDialog;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.SharedPrefs;

public class HuiYuan2Activity extends BaseActivity {

    private TextView menuText;
    private TextView titleText;

    private TextView endTimeText;

    private Context context = this;

    private PopupDialog payDialog;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_hui_yuan2);
        // Tints the status bar after the layout is set.
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        menuText = (TextView) findViewById(R.id.tv_toolbar_menu);
        menuText.setText("会员说明");
        toolbar.setTitle("");
        titleText.setText("会员中心");
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);

        endTimeText = (TextView) findViewById(R.id.tv_endtime);
    }

    @Override
    protected void initData() {
        // The expiry string is shown exactly as stored, followed by a space and a suffix.
        String time = SharedPrefs.getUser(this).getVipTime();
        endTimeText.setText(time + " " + "到期");
    }

    @Override
    protected void initClick() {
        menuText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_toolbar_menu:
                    // The menu text is labelled as the membership rules link and opens that
                    // screen.
                    startActivity(new Intent(this, HuiYuanShuoMingActivity.class));
                    break;
            }
        }
    }


    /**
     * Inflates the pay-method layout and shows it centred in a PopupDialog kept in payDialog.
     */
    private void showPayDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.pay_vip_layout, null);
        // An empty listener makes the root view clickable, so taps on it are taken by the popup
        // content itself.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The WeChat and Alipay options send their clicks to this activity's onClick.
        view.findViewById(R.id.tv_wx).setOnClickListener(this);
        view.findViewById(R.id.tv_ali).setOnClickListener(this);
        payDialog = new PopupDialog(context, view, 50, Gravity.CENTER);
        payDialog.show();
    }
}
