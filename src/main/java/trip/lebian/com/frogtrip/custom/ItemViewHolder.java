package trip.lebian.com.frogtrip.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;

/**
 * Holder of a recyclerview_item_layout row: the text, the edit view and the sliding row layout
 * that holds the delete button (used by ItemRemoveRecyclerView).
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView content;
    public View replaceView;
    public LinearLayout layout;

    public ItemViewHolder(View itemView) {
        super(itemView);
        content = (TextView) itemView.findViewById(R.id.item_content);
        replaceView = itemView.findViewById(R.id.item_replace);
        layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
    }
}
