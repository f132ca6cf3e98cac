/*
 * Draws a battery-shaped gauge: an outlined body over the left nine-tenths of the width, a filled
 * tip in the last tenth, and a filled bar inside the body whose length scales with progress. The
 * constructor reads colours and stroke width from styled attributes, and initPaints turns them
 * into three Paints. onMeasure fixes measuredWidth and measuredHeight, and onDraw takes all of its
 * geometry from those two fields. setProgress stores the value without invalidating, so the new
 * length shows on the next draw.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import trip.lebian.com.frogtrip.R;

/**
 * 自定义的充电进度控件
 */
public class ChargeProgressBar extends View {
    private int borderColor;
    private int backgroundColor;
    private int progressColor;
    private int borderWidth;
    private Paint borderPaint;
    private Paint tipPaint;
    private Paint progressPaint;
    private Context context;

    /**
     * Size in pixels used while no EXACTLY spec has arrived; onMeasure overwrites each field only
     * for an exact size and otherwise keeps the previous value.
     */
    private int measuredWidth = 10;
    private int measuredHeight = 4;
    /**
     * Read by onDraw as a fraction of the body width: 0.5 fills half the body and 1 reaches the
     * tip.
     */
    private float progress = 0;

    public ChargeProgressBar(Context context) {
        this(context, null);
    }

    public ChargeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs ,defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChargeProgressBar);
        // Styleable entries are read by index: 1 is the border colour, 0 the stroke width (default
        // 2dp, converted to pixels), 3 the progress fill colour and 2 the background colour.
        this.borderColor = a.getColor(1, Color.GREEN);
        this.borderWidth = (int) a.getDimension(0, dpToPx(2));
        this.progressColor = a.getColor(3, Color.GREEN);
        this.backgroundColor = a.getColor(2, Color.WHITE);
        a.recycle();
        initPaints();
        this.context = context;
    }

    private void initPaints() {
        borderPaint = new Paint();
        // The body is only outlined; tipPaint shares the border colour but fills, so the tip draws
        // as a solid block.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        tipPaint = new Paint();
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setColor(borderColor);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For AT_MOST and UNSPECIFIED specs the field keeps its current value, which is initially
        // 10 by 4 pixels.
        if (specModeWidth == MeasureSpec.EXACTLY) {
            measuredWidth = specSizeWidth;
        }
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY) {
            measuredHeight = specSizeHeight;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division happens before multiplying: a width of 105 gives 105/10*9 = 90, so the
        // body ends at 90 and the tip spans 90 to 105; a height of 40 puts the tip between 10 and
        // 30.
        canvas.drawRect(0, 0, measuredWidth/10*9, measuredHeight, borderPaint);
        canvas.drawRect(measuredWidth/10*9, measuredHeight/4, measuredWidth, measuredHeight/4*3, tipPaint);
        // The fill is inset 5 pixels from the body's left, top and bottom; with a body width of 90
        // and progress 0.5, its right edge is 90*0.5-5 = 40.
        canvas.drawRect(0+5, 0+5, measuredWidth/10*9*progress-5, measuredHeight-5, progressPaint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        // Updates all three paints with the new colour and redraws.
        this.borderPaint.setColor(borderColor);
        this.tipPaint.setColor(borderColor);
        this.progressPaint.setColor(borderColor);
        this.invalidate();
    }

    /**
     * Converts dp to pixels for this display's density and truncates toward zero; spToPx does the
     * same with the user's font scale.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp,
                getResources().getDisplayMetrics()
        );
    }
}
