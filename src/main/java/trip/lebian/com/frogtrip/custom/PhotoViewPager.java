/*
 * Both touch handlers delegate to ViewPager. When it throws IllegalArgumentException, they print
 * the stack trace and report the event as not handled or not intercepted, so the exception never
 * reaches the framework.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多点触控时 ViewPager 可能抛出 java.lang.IllegalArgumentException: pointerIndex out of range，
 * 在触摸事件处理中捕获该异常
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returning false here leaves the event to be dispatched to the child under the touch.
        return false;
    }
}
