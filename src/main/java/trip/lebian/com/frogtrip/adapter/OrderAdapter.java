/*
 * Binds each PageTripItem to a row showing car model, plate, rent period and total. An overload of
 * setOnItemClickListener adapts an AddressSelectListener to the base click listener.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.listener.AddressSelectListener;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.OnItemClickListener;
import trip.lebian.com.frogtrip.recycler.ViewHolder;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.vo.PageTripItem;

/**
 * Long-hire order list: car, plate number, rent period and total amount of each order.
 */
public class OrderAdapter extends BaseRecyclerAdapter<PageTripItem> {

    public OrderAdapter(Context context, List<PageTripItem> orders) {
        super(context, orders, R.layout.item_rv_order);
    }

    @Override
    public void convert(ViewHolder holder, List<PageTripItem> data, int position) {
        PageTripItem order = data.get(position);
        holder.setText(R.id.tv_item_order_carmodel, order.getCarModel());
        holder.setText(R.id.tv_item_order_platenumber, order.getPlateNumber());
        // Both ends use the same minute-precision pattern and are joined by 至 ("to").
        holder.setText(R.id.tv_item_order_time, TimeUtil.formatMillis(order.getStartTime(), "yyyy-MM-dd HH:mm")
                + " 至 " + TimeUtil.formatMillis(order.getEndTime(), "yyyy-MM-dd HH:mm"));
        // The total is printed as stored after ¥, with no rounding or number formatting.
        holder.setText(R.id.tv_item_order_money, "¥" + order.getTotalAmount());
    }

    /**
     * Overloads the base setOnItemClickListener with a different parameter type and wraps the
     * listener so that a click passes the item position to onSelect.
     */
    public void setOnItemClickListener(final AddressSelectListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                listener.onSelect(position);
            }
        });
    }

    public void refresh() {
        // Redraws every row and does not compute which items changed.
        notifyDataSetChanged();
    }
}
