/*
 * Shows a ranking that skips the first three data entries. getItemCount subtracts three and
 * convert shifts each position by three, so row 0 binds data index 3 and shows rank 4. Each row
 * shows an avatar loaded from BASE_URL plus the stored path, or a default icon when the path is
 * empty, a nickname cut to 12 characters, and the profit with two decimals.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.ViewHolder;
import trip.lebian.com.frogtrip.vo.Paihang2Item;

public class RankAdapter extends BaseRecyclerAdapter<Paihang2Item> {

    public RankAdapter(Context context, List<Paihang2Item> data) {
        super(context, data, R.layout.item_paihang);
    }

    // 前三名不在此列表中显示
    @Override
    public int getItemCount() {
        // Math.max keeps the count at zero when there are fewer than three entries, so 2 entries
        // give 0 rows rather than -1.
        return Math.max(0, super.getItemCount() - 3);
    }

    @Override
    public void convert(ViewHolder holder, List<Paihang2Item> data, int position) {
        // After this shift, position is the data index; row 0 becomes index 3, and its rank text
        // is 3 + 1 = "4".
        position += 3;
        String headImg = data.get(position).getHeadImg();
        if (headImg != null && !headImg.equals("")) {
            holder.loadImage(R.id.riv_paihang,BaseURL.BASE_URL + data.get(position).getHeadImg());
        } else {
            holder.setImageResource(R.id.riv_paihang, R.mipmap.icon_header_login);
        }

        String nickName = data.get(position).getNickname();
        if (nickName != null) {
            // A 15-character nickname shows its first 12 characters followed by "...".
            if (nickName.length() > 12) {
                String substring = nickName.substring(0, 12);
                holder.setText(R.id.tv_name, substring + "...");
            } else {
                holder.setText(R.id.tv_name, nickName);
            }
        }

        holder.setText(R.id.tv_hour, String.format("%.2f", data.get(position).getLeaseProfit()) + "元")
                .setText(R.id.tv_number, "" + (position + 1));
    }
}
