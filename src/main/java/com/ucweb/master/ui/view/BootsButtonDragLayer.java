/*
 * Hosts one BootsActionButton pinned to the bottom-right corner by size and margin dimensions, and
 * lets it be dragged within this layer. Every touch goes first to DraggableTouchHelper with the
 * button as its target and is then dispatched normally. The helper gets the button size as padding
 * and the color progress view height as its limit.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import mobi.uclean.R;

/* 
 * 负责在容器内部拖动开机加速球的Layer
 * */

public class BootsButtonDragLayer extends FrameLayout {

    private BootsActionButton actionButton;
    private DraggableTouchHelper dragHelper = new DraggableTouchHelper();
    private LayoutParams layoutParams;

    private int marginRight;
    private int marginBottom;

    public BootsButtonDragLayer(Context context) {
        super(context);

        actionButton = new BootsActionButton(context);
        Resources r = getResources();
        int buttonSize = (int) r.getDimension(R.dimen.boots_button_size);
        marginRight = (int) r.getDimension(R.dimen.boots_button_margin_right);
        marginBottom = (int) r.getDimension(R.dimen.boots_button_margin_bottom);
        layoutParams = new LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.RIGHT);
        layoutParams.rightMargin = marginRight;
        layoutParams.bottomMargin = marginBottom;

        addView(actionButton, layoutParams);

        dragHelper.setPadding(buttonSize, buttonSize);
        dragHelper.setLimits((int) r.getDimension(R.dimen.color_progress_view_height));
    }

    public final BootsActionButton getActionButton() {
        return actionButton;
    }

    /**
     * Writes the margins read in the constructor back into the same LayoutParams object the button
     * was added with.
     */
    public final void resetMargins() {
        layoutParams.rightMargin = marginRight;
        layoutParams.bottomMargin = marginBottom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 非短路或：拖动处理与子视图分发都会执行
        return dragHelper.handleTouch(actionButton, ev) | super.dispatchTouchEvent(ev);
    }

}
