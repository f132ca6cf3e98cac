/*
 * Backs a ListView of map POI results, inflating rows with a view holder and reusing recycled
 * rows. The first row is highlighted with a marker image inserted at the front of its container
 * and an accent text color. Other rows remove any marker left from recycling and restore the text
 * colors saved when the holder was created. getSummary joins the address and name for callers.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

import trip.lebian.com.frogtrip.R;

public class LocationPoiAdapter extends BaseAdapter {

    private Context context;
    private List<PoiInfo> pois;
    /**
     * This field holds the container of the row being bound. getView sets it for every position,
     * reused rows included.
     */
    private LinearLayout container;

    public LocationPoiAdapter(Context context, List<PoiInfo> pois) {
        this.context = context;
        this.pois = pois;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationPoiViewHolder holder = null;
        // Only a null convertView inflates a new row. Otherwise the holder stored in the tag is
        // reused, so name and address are overwritten on every call.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.locationpois_item, null);
            container = (LinearLayout) convertView.findViewById(R.id.locationpois_linearlayout);
            holder = new LocationPoiViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LocationPoiViewHolder) convertView.getTag();
        }
        container = (LinearLayout) convertView.findViewById(R.id.locationpois_linearlayout);
        // The child-count check stops a recycled first row that already holds its marker from
        // getting a second one. A container with two or more children gets no new marker.
        if (position == 0 && container.getChildCount() < 2) {
            ImageView iv = new ImageView(context);
            // Size is 32 by 32 in raw pixels, because LayoutParams take pixel values and not dp.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(32, 32);
            iv.setLayoutParams(params);
            iv.setBackgroundColor(Color.TRANSPARENT);
            iv.setImageResource(R.mipmap.baidumap_ico_poi_on);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iv, 0, params);
            // Kept on the holder so that reusing this row at another position can find and remove
            // the marker.
            holder.markerView = iv;
            holder.nameView.setTextColor(Color.parseColor("#FF5722"));
        } else if (position != 0) {
            if (holder.markerView != null) {
                container.removeView(holder.markerView);
                holder.markerView = null;
            }
            holder.nameView.setTextColor(holder.defaultNameColors);
        }
        PoiInfo poiInfo = pois.get(position);
        holder.nameView.setText(poiInfo.name);
        holder.addressView.setText(poiInfo.address);
        return convertView;
    }

    /**
     * Returns the address followed directly by the name, with no separator.
     */
    public String getSummary(int postion) {
        PoiInfo poiInfo = pois.get(postion);
        return poiInfo.address + poiInfo.name;
    }

    class LocationPoiViewHolder {
        TextView nameView;
        TextView addressView;
        ImageView markerView;
        /**
         * Captured from the freshly inflated row before any highlight is applied, so restoring it
         * undoes the accent color.
         */
        ColorStateList defaultNameColors;

        LocationPoiViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.locationpois_name);
            defaultNameColors = nameView.getTextColors();
            addressView = (TextView) view.findViewById(R.id.locationpois_address);
        }
    }
}
