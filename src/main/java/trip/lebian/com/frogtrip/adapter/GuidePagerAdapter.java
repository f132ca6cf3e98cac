/*
 * Pages a fixed list of image views in a ViewPager. Tapping the last page opens SelectActivity and
 * finishes the hosting activity.
 */
package trip.lebian.com.frogtrip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import trip.lebian.com.frogtrip.activity.SelectActivity;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * The same ImageView instances are added to and removed from the container as pages come and
     * go, so each page view lives in this list for the adapter's lifetime.
     */
    private List<ImageView> views;
    private Context context;

    public GuidePagerAdapter(List<ImageView> views, Context context) {
        this.views = views;
        this.context = context;
    }

    @Override
    public int getCount() {
        return views.size() == 0 ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiatePage(container, position);
    }

    /**
     * instantiateItem delegates here. The returned view is also the key object that
     * isViewFromObject compares by identity.
     */
    public ImageView instantiatePage(ViewGroup container, final int position) {
        final ImageView iv = views.get(position);
        container.addView(iv);
        // Only the last page gets a click listener.
        if (position == views.size() - 1) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity, because it is cast to Activity and finished
                    // right after the new screen starts.
                    context.startActivity(new Intent(context, SelectActivity.class));
                    ((Activity) context).finish();
                }
            });
        }
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view looked up by position rather than the passed object, which is the same
        // view because instantiatePage returned it.
        container.removeView(views.get(position));
    }
}
