/*
 * Static helpers build FrameLayout params or change a view's existing ones, taking margins from
 * varargs in which missing trailing values count as 0. getRelativePosition walks up the parents to
 * a given ancestor, and isAttached checks the window token.
 */
package com.ucweb.ui.util;

import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shared layout params and helpers to size and place views in code.
 */
public final class LayoutConstants {

    private LayoutConstants() {
    }

    /**
     * A single object, also reached through the next three names, so changing its fields changes
     * it for every view given any of them.
     */
    public static final ViewGroup.LayoutParams FULL_PARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public static final ViewGroup.LayoutParams DEFAULT_PARAMS = FULL_PARAMS;
    public static final ViewGroup.LayoutParams DEFAULT_LAYOUT_PARAMS = FULL_PARAMS;
    public static final ViewGroup.LayoutParams LAYOUT_PARAMS = FULL_PARAMS;
    /**
     * This too is one shared object, so the same care applies.
     */
    public static final ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /** FrameLayout params with the given gravity and margins left, top, right, bottom (missing ones 0). */
    public static FrameLayout.LayoutParams createParams(int width, int height, int gravity, int... margins) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // createParams(w, h, gravity, 8, 4) sets margins of left 8, top 4, right 0 and bottom 0.
        setMargins(params, margins);
        return params;
    }

    public static FrameLayout.LayoutParams frameParams(int width, int height, int gravity, int... margins) {
        return createParams(width, height, gravity, margins);
    }

    /** Sets the view's size and margins left, top, right, bottom, keeping its params' type. */
    public static void applySize(View view, int width, int height, int... margins) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view that has no params yet gets FrameLayout params, so margins apply to it as
            // well.
            params = new FrameLayout.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        // Params without margins keep the new size but ignore the margins.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            setMargins((ViewGroup.MarginLayoutParams) params, margins);
        }
        // Setting the params back requests a new layout; changing the fields alone would not.
        view.setLayoutParams(params);
    }

    public static void layout(View view, int width, int height, int... margins) {
        applySize(view, width, height, margins);
    }

    /** As applySize, and sets the text size in pixels. */
    public static void applyTextLayout(TextView view, int textSize, int width, int height, int... margins) {
        // textSize is in pixels, so convert dp values before calling.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        applySize(view, width, height, margins);
    }

    public static void layout(TextView view, int textSize, int width, int height, int... margins) {
        applyTextLayout(view, textSize, width, height, margins);
    }

    /** The child's offset inside the ancestor, summed over the views between them. */
    public static Point getRelativePosition(View child, View ancestor) {
        final Point point = new Point();
        View view = child;
        // Adds each view's left and top from the child upward, stopping before the ancestor. A
        // child at (5, 5) in a parent at (10, 20) gives (15, 25). Scroll and transforms are not
        // counted, and if the ancestor is not above the child the sum runs to the root.
        while (view != null && view != ancestor) {
            point.offset(view.getLeft(), view.getTop());
            final ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return point;
    }

    public static boolean isAttached(View view) {
        // A view has a window token only while it is attached to a window.
        return view.getWindowToken() != null;
    }

    private static void setMargins(ViewGroup.MarginLayoutParams params, int[] margins) {
        params.setMargins(margin(margins, 0), margin(margins, 1), margin(margins, 2), margin(margins, 3));
    }

    private static int margin(int[] margins, int index) {
        // A null or short array gives 0 for each missing position.
        return margins != null && index < margins.length ? margins[index] : 0;
    }
}
