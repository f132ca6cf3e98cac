/*
 * Lists image buckets for a picker, backed by the shared AppData.selectedImages list of ImageItem.
 * Each row shows a name and a Glide-loaded thumbnail of an item's file, and row 0 carries the
 * all-images label.
 */
package trip.lebian.com.frogtrip.photo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import trip.lebian.com.frogtrip.AppData;
import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.model.ImageItem;

public class BucketAdapter extends BaseAdapter {

    private Context context;

    public BucketAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // One more than the list size because row 0 is the all-images entry, so row n shows
        // selectedImages entry n-1. No rows at all when the list is empty.
        return AppData.selectedImages.isEmpty() ? 0 : AppData.selectedImages.size() + 1;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null, so a row's data can only be reached through its position in
        // AppData.selectedImages.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        String name;
        ImageItem item;
        if (position == 0) {
            // Row 0 reuses entry 0 as the cover for the all-images label, so entry 0's picture
            // appears twice: here and in row 1.
            item = AppData.selectedImages.get(position);
            name = "所有图片";
        } else {
            item = AppData.selectedImages.get(position - 1);
            name = item.getBucketName();
        }
        // A new row is inflated on every call, so a passed-in convertView is never reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_buketsselector, null);
        TextView textView = (TextView) convertView.findViewById(R.id.tv);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
        textView.setText(name);
        File imageFile = new File(item.getPath());
        Uri imageUri = Uri.fromFile(imageFile);
        Glide.with(context)
                .load(imageUri)
                .placeholder(R.drawable.icon_start)
                .error(R.drawable.icon_start)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        return convertView;
    }

}
