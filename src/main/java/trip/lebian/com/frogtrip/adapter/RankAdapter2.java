/*
 * Shows the ranking list from its fourth entry onward. getItemCount drops three entries, and
 * convert shifts each position by three before reading the data. Each row gets an avatar, a
 * shortened nickname, lease hours to two decimals and a one-based rank.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.ViewHolder;
import trip.lebian.com.frogtrip.vo.PaihangItem;

public class RankAdapter2 extends BaseRecyclerAdapter<PaihangItem> {

    public RankAdapter2(Context context, List<PaihangItem> datas) {
        super(context, datas, R.layout.item_paihang);
    }

    @Override
    public void convert(ViewHolder viewHolder, List<PaihangItem> datas, int position) {
        // the first three entries are not listed by this adapter
        int i = position + 3;
        // A non-empty head image path is appended to the base URL and loaded. A null or empty path
        // falls back to the default header icon.
        if (datas.get(i).getHeadImg() != null && !datas.get(i).getHeadImg().equals("")) {
            viewHolder.loadImage(R.id.riv_paihang, BaseURL.BASE_URL + datas.get(i).getHeadImg());
        } else {
            viewHolder.setImageResource(R.id.riv_paihang, R.mipmap.icon_header_login);
        }
        String name = datas.get(i).getNickname();
        if (name != null) {
            // Names longer than 12 characters are cut to their first 12 and followed by an
            // ellipsis.
            if (name.length() > 12) {
                viewHolder.setText(R.id.tv_name, name.substring(0, 12) + "...");
            } else {
                viewHolder.setText(R.id.tv_name, name);
            }
        }
        // i + 1 is the displayed rank, so adapter position 0 reads entry 3 and shows rank 4.
        viewHolder.setText(R.id.tv_hour, String.format("%.2f", datas.get(i).getLeaseHours()) + "小时")
                .setText(R.id.tv_number, "" + (i + 1));
    }

    @Override
    public int getItemCount() {
        // Math.max keeps the count at zero for short lists, so two entries give 0 rather than -1.
        return Math.max(0, super.getItemCount() - 3);
    }

}
