/*
 * A frame that lets an optional GestureDetector see every touch before normal dispatch. With no
 * detector set, touches pass through unchanged, and the detector's result never changes what
 * dispatchTouchEvent returns.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ClickDarkenFrameLayout extends FrameLayout {

    // Fields ------------------------------------------------------------------+

    private GestureDetector gestureDetector;

    // Constructor ------------------------------------------------------------------+

    public ClickDarkenFrameLayout(Context context) {
        super(context);
    }

    // Override Methods ------------------------------------------------------------------+

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
