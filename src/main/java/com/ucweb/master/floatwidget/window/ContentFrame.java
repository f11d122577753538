/*
 * Wraps a floating window's content so the whole window can be dragged. onInterceptTouchEvent lets
 * a touch reach the children until the finger moves more than 10 pixels from where it went down,
 * then takes over the gesture. onTouchEvent converts raw screen coordinates into offsets relative
 * to the window's gravity and passes them to updatePosition. On release, or on the first measure
 * when no position is saved, snapToEdge animates the window's x toward a screen side with the
 * window's shared positionAnimator, whose end callback hands the final x and y to window.moveTo.
 * Key events and outside touches go to the topmost visible child.
 */
package com.ucweb.master.floatwidget.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ucweb.base.AppContext;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.ValueAnimator;
import com.ucweb.ui.flux.easing.Easings;

/**
 * 内容裹层容器。
 */
final class ContentFrame extends FrameLayout {
    /**
     * Owning window; the frame reads its gravity and position and drives its position updates and
     * animator.
     */
    final FloatWidgetWindow window;

    /**
     * 内容裹层构造函数。
     * @param window
     * @param context
     */
    public ContentFrame(FloatWidgetWindow window, Context context) {
        super(context);
        this.window = window;
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY));
    }

    /**
     * 第一次测量时，若没有保存过的位置则吸附到边缘。
     */
    private boolean firstMeasure = true;

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the first measure pass checks the saved position; 0 is also the default, so an
        // unsaved position reads as (0,0) and triggers a snap using exactly half the screen width.
        if (firstMeasure) {
            SharedPreferences preferences = PrefsUtils.getPrefs("QuickSettings");
            int positionX = preferences.getInt("float_x", 0);
            int positionY = preferences.getInt("float_y", 0);

            if (0 == positionX && 0 == positionY) {
                int width = AppContext.getWindowManager().getDefaultDisplay().getWidth();
                int height = AppContext.getWindowManager().getDefaultDisplay().getHeight();

                snapToEdge(width / 2);
            }

            firstMeasure = false;
        }
    }

    /**
     * 按下时的 XY 值。
     */
    private float downX, downY;

    /**
     * 简易拦截 TOUCH 事件判定移动是否生效。
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction( )) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen coordinates are used so the distance stays correct even though the
                // window moves under the finger.
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                // Returning true steals the gesture from the children, so later events go to
                // onTouchEvent here; jitters within the threshold stay with the children as taps.
                if (isMoved(rawX, rawY)) {
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                if (isMoved(rawX, rawY)) {
                    return true;
                }
                break;
            }

            default: {
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 是否符合移动判定。
     * @param rawX
     * @param rawY
     * @return
     */
    private boolean isMoved(float rawX, float rawY) {
        // 移动判定阈值（像素）
        int touchSlop = 10;

        float deltaX = Math.abs(rawX - downX);
        float deltaY = Math.abs(rawY - downY);

        // Either axis is enough: down at (100,100) and move to (105,112) gives deltaY 12 > 10, so
        // it counts as a move.
        return deltaX > touchSlop || deltaY > touchSlop;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // 从上套到下，首选取正在显示着的子控件的事件处理函数返回值 ...
        for (int index = getChildCount() - 1; index >= 0; index -- ) {
            // Scans from the last child, which is drawn on top, and returns the first visible
            // child's result; if none is visible the normal FrameLayout dispatch runs.
            View child = getChildAt(index);
            if (child.getVisibility() == View.VISIBLE) {
                return child.dispatchKeyEvent(event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // 触摸发生在浮窗外部时，交给最上层正在显示的子控件处理
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // ACTION_OUTSIDE is delivered when the window has FLAG_WATCH_OUTSIDE_TOUCH; it skips
            // hit-testing and goes straight to the topmost visible child.
            for (int index = getChildCount() - 1; index >= 0; index -- ) {
                View child = getChildAt(index);
                if (child.getVisibility() == View.VISIBLE) {
                    return child.dispatchTouchEvent(ev);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every action returns true, so once this frame holds the gesture it keeps getting its
        // events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: break;

            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                WindowManager wm = AppContext.getWindowManager();

                int maxX = wm.getDefaultDisplay().getWidth();
                int maxY = wm.getDefaultDisplay().getHeight();

                maxX = AppContext.getWindowManager().getDefaultDisplay().getWidth();
                final int gravityX = window.getGravity();
                // With RIGHT gravity the window x counts from the right edge, so on a 1080-wide
                // screen raw 900 becomes 180; LEFT keeps the raw x, and any other gravity counts
                // from the middle, so raw 900 becomes 360.
                if ((gravityX & Gravity.RIGHT) > 0) {
                    x -= (maxX);
                    x = -x;
                } else if ((gravityX & Gravity.LEFT) > 0) {
                } else {
                    x -= maxX / 2;
                }

                maxY = AppContext.getWindowManager().getDefaultDisplay().getHeight();
                final int gravityY = window.getGravity();
                // The same gravity value decides the vertical axis: BOTTOM gives the distance from
                // the bottom, TOP keeps the raw y, and anything else counts from the vertical
                // middle.
                if ((gravityY & Gravity.BOTTOM) > 0) {
                    y = maxY - y;
                } else if ((gravityY & Gravity.TOP) > 0) {
                } else {
                    y -= maxY / 2;
                }

                window.updatePosition(x, y);
                break;
            }

            case MotionEvent.ACTION_UP: {
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                // On release only x is animated toward an edge, using the release x; y stays where
                // the drag left it.
                snapToEdge(rawX);
                break;
            }

            default: {
                break;
            }
        }

        return true;
    }

    /**
     * 以动画方式吸附到屏幕边缘。
     */
    private void snapToEdge(float rawX) {
        // The animator is built once, stored on the window and reused by every later snap; it runs
        // to frame 250 with a power-2 ease-out.
        if (null == window.positionAnimator) {
            window.positionAnimator = ValueAnimator.ofInt()
                    .setEndFrame(25 * 10)
                    .setInterpolatorTwo(Easings.easeOutPower(2.0f))
                    .setListenerTwo(new TransitionListener() {
                        @Override
                        public void onUpdate(Transition transition) {
                            // Each frame sets x to the animator's current value and keeps y, but
                            // only while hasWindowLayout() is true.
                            if (window.hasWindowLayout()) {
                                window.updatePosition(window.positionAnimator.getIntValue(), window.getY());
                            }
                        }

                        @Override
                        public void onEnd(Transition transition, boolean isReverse) {
                            // Only a forward finish reports the final position to moveTo, which
                            // FloatWidgetHost overrides to save it.
                            if (!isReverse && window.hasWindowLayout()) {
                                int x = window.getX();
                                int y = window.getY();
                                window.getGravity();
                                window.moveTo(x, y);
                            }
                        }
                    });
        }

        int x = (int) rawX;
        final int gravity = window.getGravity();
        int maxX = AppContext.getWindowManager().getDefaultDisplay().getWidth();
        // Example with screen 1080 and frame width 120: RIGHT gravity, release at 300 (below 540)
        // gives 960 from the right edge, so the left side; release at 800 gives 1. LEFT gravity at
        // 800 gives 960, at 300 gives 1. Centred, 300 gives -660 and 800 gives 660.
        if ((gravity & Gravity.RIGHT) > 0) {
            x = x < maxX / 2 ? maxX - getWidth() : 1;
        } else if ((gravity & Gravity.LEFT) > 0) {
            x = x >= maxX / 2 ? maxX - getWidth() : 1;
        } else {
            x = x < maxX / 2 ? -maxX / 2 - getWidth() : maxX / 2 + getWidth();
        }

        // Start and end are reset on each call, so the reused animator always begins from the
        // window's present x.
        window.positionAnimator
                .setStartValue(window.getX())
                .setEndValue(x)
                .setRepeatForever();
    }
}
