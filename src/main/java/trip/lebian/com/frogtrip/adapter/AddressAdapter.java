package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.custom.ItemViewHolder;
import trip.lebian.com.frogtrip.vo.AddressItem;

/**
 * 地址列表适配器
 */
public class AddressAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<AddressItem> addresses;
    public OnAddressClickListener itemClickListener;

    /**
     * The list is held, not copied; removeAddress changes the caller's list too.
     */
    public AddressAdapter(Context context, ArrayList<AddressItem> addresses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addresses = addresses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = new ItemViewHolder(inflater.inflate(R.layout.recyclerview_item_layout, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolder mHolder = (ItemViewHolder) holder;
        mHolder.content.setText(addresses.get(position).getAddress());
        // The click reports the position captured at bind time, not the holder's current adapter
        // position.
        mHolder.replaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike the other list adapters, a null list counts as empty.
        return addresses != null ? addresses.size() : 0;
    }

    public void removeAddress(int position) {
        addresses.remove(position);
        // A full refresh rebinds every row, so each click handler captures its shifted position
        // again.
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnAddressClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public interface OnAddressClickListener {
        void onItemClick(int position);
    }
}
