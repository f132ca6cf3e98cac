/*
 * Shows a two-page message screen: a consumption page and a recharge page, each a
 * MsgActivityFragment given a "type" argument, hosted in a ViewPager under two TextView tabs.
 * initView collects the tabs into tabViews in page order. initData builds the fragments and adds a
 * page listener that restyles the tabs, so it needs the views from initView. A tap on a tab only
 * moves the pager, so swipes and taps share one path for tab appearance.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.FragmentListPagerAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.fragment.MsgActivityFragment;
import org.prinetix.StatusBarHelper;

/**
 * 消息页面
 */

public class MsgActivity extends BaseActivity {

    private TextView titleView;
    private ViewPager viewPager;
    private TextView consumeTab;
    private TextView rechargeTab;
    private FragmentListPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tabs in the same order as the pager's pages, so a page position indexes its tab directly.
     */
    private List<TextView> tabViews = new ArrayList<>();
    /**
     * Index of the last page reported by onPageSelected; it starts at 0 to match the page the
     * pager opens on.
     */
    private int currentIndex = 0; //默认选中第一个Tab

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_msg);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleView.setText("消息");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        consumeTab = (TextView) findViewById(R.id.tv_ac_balance_xiaofei);
        rechargeTab = (TextView) findViewById(R.id.tv_ac_balance_chongzhi);
        viewPager = (ViewPager) findViewById(R.id.vp_ac_msg);
        // The order of adding matters: index 0 must be the consumption tab to match fragment 0,
        // and index 1 the recharge tab.
        tabViews.add(consumeTab);
        tabViews.add(rechargeTab);
    }

    @Override
    protected void initData() {
        for (int i = 0; i < 2; i++) {
            String type = ""; //消息类型 4-消费，0/1/2-充值
            if (i == 0) {
                // Page 0 gets type "4"; page 1 gets the single comma-joined string "0,1,2" rather
                // than three separate values.
                type = "4";
            } else {
                type = "0,1,2";
            }
            MsgActivityFragment fragment = new MsgActivityFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        // The adapter serves fragments in list order, so page 0 is consumption and page 1 is
        // recharge.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The pager already starts at page 0, so setCurrentItem(0) reports no selection change,
        // and the first tab is styled here directly instead of through the listener.
        consumeTab.setBackgroundResource(R.drawable.shape_tab_selected);
        consumeTab.setTextColor(Color.WHITE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Restyles every tab: the tab at position gets white text on the selected shape, and
            // all others get black text on the unselected shape. For example, position 1 styles
            // rechargeTab as selected and consumeTab as unselected.
            @Override
            public void onPageSelected(int position) {
                //当前页选中
                for (int i = 0; i < tabViews.size(); i++) {
                    TextView view = tabViews.get(i);
                    if (i == position) {
                        currentIndex = i;
                        view.setTextColor(Color.WHITE);
                        view.setBackgroundResource(R.drawable.shape_tab_selected);
                    } else {
                        view.setTextColor(Color.BLACK);
                        view.setBackgroundResource(R.drawable.shape_tab_unselected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initClick() {
        // Both taps go to this activity's onClick below.
        consumeTab.setOnClickListener(this);
        rechargeTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_balance_xiaofei: //消费
                    // This only moves the pager; the tab styling then follows from onPageSelected.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_ac_balance_chongzhi: //充值
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    }
}
