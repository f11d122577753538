/*
 * Gives a frame a solid background in the board's level-one color and can run a repeating,
 * auto-reversing color transition toward the level-three color. The constructor builds a
 * TransitionSet bound to this view through ColorProperty and paints the starting color.
 * startColorAnimation and stopColorAnimation move a two-value state between idle and started, and
 * what each call does to the animator depends on that state.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;

import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.flux.property.ColorProperty;

import mobi.uclean.R;

public class AutoColorView extends FrameLayout {

    // Static Constant ------------------------------------------------------------------+

    private static final int ANIMATE_STATE_IDLE = 0;
    private static final int ANIMATE_STATE_STARTED = 1;

    // Fields ------------------------------------------------------------------+

    /** 背景颜色 */
    private int levelOneColor;
    private int levelThreeColor;

    /** 背景动画行为器 */
    TransitionSet colorAnimator;

    // Fields ------------------------------------------------------------------+

    /** 缓存的动画状态 */
    private int animationState = ANIMATE_STATE_IDLE;

    // Constructor ------------------------------------------------------------------+

    public AutoColorView(Context context) {
        super(context);

        Resources r = getResources();
        // The animator drives this view through ColorProperty, and its loop delay and easing are
        // set once here for every later start.
        colorAnimator = TransitionSet.createWithProxy(ColorProperty.FACTORY, 1, new Object[]{this});
        colorAnimator.setLoopDelay(12000);
        colorAnimator.applyInterpolator(Easings.easeInPower(0.8f));
        levelOneColor = r.getColor(R.color.board_level_1);
        levelThreeColor = r.getColor(R.color.board_level_3);

        applyBackground();
    }

    // Public Methods ------------------------------------------------------------------+

    private void applyBackground() {
        setBackgroundColor(levelOneColor);
    }

    public final void refresh() {
        applyBackground();
    }

    /** 启动背景自动变色 */
    public final void startColorAnimation() {
        // Starting from idle configures the whole level-one to level-three repeating run. A call
        // while already started only sets start delay and auto-reverse again and leaves the colors
        // as they were.
        switch (animationState) {
            case ANIMATE_STATE_IDLE:
                colorAnimator.setRepeating()
                             .setStartTarget(levelOneColor)
                             .setEndTarget(levelThreeColor)
                             .setAutoReverse();
                animationState = ANIMATE_STATE_STARTED;
                break;

            case ANIMATE_STATE_STARTED:
                colorAnimator.setStartDelay(1).setAutoReverse();
                break;
        }
    }

    /** 停止背景自动变色 */
    public final void stopColorAnimation() {
        // Only a started animation is changed, so stop while idle does nothing. After stop, the
        // next start configures the colors again from scratch.
        switch (animationState) {
            case ANIMATE_STATE_STARTED:
                colorAnimator.setStartDelay(0);
                animationState = ANIMATE_STATE_IDLE;
                break;
        }
    }
}
