/*
 * Lets the user choose between the ZuChe identity (rental user, type "1") and the CheZhu identity
 * (car owner, type "2"). Each identity can be chosen by tapping either its icon or its label. A
 * choice stores the type through SharedPrefs and, unless SharedPrefs.getTag reports true, sends a
 * JPush tag request with "rentaluser" or "carowner". It then opens the matching main activity and
 * finishes this one, so Back does not return to the selection.
 */
package trip.lebian.com.frogtrip.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.prinetix.StatusBarHelper;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.jpush.JPushManager;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/**
 * 身份选择页面
 */

public class SelectActivity extends BaseActivity {
    /**
     * Each identity has an icon and a label, and both views of a pair run the same steps in
     * onClick.
     */
    private ImageView zuCheIcon;
    private ImageView cheZhuIcon;
    private TextView cheZhuLabel;
    private TextView zuCheLabel;
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_selecte);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        // The translucent status bar is applied after setContentView, once the layout exists.
        statusBarHelper.setTranslucent();
    }

    @Override
    protected void initView() {
        zuCheIcon = (ImageView) findViewById(R.id.iv_ac_first_zuche);
        cheZhuIcon = (ImageView) findViewById(R.id.iv_ac_first_chezhu);
        cheZhuLabel = (TextView) findViewById(R.id.tv_ac_first_chezhu);
        zuCheLabel = (TextView) findViewById(R.id.tv_ac_first_zuche);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        zuCheIcon.setOnClickListener(this);
        cheZhuIcon.setOnClickListener(this);
        cheZhuLabel.setOnClickListener(this);
        zuCheLabel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through the switch and do nothing.
        if (v != null) {
            switch (v.getId()) {
                // This case and its label twin below share identical code, so a change to one
                // identity's steps has to be made in both of its cases.
                case R.id.iv_ac_first_zuche:
                    // The type is saved before navigating, and SettingActivity later reads it to
                    // pick its sections and which main activity to close on logout.
                    SharedPrefs.setType(this, "1");
                    // The tag request is sent only while SharedPrefs.getTag returns false; addTag
                    // itself does not change that flag.
                    if(!SharedPrefs.getTag(this)){
                        addTag("rentaluser");
                    }
                    startActivity(new Intent(this, ZuCheMainActivity2.class));
                    // finish() removes the selection screen from the back stack after the main
                    // screen is started.
                    finish();
                    break;
                case R.id.tv_ac_first_zuche:
                    SharedPrefs.setType(this, "1");
                    if(!SharedPrefs.getTag(this)){
                        addTag("rentaluser");
                    }
                    startActivity(new Intent(this, ZuCheMainActivity2.class));
                    finish();
                    break;
                case R.id.iv_ac_first_chezhu:
                    SharedPrefs.setType(this, "2");
                    if(!SharedPrefs.getTag(this)){
                        addTag("carowner");
                    }
                    startActivity(new Intent(this, CheZhuMainActivity.class));
                    finish();
                    break;
                case R.id.tv_ac_first_chezhu:
                    SharedPrefs.setType(this, "2");
                    if(!SharedPrefs.getTag(this)){
                        addTag("carowner");
                    }
                    startActivity(new Intent(this, CheZhuMainActivity.class));
                    finish();
                    break;
            }
        }
    }

    /**
     * Wraps the single tag in a set and sends it as a JPush tag request with action 2 (add) and
     * aliasAction false, which marks it as a tag operation rather than an alias one. The shared
     * static sequence is incremented before use, so each call carries a new number. For example,
     * if sequence is 4, this request is sent with 5.
     */
    public  void addTag(String tag) {
        Set<String> set = new LinkedHashSet<>();
        set.add(tag);
        JPushManager.TagRequest tagRequest = new JPushManager.TagRequest();
        tagRequest.action = 2;//设置请求类型为2（增加标签)
        JPushManager.sequence++;
        tagRequest.tags = set;//传入标签
        tagRequest.aliasAction = false;
        Log.e(TAG, "addTag: "+tagRequest.toString() );
        JPushManager.getInstance().handleAction(this, JPushManager.sequence, tagRequest);//更新标签

    }
}
