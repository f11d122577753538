/*
 * A linear layout that runs each touch through a GestureDetector driving a TouchHighlightListener
 * on a given image, then dispatches it to its children as usual. setDarkenView must be called
 * before touches arrive, because dispatch uses the detector it creates.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ClickDarkenLinearLayout extends LinearLayout {

    private GestureDetector gestureDetector;
    private TouchHighlightListener darkenListener;

    public ClickDarkenLinearLayout(Context context) {
        super(context);

    }

    public final void setDarkenView(ImageView darkenImage) {
        darkenListener = new TouchHighlightListener(darkenImage);
        gestureDetector = new GestureDetector(getContext(), darkenListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
