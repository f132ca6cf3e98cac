/*
 * Moves a row's layout sideways as the finger drags horizontally, keeping its scroll between 0 and
 * the width of the row's delete button. When the finger lifts, a Scroller settles the row fully
 * open or fully closed. onTouchEvent sets menuState to 1 or 2 when it starts an animation, and
 * computeScroll turns these into 0 or 3 once the Scroller finishes. The row, its adapter position
 * and its delete button are captured on ACTION_DOWN only while the menu is closed. Every later
 * MOVE, UP and delete click acts on that captured row.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;

/**
 * RecyclerView whose rows slide left to reveal a delete button. Rows must use
 * ItemViewHolder with an R.id.item_delete TextView in its layout.
 */
public class ItemRemoveRecyclerView extends RecyclerView {
    private Context context;
    private Scroller scroller;
    /**
     * One tracker serves every gesture; it is cleared after each UP that settles a row and
     * released on detach.
     */
    private VelocityTracker velocityTracker;

    private int deleteWidth;//删除按钮的总宽度
    private int menuState = 0;//0表示菜单已关闭，1表示菜单正在收缩，2表示菜单正在展开，3表示菜单已展开，等待收缩
    private boolean isAnimating;//是否正在动画状态
    private boolean isDragging;//是否正在拖动
    /**
     * Updated only when an event reaches the end of onTouchEvent; early returns leave the previous
     * coordinates in place.
     */
    private int lastX;
    private int lastY;

    private int deletePosition;//删除条目的位置
    private boolean isMoved;//手指在滑动
    private LinearLayout itemLayout;//整个条目页面
    private TextView deleteButton;//删除按钮
    private OnItemActionListener onItemDeleteListener;

    public ItemRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        //初始化滚动器和速度跟踪器
        scroller = new Scroller(context, new LinearInterpolator());
        velocityTracker = VelocityTracker.obtain();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to the tracker before any early return, so the velocity computed on
        // UP covers the whole gesture.
        velocityTracker.addMovement(event);
        boolean result = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //单击条目的位置坐标
                if (menuState == 0) {
                    View current = findChildViewUnder(x, y);
                    if (current != null) {
                        // Any child other than an ItemViewHolder throws ClassCastException
                        // here.
                        ItemViewHolder viewHolder = (ItemViewHolder) getChildViewHolder(current);
                        //获取删除条目(这的 current 是整个条目，而不是删除区域
                        itemLayout = viewHolder.layout;
                        // The callbacks below report this touch-time adapter position.
                        deletePosition = viewHolder.getAdapterPosition();
                        deleteButton = (TextView) itemLayout.findViewById(R.id.item_delete);

                        // The button's laid-out width is both the drag limit and the scroll offset
                        // of a fully open row.
                        deleteWidth = deleteButton.getWidth();
                        //删除按钮监听
                        deleteButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemDeleteListener.onItemDelete(deletePosition);
                                itemLayout.scrollTo(0, 0);
                                menuState = 0;
                            }
                        });
                    } else {
                        return result;
                    }
                } else {
                    if (menuState == 3) {
                        //添加平滑滚动事件
                        scroller.startScroll(itemLayout.getScrollX(), 0, -deleteWidth, 0, 200);
                        invalidate();//重绘，否则看不到效果
                        menuState = 0;
                    }
                    return result;
                }


                break;
            case MotionEvent.ACTION_UP:
                // An UP with no horizontal move and no list drag counts as a tap on the captured
                // row.
                if (!isMoved && !isDragging) {
                    //触发单击事件（在拖动过程中不再触发单击事件）
                    if (onItemDeleteListener != null) {
                        onItemDeleteListener.onItemClick(itemLayout, deletePosition);
                    }
                }
                isMoved = false;

                float velocityX, velocityY;
                //设置自动滚动到处于完全展开或关闭状态
                velocityTracker.computeCurrentVelocity(1000);
                velocityX = velocityTracker.getXVelocity();
                velocityY = velocityTracker.getYVelocity();
                if (itemLayout != null) {
                    int scrollX = itemLayout.getScrollX();
                    // A mostly horizontal fling faster than 100 px/s decides by direction alone:
                    // vx -800 with vy 200 opens the row. Slower releases decide by distance: with
                    // deleteWidth 200, scrollX 120 (at least 100) opens the row by 80 more pixels,
                    // while scrollX 60 closes it by -60.
                    if (Math.abs(velocityX) > 100 && Math.abs(velocityX) > Math.abs(velocityY)) {
                        //滑动速度大的时候
                        if (velocityX <= -100) {
                            //向左滑动，速度大于100
                            scroller.startScroll(scrollX, 0, deleteWidth - scrollX, 0, 200);
                            menuState = 2;
                        } else if (velocityX > 100) {
                            //向右滑动，速度大于100
                            scroller.startScroll(scrollX, 0, -scrollX, 0, 200);
                            menuState = 1;
                        }
                    } else {
                        //向左滑动的距离超过菜单宽度一半
                        if (scrollX >= deleteWidth/2) {
                            scroller.startScroll(scrollX, 0, deleteWidth - scrollX, 0, 200);
                            menuState = 2;
                        } else if (scrollX < deleteWidth/2) {//向右滑动
                            scroller.startScroll(scrollX, 0, -scrollX, 0, 200);
                            menuState = 1;
                        }
                    }
                    // This flag lets computeScroll, once the Scroller finishes, turn state 2 into
                    // 3 and state 1 into 0.
                    isAnimating = true;
                    invalidate();//刷新
                    velocityTracker.clear();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // From lastX 300 to x 280, dx is 20, so scrollBy moves the row 20 px further open.
                int dx = lastX - x;//左移为正值，右移为负值
                int dy = lastY - y;
                if (itemLayout != null) {
                    int scrollX = itemLayout.getScrollX();//左移，正值，右移负值
                    // Moves that are mostly vertical leave the row alone and go on to RecyclerView
                    // for list scrolling.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        isMoved = true;

                        // Clamped moves are consumed without calling super: with deleteWidth 200,
                        // scrollX 190 and dx 20 the sum is 210, so the row is pinned at 200.
                        if (scrollX + dx <= 0) {
                            itemLayout.scrollTo(0, 0);//左端坐标不能再向左移动
                            return true;
                        } else if (scrollX + dx >= deleteWidth) {
                            itemLayout.scrollTo(deleteWidth, 0);//右端坐标不能大于删除键宽度
                            return true;
                        }
                        itemLayout.scrollBy(dx, 0);
                    }
                }
                break;
        }
        lastX = x;
        lastY = y;

        // Events that reach this point also go to RecyclerView, which keeps list scrolling and the
        // onScrollStateChanged callbacks working.
        result = super.onTouchEvent(event);
        return result;
    }

    @Override
    public void computeScroll() {
        //刷新界面时触发
        //判断Scroller是否执行完毕
        if (scroller.computeScrollOffset()) {
            itemLayout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            //刷新View
            invalidate();
        } else if (isAnimating) {
            isAnimating = false;
            if (menuState == 1) {
                menuState = 0;
            }
            if (menuState == 2) {
                menuState = 3;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Obtains a tracker again after onDetachedFromWindow released it, so a reattached view can
        // track velocity.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the tracker; a new one is obtained when the view is attached again.
        velocityTracker.recycle();
        velocityTracker = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // True only while the list itself is being dragged; the UP branch uses this to suppress a
        // tap after a list scroll.
        isDragging = state == SCROLL_STATE_DRAGGING;
    }

    public void setOnItemClickListener(OnItemActionListener onItemClickListener) {
        // One listener receives both row taps and delete clicks.
        this.onItemDeleteListener = onItemClickListener;
    }
}
