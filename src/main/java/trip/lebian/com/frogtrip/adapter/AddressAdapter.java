/*
 * Feeds a RecyclerView with addresses in one of two modes, chosen by the constructor. The first is
 * a plain AddressItem list whose replace view reports its position to OnAddressClickListener. The
 * second is a UseAddressInfo list, used whenever it is non-null, showing contact, phone and
 * address, with an edit view gated by editMode. Both modes inflate the same item layout into
 * ItemViewHolder, and listeners are read from fields at click time, so they may be set before or
 * after binding. The lists are stored as passed, so callers change them and then call refresh,
 * setEditMode or removeAddress to redraw.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.custom.ItemViewHolder;
import trip.lebian.com.frogtrip.listener.AddressSelectListener;
import trip.lebian.com.frogtrip.vo.AddressItem;
import trip.lebian.com.frogtrip.vo.UseAddressInfo;

/**
 * 地址列表适配器
 */
public class AddressAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<AddressItem> addresses;
    /**
     * Used only in plain-address mode; it can be set directly or through setItemClickListener, and
     * a null value makes taps do nothing.
     */
    public OnAddressClickListener itemClickListener;
    /**
     * A non-null value switches binding and counting to use-address mode; in that mode addresses
     * is null.
     */
    private List<UseAddressInfo> useAddresses;
    private OnItemClickListener onItemClickListener;
    private AddressSelectListener addressSelectListener;
    /**
     * Only the value 1 shows the replace view on use-address rows; the default 0 hides it.
     */
    private int editMode;

    public AddressAdapter(Context context, ArrayList<AddressItem> addresses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addresses = addresses;
    }

    /**
     * Use-car addresses: a row tap selects the address; the edit view shows only in edit mode (1)
     * and opens the address for editing.
     */
    public AddressAdapter(Context context, List<UseAddressInfo> useAddresses) {
        // The cast picks the ArrayList<AddressItem> overload, because a bare null would match both
        // two-argument constructors; it leaves addresses null.
        this(context, (ArrayList<AddressItem>) null);
        this.useAddresses = useAddresses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = new ItemViewHolder(inflater.inflate(R.layout.recyclerview_item_layout, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolder mHolder = (ItemViewHolder) holder;
        // Use-address mode wins, and the early return keeps the null addresses list from being
        // read.
        if (useAddresses != null) {
            bindUseAddress(mHolder, position);
            return;
        }
        mHolder.content.setText(addresses.get(position).getAddress());
        // The listener reports the position captured at bind time, so the rows must be rebound
        // after the list shifts for the positions to stay right.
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
        if (useAddresses != null) {
            return useAddresses.size();
        }
        // A null plain list counts as zero rows.
        return addresses != null ? addresses.size() : 0;
    }

    /**
     * notifyDataSetChanged rebinds every row, which also refreshes the positions captured by the
     * click listeners after the removal shifts later items up.
     */
    public void removeAddress(int position) {
        addresses.remove(position);
        notifyDataSetChanged();
    }

    private void bindUseAddress(ItemViewHolder holder, final int position) {
        UseAddressInfo info = useAddresses.get(position);
        // For linkman "A", phone "123" and address "X" the text is "A  123" with two spaces, then
        // "X" on the next line.
        holder.content.setText(info.getLinkman() + "  " + info.getPhone() + "\n" + info.getAddress());
        // Visibility is set on every bind because recycled holders would otherwise keep the
        // previous row's state.
        holder.replaceView.setVisibility(editMode == 1 ? View.VISIBLE : View.GONE);
        holder.replaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        // A tap on the row body reports selection, while the replace view has its own click
        // listener that goes to onItemClickListener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressSelectListener != null) {
                    addressSelectListener.onSelect(position);
                }
            }
        });
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so that every replace view follows the new mode.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAddressSelectListener(AddressSelectListener addressSelectListener) {
        this.addressSelectListener = addressSelectListener;
    }

    public void setItemClickListener(OnAddressClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public interface OnAddressClickListener {
        void onItemClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
