/*
 * Draws a square ring progress indicator. A full circle in startColor sits behind an arc in
 * endColor that starts at 12 o'clock and sweeps clockwise in proportion to currentStep/maxStep,
 * with the whole-number percentage centred inside. Colours, stroke width and text style come from
 * XML attributes when present. setStepMax stores the maximum without redrawing, while
 * setCurrentStep stores the value and requests a redraw, so set the maximum first.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import trip.lebian.com.frogtrip.R;

public class QQStepView extends View {
    /**
     * 外圆弧颜色
     */
    private int startColor = 0XFFFF0000;
    /**
     * 进度圆弧颜色
     */
    private int endColor = 0XFF0000FF;

    /**
     * 外圆弧 起始画笔
     */
    private Paint startPaint;
    /**
     * 外圆弧 进度画笔
     */
    private Paint endPaint;
    /**
     * 百分比 画笔
     */
    private Paint textPaint;
    /**
     * 外圆弧的画笔宽度
     */
    private int strokeWidth = 20;
    /**
     * 步数
     */
    private int maxStep = 0;
    private int currentStep = 0;
    /**
     * 百分比 文字大小
     */
    private int textSize;
    /**
     * 百分比 文字颜色
     */
    private int textColor;

    public QQStepView(Context context) {
        this(context, null);
    }

    public QQStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QQStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by their position in R.styleable.QQStepView, so these indices must
        // stay in step with that declaration order.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.QQStepView);
        startColor = ta.getColor(1, startColor);
        endColor = ta.getColor(2, endColor);
        strokeWidth = (int) ta.getDimension(0, strokeWidth);
        textSize = ta.getDimensionPixelSize(3, textSize);
        textColor = ta.getColor(4, textColor);
        ta.recycle();

        startPaint = new Paint();
        startPaint.setAntiAlias(true);
        startPaint.setStrokeWidth(strokeWidth);
        startPaint.setColor(startColor);
        startPaint.setStrokeCap(Paint.Cap.ROUND);
        startPaint.setStyle(Paint.Style.STROKE);

        endPaint = new Paint();
        endPaint.setAntiAlias(true);
        endPaint.setStrokeWidth(strokeWidth);
        endPaint.setColor(endColor);
        endPaint.setStrokeCap(Paint.Cap.ROUND);
        endPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);//宽
        int height = MeasureSpec.getSize(heightMeasureSpec);//高

        // Both sides take the smaller offered size, so a 400×300 spec measures as 300×300 and the
        // ring stays circular.
        int rWidth = width > height ? height : width;//最终尺寸
        int rHeight = width > height ? height : width;//最终尺寸

        setMeasuredDimension(rWidth, rHeight);
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by half the stroke so the thick line stays inside the view. With
        // stroke 20 on a 300-pixel view, the oval spans 10 to 290.
        RectF oval = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);//用于定义的圆弧的形状和大小的界限
        canvas.drawArc(oval, -90, 360, false, startPaint);

        // With maxStep at 0, only the background circle is drawn and the division below is
        // skipped.
        if (maxStep != 0) {
            // The float cast avoids integer division. For example, 3000 of 6000 steps gives a
            // sweep of 180 degrees.
            canvas.drawArc(oval, -90, 360 * (currentStep / (float) maxStep), false, endPaint);
        }

        if (maxStep != 0) {//文字
            // The percentage is truncated, not rounded: 2999 of 6000 gives 49.98, shown as "49%".
            String text = (int) (currentStep * 100f / maxStep) + "%";
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int x = getWidth() / 2 - bounds.width() / 2;
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // The baseline is shifted so the midpoint of the font's top-to-bottom span lands on
            // the view's vertical centre, which centres the text vertically.
            int baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + getHeight() / 2;
            canvas.drawText(text, x, baseline, textPaint);
        }

    }

    /**
     * No invalidate here, so the new maximum only shows on the next redraw, such as the one
     * setCurrentStep triggers.
     */
    public synchronized void setStepMax(int max) {
        this.maxStep = max;
    }

    public synchronized void setCurrentStep(int current) {
        this.currentStep = current;
        invalidate();
    }

}
