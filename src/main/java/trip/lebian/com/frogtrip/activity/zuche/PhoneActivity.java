/*
 * Shows the phone number stored in the user record and offers one action, which opens
 * UpdataActivity to change it.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.vo.UserVo;

/**
 * 个人中心--手机号
 *
 */
public class PhoneActivity extends BaseActivity {
    private TextView titleText;
    private TextView currentPhoneText;
    private TextView goText;


    @Override
    protected void setContent() {
        setContentView(R.layout.activity_phone);
        new StatusBarHelper(PhoneActivity.this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.tv_toolbar_title);
        titleText.setText("手机号");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        goText = findViewById(R.id.tv_ac_phone_go);
        currentPhoneText=findViewById(R.id.tv_ac_phone_current);
        // The number is read once here rather than in onResume, so a change made in UpdataActivity
        // appears only after this screen is opened again.
        UserVo user = SharedPrefs.loadUser(this);
        String phone = user.getPhone();
        currentPhoneText.setText(phone);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        // The activity's onClick handles the click and checks the view id.
        goText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view==null){
            return;
        }
        switch (view.getId()){
            case R.id.tv_ac_phone_go:
                // Nothing is expected back; this screen stays on the stack under UpdataActivity.
                startActivity(new Intent(this,UpdataActivity.class));
                break;
            default:
                break;
        }
    }
}
