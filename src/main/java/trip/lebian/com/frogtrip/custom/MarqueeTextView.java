/*
 * TextView whose only change is the isFocused override; TextView's marquee ellipsizing scrolls
 * only for a view it sees as focused or selected.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以跑马灯显示的TextView
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 始终视为已获得焦点，使跑马灯无需真正获取焦点即可滚动
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
