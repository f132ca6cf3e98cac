/*
 * Shows up to four photo paths in a grid of square cells, each a quarter of the screen width, plus
 * a trailing add-button cell while fewer than four photos are present. getItemCount adds the extra
 * cell, and convert fills it with the add icon while loading real photos into the other cells.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.ViewHolder;
import trip.lebian.com.frogtrip.util.DensityUtil;

public class PhotoAdapter extends BaseRecyclerAdapter<String> {

    /**
     * Side length in pixels: the screen width divided by four with integer truncation, so a width
     * of 1080 gives 270.
     */
    private int itemSize;

    public PhotoAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.item_rv_photo);
        itemSize = DensityUtil.getScreenWidth(context) / 4;
    }

    @Override
    public void convert(ViewHolder holder, List<String> datas, int position) {
        ViewGroup.LayoutParams params = holder.findView(R.id.iv_reg_icon).getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;
        // Every cell gets the same width and height, which keeps the cells square whatever size
        // the layout declares.
        holder.findView(R.id.iv_reg_icon).setLayoutParams(params);
        // With no photos the count is 1, and that single cell shows the add icon.
        if (datas.size() == 0) {
            holder.setImageResource(R.id.iv_reg_icon, R.mipmap.icon_add);
        } else {
            // For n photos, n from 1 to 3, positions 0 to n-1 load photos and position n shows the
            // add icon. For example, two photos fill positions 0 and 1 and position 2 becomes the
            // add cell.
            switch (datas.size()) {
                case 4:
                    holder.loadImage(R.id.iv_reg_icon, datas.get(position));
                    break;
                case 3:
                    if (position == 3) {
                        holder.setImageResource(R.id.iv_reg_icon, R.mipmap.icon_add);
                    } else {
                        holder.loadImage(R.id.iv_reg_icon, datas.get(position));
                    }
                    break;
                case 2:
                    if (position == 2) {
                        holder.setImageResource(R.id.iv_reg_icon, R.mipmap.icon_add);
                    } else {
                        holder.loadImage(R.id.iv_reg_icon, datas.get(position));
                    }
                    break;
                case 1:
                    if (position == 1) {
                        holder.setImageResource(R.id.iv_reg_icon, R.mipmap.icon_add);
                    } else {
                        holder.loadImage(R.id.iv_reg_icon, datas.get(position));
                    }
                    break;
                // Lists with more than four entries match no case, so nothing is bound.
                default:
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // one extra cell for the add button until four photos are present
        int count = super.getItemCount();
        return count == 4 ? count : count + 1;
    }
}
