/*
 * Generic adapter that binds a List<T> to shared ViewHolders. onCreateViewHolder inflates a
 * layout, and onBindViewHolder attaches any click listeners and then calls the subclass's convert
 * to fill the row. With a single layout id every row uses that layout; with a ViewTypeProvider,
 * the view type returned for each item is itself the layout resource that gets inflated. The list
 * is stored by reference, so getItemCount reflects whatever the caller later changes in it.
 */
package trip.lebian.com.frogtrip.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected List<T> data;
    private ViewTypeProvider<T> viewTypeProvider;
    protected Context context;
    protected LayoutInflater inflater;
    private int layoutId;

    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public BaseRecyclerAdapter(Context ctx, List<T> data, int layoutId) {
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.layoutId = layoutId;
    }

    public BaseRecyclerAdapter(Context ctx, List<T> data, ViewTypeProvider<T> viewTypeProvider) {
        // Passes -1 as the layout id; inflateHolder never inflates that id while a provider is
        // set, because it uses viewType instead.
        this(ctx, data, -1);
        this.viewTypeProvider = viewTypeProvider;
    }



    @Override
    public int getItemViewType(int position) {
        // Without a provider, the base Adapter returns 0 for every position, so all rows share one
        // type.
        return viewTypeProvider == null ? super.getItemViewType(position) : viewTypeProvider.getViewType(data.get(position), position);
    }

    // 多布局时 viewType 即布局 id
    public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // This overwrites the field, so in multi-layout mode layoutId ends up holding the last
        // type inflated.
        layoutId = viewTypeProvider != null ? viewType : layoutId;
        View view = inflater.inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder holder, int position) {
        // Listeners are attached only if they were set before this bind. They read
        // getAdapterPosition when clicked, so the position they report follows moves that happen
        // after binding.
        if (itemClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
        if (itemLongClickListener != null)
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return itemLongClickListener.onItemLongClick(holder.getAdapterPosition());
                }
            });
        // convert receives the whole list and picks its own item with data.get(position).
        convert(holder, data, position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return inflateHolder(parent, viewType);
    }

    public abstract void convert(ViewHolder holder, List<T> data, int position);


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
}
