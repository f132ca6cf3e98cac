/*
 * Reserves one pixel under each row through getItemOffsets and fills that gap in onDraw with the
 * paint's color. The line spans the list's width inside its horizontal padding.
 */
package trip.lebian.com.frogtrip.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 1px divider of the given color below every row of a vertical list.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint paint;

    public ListDividerDecoration(int color) {
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset of 1 makes room, so the line does not overlap the next row.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Drawn in the reserved pixel just below the child's bottom edge, for attached
            // children only.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + 1, paint);
        }
    }
}
