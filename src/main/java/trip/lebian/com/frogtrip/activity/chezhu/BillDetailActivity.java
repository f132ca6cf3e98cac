/*
 * Shows bill details as two ViewPager pages, an expense list and an account-log list, switched by
 * two tab TextViews. tabViews holds the tabs in page order, so tab i matches page i. The page
 * listener restyles every tab whenever a page is selected. Tab clicks only move the pager and
 * leave the styling to that listener.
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
import trip.lebian.com.frogtrip.fragment.AccountLogFragment;
import trip.lebian.com.frogtrip.fragment.ExpenseFragment;
import org.prinetix.StatusBarHelper;

public class BillDetailActivity extends BaseActivity {

    private TextView titleView, consumeTab, rechargeTab;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Page order is expense at 0 and account log at 1. It must match the order of tabViews and the
     * indexes used in onClick.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Filled in initView, and its order must line up with fragments.
     */
    private List<TextView> tabViews = new ArrayList<>();

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_bill_detail);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = findViewById(R.id.tv_toolbar_title);
        titleView.setText("账单明细");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        consumeTab = (TextView) findViewById(R.id.tv_ac_balance_xiaofei);
        rechargeTab = (TextView) findViewById(R.id.tv_ac_balance_chongzhi);
        viewPager = (ViewPager) findViewById(R.id.vp_ac_balancedetail);
        // The consume tab is added first so that it shares index 0 with the expense page.
        tabViews.add(consumeTab);
        tabViews.add(rechargeTab);
    }

    @Override
    protected void initData() {

        ExpenseFragment consumerFragment = new ExpenseFragment();
        Bundle consumeBundle = new Bundle();
        // Each fragment gets its list type from the "type" argument: "4" here and "5" for the
        // account log.
        consumeBundle.putString("type", "4");
        consumerFragment.setArguments(consumeBundle);
        fragments.add(consumerFragment);

        AccountLogFragment accountLogFragment = new AccountLogFragment();
        Bundle rechargeBundle = new Bundle();
        rechargeBundle.putString("type", "5");
        accountLogFragment.setArguments(rechargeBundle);
        fragments.add(accountLogFragment);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is attached only after this call, so the first tab is styled by hand.
        // The recharge tab keeps its layout styling until a page change.
        viewPager.setCurrentItem(0);
        consumeTab.setBackgroundResource(R.drawable.shape_tab_selected);
        consumeTab.setTextColor(Color.WHITE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets white text on the selected shape, and every other tab gets
                // black text on the unselected shape. For example, position 1 selects rechargeTab
                // and unselects consumeTab.
                for (int i = 0; i < tabViews.size(); i++) {
                    TextView tab = tabViews.get(i);
                    if (i == position) {
                        tab.setTextColor(Color.WHITE);
                        tab.setBackgroundResource(R.drawable.shape_tab_selected);
                    } else {
                        tab.setTextColor(Color.BLACK);
                        tab.setBackgroundResource(R.drawable.shape_tab_unselected);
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
        consumeTab.setOnClickListener(this);
        rechargeTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_ac_balance_xiaofei:
                    // Only moves the pager, and onPageSelected then restyles the tabs.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_ac_balance_chongzhi:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    }
}
