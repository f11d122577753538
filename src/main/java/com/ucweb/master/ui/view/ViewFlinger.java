/*
 * Pages horizontally by scrolling this view's own scrollX across children laid side by side.
 * onMeasure forces every child to this view's size, and onLayout places child i at i × width.
 * Touch handling decides whether to take the gesture, drags with clamping, and on release picks a
 * screen from position and velocity. snapToScreen then starts a Scroller that computeScroll
 * advances frame by frame. currentScreen is shared by layout, touch and snapping, and only
 * snapToScreen changes it, always within the range of children.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager: each child is one screen as wide as this view. A drag or fling moves to the
 * next or previous screen, and the listener is told which screen is selected.
 */
public class ViewFlinger extends ViewGroup {
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private PositionListener listener;
    private VelocityTracker velocityTracker;
    /**
     * Index of the selected screen; snapToScreen clamps it into range.
     */
    private int currentScreen;
    private float downX;
    private float lastX;
    /**
     * Once true, intercept keeps taking events from the children; it is reset on release.
     */
    private boolean dragging;

    public ViewFlinger(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void setOnScreenChangeListener(PositionListener listener) {
        this.listener = listener;
    }

    public int getScreenCount() {
        return getChildCount();
    }

    public View getScreenAt(int index) {
        return getChildAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child gets exactly this view's measured width and height, whatever size it asks
        // for.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Moving to the current screen only when no snap is running keeps a relayout from cutting
        // an animation short.
        if (scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                // A down while a snap is still moving is taken at once, so the finger can catch
                // the page in mid-motion.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the touch slop, the gesture counts as a page drag and the children get no
                // more events.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // Obtained on demand and recycled on up or cancel, so each gesture starts with a fresh
            // tracker.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping the scroller hands control to the finger at the current offset.
                scroller.forceFinished(true);
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                // The offset moves by the finger's change and is clamped to the first and last
                // screen; with 3 screens 1080 wide, it stays within 0 to 2160.
                int x = (int) Math.max(0, Math.min(maxScroll, getScrollX() + lastX - event.getX()));
                scrollTo(x, 0);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, the same unit as the scaled minimum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Rounds to the nearest screen; for example, scrollX 1300 at width 1080 gives
                // (1300 + 540) / 1080 = 1.
                int target = getWidth() == 0 ? currentScreen : (getScrollX() + getWidth() / 2) / getWidth();
                // A positive velocity means the finger moved right, so a fling goes at least one
                // screen back; a negative one goes at least one screen forward. Example: at screen
                // 1 with target 1, a rightward fling gives min(1, 0) = 0.
                if (velocity > minFlingVelocity) {
                    target = Math.min(target, currentScreen - 1);
                } else if (velocity < -minFlingVelocity) {
                    target = Math.max(target, currentScreen + 1);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                snapToScreen(target);
                return true;
            default:
                return true;
        }
    }

    /** Scrolls to the screen and tells the listener. */
    public void snapToScreen(int screen) {
        // Clamps into range; with no children, min gives −1 and max turns it into 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        currentScreen = screen;
        int dx = screen * getWidth() - getScrollX();
        // The duration equals the distance in pixels, capped at 400 ms, so a snap already in place
        // takes 0 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400));
        invalidate();
        if (listener != null) {
            // The listener is called on every snap, including one back to the same screen.
            listener.onPositionSelected(screen);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves the offset while the scroller runs and asks for another frame until it
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
