/*
 * Shows the vehicle owner's message screen as two swipeable pages, an expense list and an account
 * log list, each with its own text tab above the pager. initView finds the toolbar, the two tab
 * TextViews and the ViewPager. initData builds both fragments with their arguments, gives them to
 * a FragmentListPagerAdapter and styles the first tab. The fragments list and the tabViews list
 * keep the same index order, so a page position also picks its tab, and a page-change listener
 * restyles every tab when a page is selected.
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

/**
 * 车主的消息界面
 */

public class CheZhuMsgActivity extends BaseActivity {
    /**
     * Pages in display order: index 0 is the expense page and index 1 the account log page,
     * matching tabViews.
     */
    private List<Fragment> fragments;
    private FragmentListPagerAdapter pagerAdapter;
    private TextView titleView;
    private TextView consumeTab,rechargeTab;
    private ViewPager viewPager;
    /**
     * Tabs in the same order as fragments, so onPageSelected can style the tab at the selected
     * page position.
     */
    private List<TextView> tabViews;

    /**
     * Both lists are created here, so initView and initData can add to them without null checks.
     */
    public CheZhuMsgActivity() {
        this.fragments = new ArrayList<Fragment>();
        this.tabViews=new ArrayList<TextView>();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_che_zhu_msg);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        titleView= (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        titleView.setText("消息");
        setNavigationFinish(toolbar);
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        consumeTab= (TextView) findViewById(R.id.tv_ac_balance_xiaofei);
        rechargeTab= (TextView) findViewById(R.id.tv_ac_balance_chongzhi);
        viewPager=(ViewPager)findViewById(R.id.vp_ac_msg);
        // The order added here must match the fragment order in initData: the consume tab first,
        // then the recharge tab.
        tabViews.add(consumeTab);
        tabViews.add(rechargeTab);
    }

    @Override
    protected void initData() {
        ExpenseFragment expenseFragment = new ExpenseFragment();
        // Both fragments read their operate types from the "type" argument, as in BillDetailActivity.
        Bundle expenseBundle = new Bundle();
        expenseBundle.putString("type", "4");
        expenseFragment.setArguments(expenseBundle);
        fragments.add(expenseFragment);
        AccountLogFragment rechargeFragment = new AccountLogFragment();
        Bundle rechargeBundle = new Bundle();
        rechargeBundle.putString("type", "5");
        rechargeFragment.setArguments(rechargeBundle);
        fragments.add(rechargeFragment);
        pagerAdapter=new FragmentListPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // setCurrentItem runs before the listener is registered, so onPageSelected is not called
        // for page 0. The first tab is styled by hand below, or no tab would look selected at
        // start.
        viewPager.setCurrentItem(0);
        consumeTab.setBackgroundResource(R.drawable.shape_tab_selected);
        consumeTab.setTextColor(Color.WHITE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is reset on each selection, so only the tab at the selected position
                // keeps the selected style. For example, at position 1 rechargeTab gets white text
                // and the selected shape, and consumeTab gets the unselected colour and shape.
                for (int i = 0; i < tabViews.size(); i++) {
                    TextView tv = tabViews.get(i);
                    if (i == position) {
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundResource(R.drawable.shape_tab_selected);

                    } else {
                        tv.setTextColor(Color.parseColor("#4d4d4d"));
                        tv.setBackgroundResource(R.drawable.shape_tab_unselected);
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

    }

    @Override
    public void onClick(View view) {

    }

   
}
