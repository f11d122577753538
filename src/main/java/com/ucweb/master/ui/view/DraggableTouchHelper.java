/*
 * Lets a view be dragged by changing its right and bottom margins in response to touch events
 * passed in by the caller. A down inside the view arms the helper, and a move past a slop of ten
 * density-independent pixels starts a drag. Further moves clamp the margins and write them back,
 * and an up or cancel ends the drag. The pressed and dragging flags carry this state between
 * calls, so all events of one gesture must reach the same instance in order.
 */
package com.ucweb.master.ui.view;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public final class DraggableTouchHelper
{
    /**
     * Reused on every down to hold the view's edges. These edges are in the parent's coordinates,
     * so events must be given in that same space.
     */
    private RectF bounds;
    /**
     * Margins captured when the drag starts; each move adds the finger's travel to these.
     */
    float startRightMargin;
    float startBottomMargin;
    private DragCallback listener;
    private int rightOffset;
    private int bottomOffset;
    private int minRightMargin;
    private int minBottomMargin;
    private int horizontalPadding;
    private int verticalPadding;
    private boolean pressed;
    private boolean dragging;
    private float downX;
    private float downY;
    private int parentWidth;
    private int parentHeight;
    /**
     * The slop radius squared, so the move test compares squared distances and needs no square
     * root. For example, 10dp at a density of 2 gives 20 * 20 = 400.
     */
    private float touchSlopSquared;

    public DraggableTouchHelper()
    {
        pressed = false;
        dragging = false;
        float f = com.ucweb.ui.util.DensityUtil.dpToPx(10F);
        touchSlopSquared = f * f;
    }

    /**
     * Sets only the bottom offset, which lowers the largest allowed bottom margin; the right
     * offset and both minimum margins are reset to zero.
     */
    public final void setLimits(int i)
    {
        rightOffset = 0;
        bottomOffset = i;
        minRightMargin = 0;
        minBottomMargin = 0;
    }

    /**
     * Padding is subtracted from the parent's width and height when the largest right and bottom
     * margins are computed.
     */
    public final void setPadding(int i, int j)
    {
        horizontalPadding = i;
        verticalPadding = j;
    }

    /**
     * Returns true when the event armed, moved or finished a drag. A view whose layout params are
     * missing or are not MarginLayoutParams is never dragged and always gets false.
     */
    public final boolean handleTouch(View view, MotionEvent motionevent)
    {
        android.view.ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
        boolean flag = false;
        if(layoutparams != null)
        {
            flag = false;
            if(layoutparams instanceof android.view.ViewGroup.MarginLayoutParams)
            {
                flag = false;
                ViewGroup.MarginLayoutParams marginlayoutparams = (android.view.ViewGroup.MarginLayoutParams)layoutparams;
                int i = motionevent.getAction();
                float f = motionevent.getX();
                float f1 = motionevent.getY();
                switch(i)
                {
                // ACTION_DOWN arms the helper only for a touch inside the view's bounds; a second
                // down while already pressed is refused.
                case 0: // '\0'
                    if(bounds == null)
                        bounds = new RectF();
                    bounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    if(bounds.contains(f, f1))
                    {
                        if(!pressed)
                        {
                            pressed = true;
                            downX = f;
                            downY = f1;
                            flag = true;
                        } else
                        {
                            flag = false;
                        }
                    } else
                    {
                        flag = false;
                    }
                    break;

                // ACTION_UP and ACTION_CANCEL clear the pressed flag. The event counts as handled
                // only if a drag was in progress, so a plain tap returns false.
                case 1: // '\001'
                case 3: // '\003'
                    if(pressed)
                    {
                        pressed = false;
                        if(dragging)
                        {
                            dragging = false;
                            if(listener != null)
                            {
                                DragCallback dragcallback = listener;
                            }
                            flag = true;
                        } else
                        {
                            flag = false;
                        }
                    } else
                    {
                        flag = false;
                    }
                    break;

                case 2: // '\002'
                    // The drag starts only once the finger has moved past the touch slop.
                    if(pressed && !dragging)
                    {
                        float f2 = f - downX;
                        float f3 = f1 - downY;
                        if(f2 * f2 + f3 * f3 > touchSlopSquared)
                        {
                            dragging = true;
                            // The anchor moves to the point where the slop was crossed, and the
                            // margins are read at that moment, so the view does not jump by the
                            // slop distance when the drag begins.
                            downX = f;
                            downY = f1;
                            startRightMargin = marginlayoutparams.rightMargin;
                            startBottomMargin = marginlayoutparams.bottomMargin;
                            // The parent's size is read once per drag and then sets the upper
                            // margin limits on every move.
                            parentWidth = ((ViewGroup)view.getParent()).getWidth();
                            parentHeight = ((ViewGroup)view.getParent()).getHeight();
                            if(listener != null)
                            {
                                DragCallback dragcallback1 = listener;
                            }
                        }
                    }
                    if(dragging)
                    {
                        // New right margin = start margin plus leftward travel, raised to at least
                        // the minimum, then capped at parent width minus padding and offset; the
                        // cap wins if the two conflict. Example: downX 300, start margin 20 and x
                        // 250 give 70, which is kept if the parent is wide enough.
                        float f4 = (float)(parentWidth - horizontalPadding) - rightOffset;
                        float f5 = Math.max((float)minRightMargin, (downX + startRightMargin) - f);
                        f4 = Math.min(f4, f5);
                        // The bottom margin is computed the same way from vertical travel and from
                        // the parent height, vertical padding and bottom offset.
                        f5 = Math.min((float)(parentHeight - verticalPadding) - bottomOffset, Math.max((float)minBottomMargin, (downY + startBottomMargin) - f1));
                        // Margins are truncated to whole pixels before the layout params are
                        // applied again.
                        marginlayoutparams.rightMargin = (int)f4;
                        marginlayoutparams.bottomMargin = (int)f5;
                        view.setLayoutParams(marginlayoutparams);
                        // The event itself is rewritten to ACTION_CANCEL, so any handler that sees
                        // this same object afterwards gets a cancel instead of a move.
                        motionevent.setAction(3);
                        if(listener != null)
                        {
                            DragCallback dragcallback2 = listener;
                        }
                        flag = true;
                    }
                    break;
                }
            }
        }
        return flag;
    }
}
