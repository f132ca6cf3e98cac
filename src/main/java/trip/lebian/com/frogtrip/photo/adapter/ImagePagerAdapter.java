/*
 * PagerAdapter that shows one zoomable PhotoView per path in the imagePaths list, loaded with
 * Glide from the path string. The list is public and shared with the hosting activity, which
 * removes entries from it directly and then calls notifyDataSetChanged. Tapping any image finishes
 * the activity passed in as context.
 */
package trip.lebian.com.frogtrip.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import trip.lebian.com.frogtrip.R;

import trip.lebian.com.frogtrip.photo.PhotoListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    TextView captionView;
    TextView pageCounter;
    PhotoListener listener;
    ProgressBar progressBar;
    public ArrayList<String> imagePaths;

    public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all pages.
        // A page removed from the middle of the list then leaves no stale views.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View imageLayout = LayoutInflater.from(context).inflate(R.layout.item_chooseimageshow_item, null);
        PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.full_image);
        // The context must be an Activity, since a tap on the image casts it to one to finish it.
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                ((Activity) context).finish();
            }
        });
        String imagePath = imagePaths.get(position);
        Glide.with(context)
                .load(imagePath)
                .placeholder(R.mipmap.icon_header_nologin)
                .error(R.mipmap.icon_header_nologin)
                .into(imageView);
        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page's root layout is its key object, which isViewFromObject compares by identity.
        container.removeView((View) object);
    }
}
