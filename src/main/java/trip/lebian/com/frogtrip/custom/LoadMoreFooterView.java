package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text-only footer; each callback only swaps its label.
 */
public class LoadMoreFooterView extends TextView implements com.aspsine.swipetoloadlayout.f,
        com.aspsine.swipetoloadlayout.i {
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
    public void a() {
        setText("数据加载中，请稍后");
    }

    @Override
    public void b() {
        // Empty text leaves the view in place with nothing visible.
        setText("");
    }

    @Override
    public void a(int offset, boolean loading, boolean automatic) {
        if (!loading) {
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
    public void c() {
        setText("数据加载中，请稍后");
    }

    @Override
    public void d() {
        setText("数据加载中，请稍后");
    }

    @Override
    public void e() {
        setText("");
    }
}
