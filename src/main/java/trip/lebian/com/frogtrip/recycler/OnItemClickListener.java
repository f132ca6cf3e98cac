/*
 * Receives the adapter position of a clicked row from BaseRecyclerAdapter.
 */
package trip.lebian.com.frogtrip.recycler;

public interface OnItemClickListener {
    void onItemClick(int position);
}
