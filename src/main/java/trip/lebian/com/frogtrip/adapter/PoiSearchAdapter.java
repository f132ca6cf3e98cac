/*
 * Backs a ListView of POI search results, showing each result's name and address in a recycled row
 * whose view holder is stored in the row tag. getSummary gives callers the address followed by the
 * name for a position.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

import trip.lebian.com.frogtrip.R;

public class PoiSearchAdapter extends BaseAdapter {

    private Context context;
    private List<PoiInfo> pois;
    private final LatLng center;


    public PoiSearchAdapter(Context context, List<PoiInfo> pois, LatLng center) {
        this.context = context;
        this.pois = pois;
        this.center = center;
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
        // The position doubles as the row id, so an id follows the position and not the POI when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiSearchViewHolder holder = null;
        // A new row is inflated only when convertView is null. Otherwise the tagged holder is
        // reused, and both texts are reset for the new position.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.poisearch_item, null);
            holder = new PoiSearchViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PoiSearchViewHolder) convertView.getTag();
        }
        PoiInfo poiInfo = pois.get(position);
        holder.nameView.setText(poiInfo.name);
        holder.addressView.setText(poiInfo.address);
        return convertView;
    }

    class PoiSearchViewHolder {
        TextView nameView;
        TextView addressView;

        public PoiSearchViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.poisearch_name);
            addressView = (TextView) view.findViewById(R.id.poisearch_address);
        }
    }

    /**
     * Joins the address and name with no separator, the same as LocationPoiAdapter.getSummary.
     */
    public String getSummary(int postion) {
        PoiInfo poiInfo = pois.get(postion);
        return poiInfo.address + poiInfo.name;
    }

}
