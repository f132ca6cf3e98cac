/*
 * Backs a ViewPager with a list of fragments, where the page count is the list size and each page
 * is the fragment at that index.
 */
package trip.lebian.com.frogtrip.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment List 适配器
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<android.support.v4.app.Fragment> fragments;



    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager by position, so getItem
     * is called only for pages it has not yet created.
     */
    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public int getCount() {
        return fragments.size()==0?0:fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


}
