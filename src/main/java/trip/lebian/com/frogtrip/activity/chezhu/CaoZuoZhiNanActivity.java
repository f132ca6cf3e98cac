/*
 * Maps each tapped row, by view id in onClick, to a string resource that holds a page path.
 * openWebPage prefixes that path with BASE_URL and hands it to WebActivity as the "url" extra.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.WebActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import org.prinetix.StatusBarHelper;

/**
 * Operating guide with six entries. Each entry opens a web page on the backend whose path comes
 * from a string resource.
 */
public class CaoZuoZhiNanActivity extends BaseActivity {

    private TextView titleView, stepOne, stepTwo,stepThree,stepFour,stepFive,stepSix;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_cao_zuo_zhi_nan);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = findViewById(R.id.tv_toolbar_title);
        titleView.setText("操作指南");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        stepOne = findViewById(R.id.tv_ac_zhinan_one);
        stepTwo = findViewById(R.id.tv_ac_zhinan_two);
        stepThree = findViewById(R.id.tv_ac_zhinan_three);
        stepFour = findViewById(R.id.tv_ac_zhinan_four);
        stepFive = findViewById(R.id.tv_ac_zhinan_five);
        stepSix = findViewById(R.id.tv_ac_zhinan_six);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        // All six rows share this activity as listener, and onClick tells them apart by id.
        stepOne.setOnClickListener(this);
        stepTwo.setOnClickListener(this);
        stepThree.setOnClickListener(this);
        stepFour.setOnClickListener(this);
        stepFive.setOnClickListener(this);
        stepSix.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on any view outside the six ids does nothing.
        switch (v.getId()){
            case R.id.tv_ac_zhinan_one:
                openWebPage(getString(R.string.howrenzheng));
                break;
            case R.id.tv_ac_zhinan_two:
                openWebPage(getString(R.string.howshenhe));
                break;
            case R.id.tv_ac_zhinan_three:
                openWebPage(getString(R.string.howgongxiang));
                break;
            case R.id.tv_ac_zhinan_four:
                openWebPage(getString(R.string.howlook));
                break;
            case R.id.tv_ac_zhinan_five:
                openWebPage(getString(R.string.howali));
                break;
            case R.id.tv_ac_zhinan_six:
                openWebPage(getString(R.string.howtixian));
                break;
        }
    }

    /**
     * Joins the address by plain concatenation with no separator added, so the resource path must
     * supply any slash it needs.
     */
    public void openWebPage(String pagerUrl) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", BaseURL.BASE_URL + pagerUrl);
        startActivity(intent);
    }
}
