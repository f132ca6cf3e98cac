/*
 * Intro pager that shows four guide images in a ViewPager through GuidePagerAdapter. Opening it
 * records the first-open flag through SharedPrefs.saveFirstOpen in initData, before the user pages
 * through anything.
 */
package trip.lebian.com.frogtrip.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.prinetix.StatusBarHelper;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.GuidePagerAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;

/**
 * 欢迎页
 */

public class WelcomeActivity extends BaseActivity {
    private ViewPager viewPager;
    private GuidePagerAdapter adapter;
    //初始化界面选项卡中的图片
    private List<ImageView> pages = new ArrayList<ImageView>();
    //初始化界面的图片ID
    private int[] imageResIds = new int[]{
            R.drawable.img_wc_one,
            R.drawable.img_wc_two,
            R.drawable.img_wc_three,
            R.drawable.img_wc_four,
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_welcome);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setTranslucent();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        // The flag is saved as soon as the data loads, so leaving the guide early still counts as
        // having opened it.
        SharedPrefs.saveFirstOpen(this);
        //循环插入图片
        for (int i = 0; i < imageResIds.length; i++) {
            ImageView image = new ImageView(this);
            image.setImageResource(imageResIds[i]);
            //把图片增加到展示列表中
            pages.add(image);
        }
        //初始化ViewPager适配器
        adapter = new GuidePagerAdapter(pages, this);
        //设置适配器
        viewPager.setAdapter(adapter);
        // Explicitly starts on the first guide image.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }
}
