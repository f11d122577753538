/*
 * A list item frame that records which adapter position it currently shows and which view pool
 * type it belongs to.
 */
package com.ucweb.ui.view.flow;

import android.content.Context;

import com.ucweb.ui.flux.util.compat.FrameLayoutCompat;

/**
 * An item of a FlowLayout: a frame that knows the adapter position it shows (View.NO_ID while it
 * is detached but still animating) and its pool type.
 */
public class FlowItemView extends FrameLayoutCompat {
    /** Pool type: -2 pinned, -1 not pooled. */
    public int viewType;
    /**
     * Starts at NO_ID, so a freshly created item reports no position until setPosition is called.
     */
    private int position = NO_ID;

    public FlowItemView(Context context) {
        super(context);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
