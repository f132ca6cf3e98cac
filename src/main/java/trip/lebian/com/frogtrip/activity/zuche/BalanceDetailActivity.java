/*
 * Shows balance details as two swipeable pages, an ExpenseFragment and an AccountLogFragment, each
 * reached through a text tab. The tab list and the fragment list share indexes, so tab i stands
 * for page i. Tapping a tab only moves the pager, and the page listener restyles every tab, which
 * makes the pager the single source of the selected state.
 */
package trip.lebian.com.frogtrip.activity.zuche;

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

public class BalanceDetailActivity extends BaseActivity {

    private TextView consumeTab;
    private TextView rechargeTab;
    private TextView toolbarTitle;
    private ViewPager pager;
    private FragmentListPagerAdapter  pagerAdapter;
    /**
     * Fragment order here defines page positions: index 0 is the expense page and index 1 the
     * account log page.
     */
    private List<Fragment> fragments  = new ArrayList<>();
    /**
     * Filled in initView in the same order as fragments, so onPageSelected can match positions to
     * tabs by index.
     */
    private List<TextView> tabViews = new ArrayList<>();

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_balance_detail);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar.setTitle("");
        toolbarTitle.setText("余额明细");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);


       consumeTab = (TextView) findViewById(R.id.tv_ac_balance_xiaofei);
       rechargeTab = (TextView) findViewById(R.id.tv_ac_balance_chongzhi);
       pager = (ViewPager) findViewById(R.id.vp_ac_balancedetail);

        tabViews.add(consumeTab);
        tabViews.add(rechargeTab);

    }

    @Override
    protected void initData() {

        ExpenseFragment  expenseFragment = new ExpenseFragment();
        Bundle expenseBundle = new Bundle();
        // Each fragment gets a "type" argument: "1" for this page and "2" for the account log
        // page.
        expenseBundle.putString("type","1");
        expenseFragment.setArguments(expenseBundle);
        fragments.add(expenseFragment);

        AccountLogFragment accountLogFragment = new AccountLogFragment();
        Bundle accountBundle = new Bundle();
        accountBundle.putString("type","2");
        accountLogFragment.setArguments(accountBundle);
        fragments.add(accountLogFragment);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),fragments);
        pager.setAdapter(pagerAdapter);

        // The change listener is registered only after this call, so the first tab's selected look
        // is applied by hand here. The second tab keeps its look from the layout until a page
        // change.
        pager.setCurrentItem(0);
        consumeTab.setBackgroundResource(R.drawable.shape_tab_selected);
        consumeTab.setTextColor(Color.WHITE);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Exactly one tab ends up selected. For position 1, tab 0 turns black on the
                // unselected shape and tab 1 turns white on the selected shape.
                for(int i = 0;i< tabViews.size();i++){

                    TextView  textView = tabViews.get(i);
                    if(i == position){
                        textView.setTextColor(Color.WHITE);
                        textView.setBackgroundResource(R.drawable.shape_tab_selected);
                    }else{
                        textView.setTextColor(Color.BLACK);
                        textView.setBackgroundResource(R.drawable.shape_tab_unselected);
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
    public void onClick(View view) {

        if(view != null){
            switch (view.getId()){

                // Clicks only move the pager; onPageSelected then applies the styling.
                case R.id.tv_ac_balance_xiaofei:

                    pager.setCurrentItem(0);
                    break;
                case R.id.tv_ac_balance_chongzhi:
                    pager.setCurrentItem(1);
                    break;

                default:
                    break;
            }
        }

    }
}
