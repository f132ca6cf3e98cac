package trip.lebian.com.frogtrip.custom;

import android.view.View;

/**
 * Row callbacks of ItemRemoveRecyclerView: a tap on the row, or a tap on its delete button.
 */
public interface OnItemActionListener {
    void onItemClick(View view, int position);

    void onItemDelete(int position);
}
