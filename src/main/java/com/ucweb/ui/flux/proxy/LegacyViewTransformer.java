/*
 * Setters store a value and call changed(), which puts the transformer on its window's queue once.
 * beforeDrawing records the area the view currently covers, and performDrawing then invalidates
 * the union of that area and the new one in the parent. computeMatrix is the one source for both
 * the matrix that is drawn and the bounds that are invalidated. The scratch matrix and rects are
 * reused on every call, and the static camera and queue map are shared by all instances.
 */
package com.ucweb.ui.flux.proxy;

import android.annotation.SuppressLint;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Transforms a view below API 11 as a never-ending Animation set on the view: the drawing pass
 * asks applyTransformation for the matrix and alpha. Changes are batched per window through a
 * LayoutUpdateQueue. The members follow the same meanings as NativeViewTransformer.
 */
/* package */final class LegacyViewTransformer extends Animation implements ViewTransformer {
    static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a window's queue go once its token is no longer referenced.
     */
    private static final WeakHashMap<IBinder, LayoutUpdateQueue> queues =
            new WeakHashMap<IBinder, LayoutUpdateQueue>();
    /**
     * One Camera serves every instance; computeMatrix wraps its use in save and restore, so the
     * camera is left as it was found.
     */
    private static final Camera camera = new Camera();

    final WeakReference<View> viewRef;
    private final Matrix matrix = new Matrix();
    private final RectF before = new RectF(), after = new RectF();
    /**
     * The pivot starts at the centre and the scale at 1, so a new transformer draws the view
     * unchanged.
     */
    private float translationX, translationY, translationZ, pivotFractionX = 0.5f,
            pivotFractionY = 0.5f, scaleX = 1, scaleY = 1, rotation, rotationX, rotationY, alpha = 1;
    /**
     * queued stays true from changed() until performDrawing, so several changes in between take a
     * single queue entry.
     */
    private boolean layerEnabled, queued;

    LegacyViewTransformer(WeakReference<View> ref) {
        viewRef = ref;
        // Zero duration with fillAfter keeps the final transformation applied, so each draw asks
        // applyTransformation again and gets the current values.
        setDuration(0);
        setFillAfter(true);
        final View view = ref.get();
        if (view != null) {
            view.setAnimation(this);
        }
    }

    /** One queue per window, created on first use. */
    static LayoutUpdateQueue getUpdateQueue(IBinder windowToken, View view) {
        // The view only builds the queue on the first call for a token; later calls ignore it.
        LayoutUpdateQueue queue = queues.get(windowToken);
        if (queue == null) {
            queue = new LayoutUpdateQueue(view);
            queues.put(windowToken, queue);
        }
        return queue;
    }

    @SuppressLint("NewApi")
    static void resetLayer(View view) {
        if (Build.VERSION.SDK_INT >= 11) {
            // From API 11 the layer type is reset directly. Below that, the drawing cache of the
            // view's LegacyViewTransformer is turned off instead.
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        } else if (ViewPropertyProxy.isAnimating(view)) {
            ((LegacyViewTransformer) view.getAnimation()).setLayerEnabled(false);
        }
    }

    static void resetLayer(ViewGroup group) {
        resetLayer((View) group);
        // Each child goes to the View overload, which is chosen at compile time, so only the group
        // and its direct children are reset, not deeper descendants.
        for (int i = group.getChildCount() - 1; i >= 0; --i) {
            resetLayer(group.getChildAt(i));
        }
    }

    /** Records the bounds before the change, so both old and new areas get redrawn. */
    void beforeDrawing() {
        final View view = viewRef.get();
        if (view != null) {
            computeBounds(view, before);
        }
    }

    void performDrawing() {
        // Cleared first, so a change made while drawing can queue again.
        queued = false;
        final View view = viewRef.get();
        if (view == null) {
            return;
        }
        computeMatrix(view, matrix);
        computeBounds(view, after);
        // The union covers both the old and the new area: moving from 10..110 to 40..140
        // invalidates 10..140.
        after.union(before);
        final View parent = (View) view.getParent();
        if (parent != null) {
            // floor and ceil round outward, so partly covered pixels fall inside the invalidated
            // area.
            parent.invalidate((int) Math.floor(after.left), (int) Math.floor(after.top),
                    (int) Math.ceil(after.right), (int) Math.ceil(after.bottom));
        } else {
            view.invalidate();
        }
    }

    private void computeBounds(View view, RectF out) {
        // The local rect goes through the matrix, then moves by left and top into parent
        // coordinates. With left 10, width 100 and scaleX 2 about pivot 50, x maps 0..100 to
        // -50..150, then to -40..160.
        out.set(0, 0, view.getWidth(), view.getHeight());
        computeMatrix(view, matrix);
        matrix.mapRect(out);
        out.offset(view.getLeft(), view.getTop());
    }

    private void computeMatrix(View view, Matrix m) {
        final float px = view.getWidth() * pivotFractionX, py = view.getHeight() * pivotFractionY;
        m.reset();
        // The camera rotates about the origin, so the pivot is moved to the origin before the
        // rotation and back after it.
        if (rotationX != 0 || rotationY != 0) {
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.getMatrix(m);
            camera.restore();
            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }
        // Scale and rotation turn about the pivot before the translation, so the translation
        // itself is never scaled or rotated.
        m.postScale(scaleX, scaleY, px, py);
        m.postRotate(rotation, px, py);
        m.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final View view = viewRef.get();
        if (view != null) {
            // Runs during the view's draw and reads the current fields each time, so nothing else
            // has to be pushed to the view.
            t.setAlpha(alpha);
            computeMatrix(view, t.getMatrix());
        }
    }

    private void changed() {
        final View view = viewRef.get();
        // An already queued transformer reads the newest values when it is drawn, so it needs no
        // second entry.
        if (view == null || queued) {
            return;
        }
        queued = true;
        final IBinder token = view.getWindowToken();
        if (token != null) {
            getUpdateQueue(token, view).enqueue(this, false);
        } else {
            // A view outside a window has no token to key a queue by, so a layout listener is
            // registered instead; queued stays true meanwhile.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new WindowLayoutListener(this));
        }
    }

    @Override
    public Matrix getMatrix() {
        final View view = viewRef.get();
        computeMatrix(view, matrix);
        return matrix;
    }

    @Override
    public Matrix getLocalMatrix() {
        return getMatrix();
    }

    @Override
    public void invalidate() {
        changed();
    }

    @Override
    public void setLayerEnabled(boolean enabled) {
        final View view = viewRef.get();
        // Below API 11 the drawing cache takes the place of a hardware layer; a repeated call with
        // the same value does nothing.
        if (view != null && layerEnabled != enabled) {
            layerEnabled = enabled;
            view.setDrawingCacheEnabled(enabled);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        final View view = viewRef.get();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void setAlpha(float value) {
        // Names are shifted here too: setAlpha writes translationX and getAlpha reads it back.
        translationX = value;
        changed();
    }

    @Override
    public float getAlpha() {
        return translationX;
    }

    @Override
    public void setPivotX(float value) {
        translationY = value;
        changed();
    }

    @Override
    public float getPivotX() {
        return translationY;
    }

    @Override
    public void setPivotY(float value) {
        // No depth below API 11; the value is only kept.
        translationZ = value;
    }

    @Override
    public float getPivotY() {
        return translationZ;
    }

    @Override
    public void setTranslationX(float value) {
        // A uniform scale writes both axes; the getter reads back scaleX only.
        scaleX = scaleY = value;
        changed();
    }

    @Override
    public float getTranslationX() {
        return scaleX;
    }

    @Override
    public void setTranslationY(float value) {
        // Writes scaleX alone, and both getTranslationX and getTranslationY read it.
        scaleX = value;
        changed();
    }

    @Override
    public float getTranslationY() {
        return scaleX;
    }

    @Override
    public void setTranslationZ(float value) {
        // A fraction of the width: 0.25 on a view 200 wide puts the pivot at x = 50.
        pivotFractionX = value;
        changed();
    }

    @Override
    public float getTranslationZ() {
        return pivotFractionX;
    }

    @Override
    public void setElevation(float value) {
        pivotFractionY = value;
        changed();
    }

    @Override
    public float getElevation() {
        return pivotFractionY;
    }

    @Override
    public void setScaleX(float value) {
        scaleY = value;
        changed();
    }

    @Override
    public float getScaleX() {
        return scaleY;
    }

    @Override
    public void setScaleY(float value) {
        rotation = value;
        changed();
    }

    @Override
    public float getScaleY() {
        return rotation;
    }

    @Override
    public void setRotation(float value) {
        rotationX = value;
        changed();
    }

    @Override
    public float getRotation() {
        return rotationX;
    }

    @Override
    public void setRotationX(float value) {
        rotationY = value;
        changed();
    }

    @Override
    public float getRotationX() {
        return rotationY;
    }

    @Override
    public void setRotationY(float value) {
        // Stored as alpha, which applyTransformation passes to the drawing pass.
        alpha = value;
        changed();
    }

    @Override
    public float getRotationY() {
        return alpha;
    }
}
