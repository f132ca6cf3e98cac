/*
 * Shows a two-page ranking screen: a market ranking and an income ranking, each a RankingFragment
 * given a "type" of "0" or "1", in a ViewPager under two tabs. Tab styling is written out twice,
 * once in the page listener and once in onClick, so a swipe and a tap leave the tabs looking the
 * same; a change to one copy must be made in the other too. The left tab is styled as selected in
 * initView because the pager opens on page 0.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.FragmentListPagerAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.fragment.RankingFragment;
import org.prinetix.StatusBarHelper;

/**
 * 类的功能描述：排行榜
 */

public class PaiHangActivity extends BaseActivity {

    private TextView titleView;
    /**
     * marketTab controls page 0 and incomeTab controls page 1.
     */
    private TextView marketTab, incomeTab;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_pai_hang);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    /**
     * Sizes imageView as a square whose side is the container's width, and pushes it down so its
     * bottom edge meets the container's bottom. For example, a 200x260 container gives a 200x200
     * image with a top margin of 60, while a 200x150 one gives a margin of -50. A corner radius
     * equal to the width rounds it into a circle, and Glide loads the default car drawable into
     * it. The sizes come from layout, so they read as 0 before the container is measured.
     */
    private void setupSquareImage(RelativeLayout rl_photo, RoundedImageView imageView) {
        int width = rl_photo.getWidth();
        ViewGroup.LayoutParams params = rl_photo.getLayoutParams();
        // Writes the container's current measured size back into its params, fixing it at that
        // size.
        params.width = width;
        params.height = rl_photo.getHeight();
        rl_photo.setLayoutParams(params);

        RelativeLayout.LayoutParams imgParmas = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imgParmas.width = width;
        imgParmas.height = width;
        imgParmas.topMargin = rl_photo.getHeight() - width;
        imageView.setLayoutParams(imgParmas);
        imageView.setCornerRadius(width);
        Glide.with(this).load(R.drawable.img_car_moreng).into(imageView);
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("排行榜");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);
        marketTab = (TextView) findViewById(R.id.tv_paihang_shichang);
        incomeTab = (TextView) findViewById(R.id.tv_paihang_shouyi);
        viewPager = (ViewPager) findViewById(R.id.ac_paihang_vp);
        // Page 0 is shown first and setCurrentItem(0) reports no change, so the selected look is
        // applied here by hand.
        marketTab.setBackgroundResource(R.drawable.sp_ph_seleted_left);
        marketTab.setTextColor(Color.GREEN);
    }

    @Override
    protected void initData() {

        for (int i = 0; i < 2; i++) {
            String type = ""; //排行类型 "0"-市场排行 "1"-收益排行
            if (i == 0) {
                type = "0";
            } else {
                type = "1";
            }
            RankingFragment fragment = new RankingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // The adapter serves fragments in list order, so page 0 is the market ranking ("0") and
        // page 1 is the income ranking ("1").
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each branch sets both tabs: the selected tab gets green text and its selected
                // left or right shape, and the other gets white text and its _un shape. Positions
                // other than 0 and 1 change nothing.
                if (position == 0) { //市场排行
                    marketTab.setBackgroundResource(R.drawable.sp_ph_seleted_left);
                    marketTab.setTextColor(Color.GREEN);
                    incomeTab.setTextColor(Color.WHITE);
                    incomeTab.setBackgroundResource(R.drawable.sp_ph_seleted_right_un);
                } else if (position == 1) { //收益排行
                    incomeTab.setBackgroundResource(R.drawable.sp_ph_seleted_right);
                    marketTab.setTextColor(Color.WHITE);
                    incomeTab.setTextColor(Color.GREEN);
                    marketTab.setBackgroundResource(R.drawable.sp_ph_seleted_left_un);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initClick() {
        marketTab.setOnClickListener(this);
        incomeTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // The tabs are styled directly and then the pager is moved; if the page actually
                // changes, onPageSelected applies the same styles again.
                case R.id.tv_paihang_shichang: //市场排行
                    marketTab.setBackgroundResource(R.drawable.sp_ph_seleted_left);
                    marketTab.setTextColor(Color.GREEN);
                    incomeTab.setTextColor(Color.WHITE);
                    incomeTab.setBackgroundResource(R.drawable.sp_ph_seleted_right_un);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_paihang_shouyi: // 收益排行
                    incomeTab.setBackgroundResource(R.drawable.sp_ph_seleted_right);
                    marketTab.setTextColor(Color.WHITE);
                    incomeTab.setTextColor(Color.GREEN);
                    marketTab.setBackgroundResource(R.drawable.sp_ph_seleted_left_un);
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    }
}
