/*
 * ViewPager whose swiping is off by default: while disabled, both touch handlers return false
 * without calling ViewPager, so touches pass to the children. setEnable(true) restores normal
 * delegation, and setCurrentItem works either way.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    private boolean pagingEnabled = false;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setEnable(boolean enable) {
        pagingEnabled = enable;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }
}
