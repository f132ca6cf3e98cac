/*
 * BaseRecyclerAdapter returns this result as the long-click result, so returning true consumes the
 * long press.
 */
package trip.lebian.com.frogtrip.recycler;

public interface OnItemLongClickListener {
    boolean onItemLongClick(int position);
}
