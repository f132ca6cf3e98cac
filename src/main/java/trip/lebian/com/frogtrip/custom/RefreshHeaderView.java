/*
 * Pull-to-refresh header for SwipeToLoadLayout that inflates R.layout.header_view into itself.
 * While refreshing, it plays the frame animation set as the background of R.id.iv_car: onRefresh
 * fetches and starts the AnimationDrawable and onComplete stops it. The other trigger callbacks do
 * nothing.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import trip.lebian.com.frogtrip.R;

public class RefreshHeaderView extends LinearLayout implements com.aspsine.swipetoloadlayout.SwipeRefreshTrigger,
        com.aspsine.swipetoloadlayout.SwipeTrigger {
    private ImageView carImage;
    private AnimationDrawable animDrawable;



    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's views as children, so findViewById
        // below can find iv_car.
        LayoutInflater.from(context).inflate(R.layout.header_view, this);

        carImage = (ImageView) findViewById(R.id.iv_car);
    }

    @Override
    public void onRefresh() {
        // The cast requires iv_car's background to be an AnimationDrawable; it is fetched again on
        // every refresh.
        animDrawable = (AnimationDrawable) carImage.getBackground();
        animDrawable.start();
    }

    @Override public void onPrepare() {

    }

    @Override public void onMove(int offset, boolean loading, boolean automatic) {

    }

    @Override public void onRelease() {

    }

    @Override
    public void onComplete() {
        // Null until onRefresh() has run at least once.
        if (animDrawable != null) {
            animDrawable.stop();
        }
    }

    @Override public void onReset() {

    }
}
