/*
 * Lets a tap outside the focused EditText dismiss the keyboard and clear the field's focus. Each
 * touch goes to a GestureDetector first. On a single tap up outside the focused field, the
 * listener sets focusConsumed. dispatchTouchEvent then swallows that event, resets the flag and
 * does not pass the event to its children.
 */
package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.utils.InputMethodUtils;

public class ExeclusiveFocusFrameLayout extends FrameLayout {

    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View focusChild = findFocus();
                    if (focusChild instanceof EditText) {
                        // The tap's raw screen coordinates are checked against the focused field,
                        // and taps inside it leave the focus and keyboard alone.
                        boolean inside = ViewHelper.isInsideView(focusChild,
                                (int) e.getRawX(), (int) e.getRawY());
                        if (!inside) {
                            InputMethodUtils.hideKeyboard(focusChild);
                            focusChild.clearFocus();
                            focusConsumed = true;

                            return true;
                        }
                    }

                    return false;
                }
            };
    private GestureDetector gestureDetector;

    boolean focusConsumed;

    public ExeclusiveFocusFrameLayout(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context,
                gestureListener);

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // The flag lasts for one event only, so the next touch is dispatched normally.
        if (focusConsumed) {
            focusConsumed = false;
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

}
