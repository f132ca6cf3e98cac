/*
 * Binds coupon items into recycler rows through the base adapter's convert callback. For each row
 * it shows or hides the minimum-spend label, shows either a cash amount with its currency icon or
 * a discount rate, and writes the coupon name and a formatted expiry date.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.ViewHolder;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.vo.YouhuiquanItem;

public class CouponAdapter extends BaseRecyclerAdapter<YouhuiquanItem> {


    public CouponAdapter(Context context, List<YouhuiquanItem> datas) {
        super(context, datas, R.layout.item_rv_youhuiquan);
    }

    @Override
    public void convert(ViewHolder holder, List<YouhuiquanItem> datas, int position) {
        YouhuiquanItem item = datas.get(position);
        float useMinAmount = item.getUseMinAmount();
        // A minimum of zero hides the label. The else branch must set VISIBLE again, because a
        // recycled row may still be hidden from an earlier coupon.
        if (useMinAmount == 0) {
            holder.findView(R.id.tv_item_youhuiquan_min).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.tv_item_youhuiquan_min).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_item_youhuiquan_min, "满" + useMinAmount + "元可用");
        }

        // A zero amount means a discount coupon. The discount is multiplied by 10.0, so a discount
        // of 0.5 shows as 5.0 followed by the discount suffix.
        if (item.getAmount() != 0) {
            holder.setVisibility(R.id.iv_yang, View.VISIBLE);
            holder.setText(R.id.tv_item_youhuiquan_money, "" + item.getAmount());
        } else {
            holder.setVisibility(R.id.iv_yang, View.GONE);
            holder.setText(R.id.tv_item_youhuiquan_money, item.getDiscount()
                    * 10.0 + "折");
        }

        holder.setText(R.id.tv_item_youhuiquan_name, item.getCouponName());
        // The failure time is in milliseconds and is formatted as year.month.day after the
        // validity prefix.
        holder.setText(R.id.tv_item_youhuiquan_date,
                "有效期至 " + TimeUtil.formatMillis(item.getFailureTime(), "yyyy.MM.dd"));
    }
}
