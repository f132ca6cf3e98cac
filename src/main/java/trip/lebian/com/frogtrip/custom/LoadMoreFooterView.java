/*
 * Load-more footer for SwipeToLoadLayout made from a single TextView. It only swaps among three
 * fixed prompts according to the trigger callback, and clears the text on prepare and reset.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LoadMoreFooterView extends TextView implements com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger,
        com.aspsine.swipetoloadlayout.SwipeTrigger {
    public LoadMoreFooterView(Context context) {
        super(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLoadMore() {
        setText("数据加载中，请稍后");
    }

    @Override
    public void onPrepare() {
        setText("");
    }

    @Override
    public void onMove(int offset, boolean loading, boolean automatic) {
        if (!loading) {
            // With a view height of 100, an offset of -120 satisfies offset <= -getHeight() and
            // shows the first prompt, while an offset of -50 shows the release prompt.
            if (offset <= -getHeight()) {
                setText("加载更多");
            } else {
                setText("松开加载更多");
            }
        } else {
            setText("数据加载中，请稍后");
        }
    }

    @Override
    public void onRelease() {
        setText("数据加载中，请稍后");
    }

    @Override
    public void onComplete() {
        setText("数据加载中，请稍后");
    }

    @Override
    public void onReset() {
        setText("");
    }
}
