/*
 * Clips the image to a rounded rectangle. On each draw it rebuilds a path from the view's current
 * size and clips the canvas to it before the normal ImageView drawing.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a rounded rectangle whose four corners each have their own radius (px).
 */
public class CornerImageView extends ImageView {
    /**
     * Eight values, an x and a y radius per corner, clockwise from top-left; all zero gives square
     * corners.
     */
    private float[] radii = new float[8];
    private Path path = new Path();
    private RectF rect = new RectF();

    public CornerImageView(Context context) {
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Radii of the top-left, top-right, bottom-right and bottom-left corners.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each corner's radius is used for both axes, so the corners are circular arcs.
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        // Requests a redraw so the new radii take effect.
        invalidate();
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        setCornerRadii(topLeft, topRight, bottomRight, bottomLeft);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Uses the full view bounds, padding included.
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // Saves the canvas state so the clip is undone after drawing and does not affect anything
        // drawn later.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
