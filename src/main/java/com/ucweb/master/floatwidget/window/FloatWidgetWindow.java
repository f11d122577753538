/*
 * Extends WindowView with a content setter that can wrap content in a draggable ContentFrame, and
 * a moveTo hook that ContentFrame's snap animation calls with the final position. By default it
 * shows on foreground and hides on background or activity change. It also holds the
 * positionAnimator that ContentFrame creates lazily and reuses.
 */
package com.ucweb.master.floatwidget.window;

import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.master.ui.view.WindowView;
import com.ucweb.ui.flux.animation.ValueAnimator;

/**
 * Android 平台浮窗的派生类的特有功能。
 */
public class FloatWidgetWindow extends WindowView {

    /**
     * 无参数构造函数。
     */
    public FloatWidgetWindow() {
        registerStateReceiver();
    }

    /**
     * 设置内容视图。
     * @param contentView 内容视图对象。
     * @param wrapContent 是否使用 ContentFrame 外套。
     */
    public final void setContentView(View contentView, boolean wrapContent) {
        // Null clears the content and empties and discards any wrapping frame.
        if (contentView == null) {
            if (contentFrame != null) {
                contentFrame.removeAllViews();
                contentFrame = null;
            }
            super.setContentView(null);
        } else {
            if (wrapContent) {
                // Each wrapped call builds a new ContentFrame, so its first-measure snap check
                // runs again on every attach.
                contentFrame = new ContentFrame(this, contentView.getContext());
                contentFrame.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                super.setContentView(contentFrame);
            } else {
                // Unwrapped content drops the old frame and empties it, so the previously wrapped
                // view is released from it.
                if (contentFrame != null) {
                    contentFrame.removeAllViews();
                    contentFrame = null;
                }
                super.setContentView(contentView);
            }
        }
    }

    /**
     * 当前内容裹层。
     */
    private ContentFrame contentFrame;

    /**
     * 内容区位置变更时的回调。
     * @param x
     * @param y
     */
    protected void moveTo(int x, int y) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onForeground() {
        show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBackground() {
        hide();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityChanged() {
        hide();
    }

    /**
     * 位移吸附处理动画。
     */
    ValueAnimator positionAnimator;
}
