/*
 * Wraps a view, held only weakly, with a ViewTransformer so that transform, size, margin, scroll
 * and padding properties can be read, set or offset through one chainable API on any API level.
 * getProxy keeps one proxy per view in a weak map and picks a native or legacy transformer from
 * the API level and a per-view flag in layerTypes. updateLayerUsage keeps a reference count of
 * layer use and, in layer mode 2, applies the layer to the view, to its direct children or to
 * every leaf below it. Once the view is collected, setters do nothing and most getters return
 * zero. Both maps are cleared when the app state observer reports state 6.
 */
package com.ucweb.ui.flux.proxy;

import android.annotation.SuppressLint;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

@SuppressLint("InlinedApi")
public final class ViewPropertyProxy {

    /** Weak reference to the host view. */
    private final WeakReference<View> viewRef;

    /** The view property transformer. */
    private final ViewTransformer transformer;

    /**
     * True on API 11 and above; it decides between View.setLayerType and the drawing-cache
     * fallback, and it selects the API 11+ mapping in computeLayerType.
     */
    private static final boolean sHoneycombSupported = Build.VERSION.SDK_INT >= 11;
    public static final boolean HAS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean HAS_HONEYCOMB_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

    /**
     * Defines how the layer type is applied.
     *
     * <ul>
     *  <li>{@code 0}: Always use the computed layer type.</li>
     *  <li>{@code 2}: Use the computed layer type only while the proxy is active.</li>
     * </ul>
     */
    protected int layerMode = 0;

    /**
     * Defines the layer type when proxy is active.
     *
     * <ul>
     *  <li>{@code 0} (auto): Native on Android 3.x and Software on Android 2.x.</li>
     *  <li>{@code 1} (native): Native on Android 3.x and No-Action on Android 2.x.</li>
     *  <li>{@code 2} (software): Software on Android 3.x and Android 2.x.</li>
     *  <li>{@code 3} (none): No layer on Android 3.x.</li>
     * </ul>
     */
    protected int layerType = 0;

    /**
     * Defines the layer type propagation mode when proxy is active.
     *
     * <ul>
     *  <li>{@code 0}: Apply the layer type to the view itself only.</li>
     *  <li>{@code 1}: Propagate the layer type to the direct child elements.</li>
     *  <li>{@code 2}: Propagate the layer type to all child elements recursively.</li>
     * </ul>
     */
    protected int layerPropagation = 0;

    /**
     * The activity state last applied in layer mode 2; updateLayerUsage compares against it so the
     * layer is reapplied only when activity flips.
     */
    protected boolean layerActive = false;
    /**
     * Number of updateLayerUsage(true) calls minus updateLayerUsage(false) calls; the proxy counts
     * as active only while this is above zero.
     */
    private int activeCount = 0;

    /* package */static final Matrix matrix = new Matrix();
    /* package */static final RectF rectF = new RectF();
    /* package */static final Rect rect = new Rect();
    /**
     * Returns null once the view has been collected; otherwise the transformer's full matrix.
     */
    public final Matrix getMatrix() {
        return this.getView() != null ? transformer.getMatrix() : null;
    }
    public final ViewPropertyProxy disableLayer() {
        return setLayerEnabled(false);
    }
    /**
     * Ignored once the view is gone; like every instance setter it returns this for chaining.
     */
    public final ViewPropertyProxy setLayerEnabled(boolean enabled) {
        if (this.getView() != null)
            this.transformer.setLayerEnabled(enabled);
        return this;
    }

    public final ViewPropertyProxy invalidate() {
        if (this.getView() != null)
            this.transformer.invalidate();
        return this;
    }



    /**
     * These four read the view's layout position directly, without going through the transformer.
     */
    public final int getLeft() {
        return this.getView().getLeft();
    }
    public final int getTop() {
        return this.getView().getTop();
    }
    public final int getRight() {
        return this.getView().getRight();
    }
    public final int getBottom() {
        return this.getView().getBottom();
    }

    /**
     * Computes hardware-accelerated feature level.
     *
     * @return {@link #LAYER_NONE}, {@link #LAYER_SOFTWARE} or {@link #LAYER_HARDWARE}
     */
    private int computeLayerType() {

        // On API 11+, auto, native and any unknown value give a hardware layer, 2 gives software
        // and 3 none. Below API 11 only native (1) maps to none, so auto, software and none all
        // fall back to the software drawing cache.
        if (sHoneycombSupported)
            switch (layerType) {
            case 0: // auto
            case 1: // native
                return LAYER_HARDWARE;

            case 2: // software
                return LAYER_SOFTWARE;

            case 3: // none
                return LAYER_NONE;

            default: return LAYER_HARDWARE;
            }
        else // no native layers before API 11.
            return layerType == 1
                 ? LAYER_NONE
                 : LAYER_SOFTWARE;
    }

    /**
     * Applies the layer type to the view: a native layer on API 11 and above,
     * the drawing cache below.
     *
     * @param v The target view.
     * @param layerType The acceleration layer type.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static void setLayerTypeInternal(View v, int layerType) {

        // The LAYER_* value is handed straight to View.setLayerType; a null paint is passed.
        if (sHoneycombSupported)
            v.setLayerType(layerType, null);
        else {
            // Below API 11, any software or hardware type turns on the drawing cache; invalidate
            // forces a redraw so the change shows.
            v.setDrawingCacheEnabled(layerType != LAYER_NONE);
            v.invalidate();
        }
    }


    /**
     * Propagates layer type changed.
     *
     * @param view the initial view.
     * @param layerType the layer type.
     */
    private void applyLayerRecursive(View view, int layerType) {

        // Only views that are not groups receive a layer type; a ViewGroup passes its type on to
        // its children and never gets one itself. Children are visited from last to first.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = vg.getChildCount() - 1; i >= 0; --i) {
                View c = vg.getChildAt(i);
                int childType = layerType;

                // Use the proxy's layer mode when the view is proxied.
                if (instances.containsKey(c)) {
                    ViewPropertyProxy proxy = ViewPropertyProxy.getProxy(c);
                    // A proxied child overrides the inherited type: mode 0 uses its own computed
                    // type, and mode 2 uses its computed type only while this proxy (not the
                    // child) is active. Any other mode leaves the child's whole subtree untouched.
                    switch (proxy.layerMode) {
                    case 0:
                        childType = proxy.computeLayerType();
                        break;

                    case 2:
                        childType = isActive() ? proxy.computeLayerType() : LAYER_NONE;
                        break;

                    default:
                        continue;
                    }
                }

                // continue propagation.
                applyLayerRecursive(c, childType);
            }
        } else
            setLayerTypeInternal(view, layerType);
    }

    /**
     * Calls should come in pairs. For example, with layerMode 2, the calls true, true, false give
     * counts 1, 2, 1; only the first call changes layerActive and applies the layer, and the other
     * two return early. In any other mode only the count changes.
     */
    public final void updateLayerUsage(boolean active) {

        // active reference count.
        if (active) ++activeCount;
        else --activeCount;

        // No-Operation unless the layer mode is 2.
        if (layerMode == 2) {

            // updates 'layerActive' property.
            boolean active2 = isActive();
            // Leaves the layers alone unless activity has flipped since the last time they were
            // applied.
            if (layerActive == active2) return;
            else layerActive = active2;

            // apply new layer type.
            // propagate layer-type on-demand.
            int layerType = layerActive ? computeLayerType() : LAYER_NONE;
            View view = viewRef.get();

            // 0 targets the view itself, 1 its direct children, and 2 every leaf below it. Any
            // other value applies nothing, although layerActive has already been updated.
            switch(this.layerPropagation) {
            case 0: {
                setLayerTypeInternal(view, layerType);
                break;
            }

            case 1: {
                // A view that is not a group receives the type itself.
                if (view instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) view;
                    for (int i = vg.getChildCount() - 1; i >= 0; --i) {
                        View c = vg.getChildAt(i);
                        int childType = layerType;

                        // Use the proxy's layer type when the view is proxied.
                        if (instances.containsKey(c)) {
                            ViewPropertyProxy proxy = ViewPropertyProxy.getProxy(c);
                            // Unlike the recursive pass, a proxied child in mode 0 or 2 gets its
                            // computed type whatever the activity state, a child in any other mode
                            // is skipped, and grandchildren are never visited.
                            switch (proxy.layerMode) {
                            case 0:
                            case 2:
                                childType = proxy.computeLayerType();
                                break;

                            default:
                                continue;
                            }
                        }

                        // continue propagation.
                        setLayerTypeInternal(c, childType);
                    }
                } else
                    setLayerTypeInternal(view, layerType);

                break;
            }

            case 2: {
                this.applyLayerRecursive(view, layerType);
                break;
            }
            }
        }
    }

    /**
     * Unmatched false calls can drive the count below zero; a negative count also counts as
     * inactive.
     */
    private boolean isActive() { return activeCount > 0;}


    /**
     * Both overloads ignore null and defer to LegacyViewTransformer; the argument's static type
     * picks the overload.
     */
    public static void resetLayer(View v) {
        if (v != null) LegacyViewTransformer.resetLayer(v);
    }
    public static void resetLayer(ViewGroup vg) {
        if (vg != null) LegacyViewTransformer.resetLayer(vg);
    }

    /**
     * A proxied view changes visibility through its transformer; any other view is set directly.
     */
    public static void setVisibility(View target, int visibility) {
        if (target != null) {
            if (instances.containsKey(target))
                getProxy(target).transformer.setVisibility(visibility);
            else // fallback
                target.setVisibility(visibility);
        }
    }
    /**
     * Results go into the caller's RectF, because the parameter shadows the static rect field.
     * Example: a view at left 10 and top 20, sized 100x50, with a matrix that scales by 2 about
     * its origin maps (0,0,100,50) to (0,0,200,100), which is then offset to (10,20,210,120).
     */
    public static void getTransformedBounds(View target, RectF rect) {
        Matrix matrix = null;
        // While a LegacyViewTransformer animation is attached, the proxy's local matrix is used,
        // and getProxy creates and caches a proxy if the view has none. Otherwise API 11+ reads
        // the view's own matrix, and lower levels use no matrix.
        if (isAnimating(target)) {
            matrix = getProxy(target).getView() != null ?
                     getProxy(target).transformer.getLocalMatrix() : null;
        } else if (HAS_HONEYCOMB)
            matrix = target.getMatrix();

        // With no transform, the layout rectangle is the answer; otherwise the box sized to the
        // view is mapped through the matrix and then moved to the layout origin.
        if (matrix == null || matrix.isIdentity())
            rect.set(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        else {
            rect.set(0, 0, target.getWidth(), target.getHeight());
            matrix.mapRect(rect);
            rect.offset(target.getLeft(), target.getTop());
        }
    }

    /** Retrieves or creates a {@link ViewPropertyProxy} instance for the specified view. */
    public static ViewPropertyProxy getProxy(View view) {
        // Null is rejected with a RuntimeException before any map lookup.
        if (view == null)
            throw new RuntimeException("View can't be null");

        // A view with no layerTypes entry reads as 0; only the bit with value 1 is tested below.
        final Integer type = layerTypes.get(view);
        final int typeDesc = type != null ? type.intValue() : 0;
        ViewPropertyProxy proxy = instances.get(view);
        if (proxy == null) {
            final WeakReference<View> ref = new WeakReference<View>(view);
            // Below API 11, and on API 11 with bit 1 set, the legacy transformer is used; on API
            // 12 and above, or on API 11 without the bit, the native one is used. Example: flag 1
            // gives legacy on API 11 and native on API 12.
            final ViewTransformer transformer = HAS_HONEYCOMB ?
                    (typeDesc & 1) != 0 && !HAS_HONEYCOMB_MR1 ?
                            new LegacyViewTransformer(ref) :
                            new NativeViewTransformer(ref) :
                            new LegacyViewTransformer(ref);
            // The proxy and its transformer share the same weak reference, so the proxy does not
            // pin the view it is keyed by in the weak map.
            proxy = new ViewPropertyProxy(transformer, ref);
            instances.put(view, proxy);
        }

        return proxy;
    }


    /**
     * Matches only when the attached animation's exact class is LegacyViewTransformer; subclasses
     * and other animations do not count.
     */
    public static boolean isAnimating(View view) {
        return view.getAnimation() != null &&
                view.getAnimation().getClass() == LegacyViewTransformer.class;
    }


    /**
     * These equal View.LAYER_TYPE_NONE, LAYER_TYPE_SOFTWARE and LAYER_TYPE_HARDWARE, which lets
     * setLayerTypeInternal pass them to setLayerType unchanged.
     */
    private static final int LAYER_NONE = 0;
    private static final int LAYER_SOFTWARE = 1;
    private static final int LAYER_HARDWARE = 2;


    private static final float[] TMP_POINT = new float[2];

    /**
     * Computes a depth scale for the specified point compare to {@link Camera}.
     *
     * @param depth The depth scale factor.
     */
    /* package */ static float calculateDepthScale(float depth) {
        // Uses the shared static camera and matrix; save and restore leave the camera as it was. A
        // circle of radius 100 is mapped and the result divided by 100, so depth 0 gives a scale
        // of 1.
        camera.save();
        camera.translate(0.0f, 0.0f, depth);
        camera.getMatrix(matrix);
        camera.restore();

        return matrix.mapRadius(100.0f) / 100.0f;
    }


    /* package */static final Camera camera = new Camera();

    /**
     * Drops every cached proxy and layer flag when state 6 is reported; it is registered once by
     * the static initializer when the class loads.
     */
    private static final StateObserver appObserver = new StateObserver() {

        @Override
        public final void onStateChanged(int stateId) {
            switch (stateId) {
            // Cleanup proxies instances.
            case 6:
                instances.clear();
                layerTypes.clear();
                break;
            }
        }
    };

    static {
        // register app-state-observer.
        App.instance.getStateManager().addObserver(appObserver);
    }

    /* package */ static final WeakHashMap<View, ViewPropertyProxy> instances = new WeakHashMap<View, ViewPropertyProxy>(128);
    /* package */ static final WeakHashMap<View, Integer> layerTypes = new WeakHashMap<View, Integer>(32);

    /**
     * Private; proxies come only from getProxy, which keeps one per view.
     */
    private ViewPropertyProxy(ViewTransformer transformer, WeakReference<View> ref) {
        this.viewRef = ref;
        this.transformer = transformer;
    }

    /**
     * Null once the view has been garbage collected; most instance methods check this first.
     */
    private View getView() { return viewRef.get(); }


    //=============
    // -- Transform property APIs.
    //=============
    public final ViewPropertyProxy setAlpha(float value) {
        // The transform setters forward to the transformer only while the view is alive, and their
        // getters fall back to a fixed value once it is gone.
        if (this.getView() != null)
            this.transformer.setAlpha(value);
        return this;
    }

    public final float getAlpha() {
        return this.getView() != null ? transformer.getAlpha() : 0.0f;
    }

    public final ViewPropertyProxy setPivotX(float value) {
        if (this.getView() != null)
            this.transformer.setPivotX(value);
        return this;
    }
    public final float getPivotX() {
        return this.getView() != null ? transformer.getPivotX() : 0.0f;
    }

    public final ViewPropertyProxy setPivotY(float value) {
        if (this.getView() != null)
            this.transformer.setPivotY(value);
        return this;
    }
    public final float getPivotY() {
        return this.getView() != null ? transformer.getPivotY() : 0.0f;
    }

    public final ViewPropertyProxy setTranslationX(float value) {
        if (this.getView() != null)
            this.transformer.setTranslationX(value);
        return this;
    }
    public final float getTranslationX() {
        return this.getView() != null ? transformer.getTranslationX() : 0.0f;
    }

    public final ViewPropertyProxy setTranslationY(float value) {
        if (this.getView() != null)
            this.transformer.setTranslationY(value);
        return this;
    }
    public final float getTranslationY() {
        return this.getView() != null ? transformer.getTranslationY() : 0.0f;
    }

    public final ViewPropertyProxy setScaleX(float value) {
        if (this.getView() != null)
            this.transformer.setScaleX(value);
        return this;
    }
    public final float getScaleX() {
        return this.getView() != null ? transformer.getScaleX() : 0.0f;
    }

    public final ViewPropertyProxy setScaleY(float value) {
        if (this.getView() != null)
            this.transformer.setScaleY(value);
        return this;
    }
    public final float getScaleY() {
        return this.getView() != null ? transformer.getScaleY() : 0.0f;
    }

    public final ViewPropertyProxy setRotation(float value) {
        if (this.getView() != null)
            this.transformer.setRotation(value);
        return this;
    }
    public final float getRotation() {
        return this.getView() != null ? transformer.getRotation() : 0.0f;
    }

    public final ViewPropertyProxy setRotationX(float value) {
        if (this.getView() != null)
            this.transformer.setRotationX(value);
        return this;
    }
    public final float getRotationX() {
        return this.getView() != null ? transformer.getRotationX() : 0.0f;
    }

    public final ViewPropertyProxy setRotationY(float value) {
        if (this.getView() != null)
            this.transformer.setRotationY(value);
        return this;
    }
    public final float getRotationY() {
        return this.getView() != null ? transformer.getRotationY() : 0.0f;
    }

    public final ViewPropertyProxy setTranslationZ(float value) {
        if (this.getView() != null)
            this.transformer.setTranslationZ(value);
        return this;
    }
    public final float getTranslationZ() {
        return this.getView() != null ? transformer.getTranslationZ() : 0.0f;
    }

    public final ViewPropertyProxy setElevation(float value) {
        if (this.getView() != null)
            this.transformer.setElevation(value);
        return this;
    }
    public final float getElevation() {
        return this.getView() != null ? transformer.getElevation() : 0.5f;
    }

    //============
    // -- compatible set size.
    //============
    public final ViewPropertyProxy setWidth(float width) {
        int x;
        final View target = this.getView();
        if (target != null) {
            final ViewGroup.LayoutParams p = target.getLayoutParams();
            // Rounds to whole pixels and acts only on a change: for example, 99.6 becomes 100 and
            // nothing happens if the width is already 100. Otherwise the layer is turned off
            // before the size changes and a layout is requested.
            if ((p != null) && (p.width != (x = Math.round(width)))) {
                transformer.setLayerEnabled(false);
                p.width = x;
                target.requestLayout();
            }
        }
        return this;
    }
    public final float getWidth() {
        int x;
        final View target = this.getView();
        if (target != null) {
            // Prefers the measured width; before measurement it falls back to a positive layout
            // width, so MATCH_PARENT and WRAP_CONTENT read as 0.
            x = target.getMeasuredWidth();
            if (x <= 0) {
                final ViewGroup.LayoutParams p = target.getLayoutParams();
                x = p != null && p.width > 0 ? p.width : 0;
            }
        } else x = 0;

        return x;
    }

    public final ViewPropertyProxy setHeight(float height) {
        int x;
        final View target = this.getView();
        if (target != null) {
            final ViewGroup.LayoutParams p = target.getLayoutParams();
            // Same rule as setWidth: rounded, skipped when unchanged, layer disabled before
            // relayout.
            if ((p != null) && (p.height != (x = Math.round(height)))) {
                transformer.setLayerEnabled(false);
                p.height = x;
                target.requestLayout();
            }
        }
        return this;
    }
    public final float getHeight() {
        int x;
        final View target = this.getView();
        if (target != null) {
            x = target.getMeasuredHeight();
            if (x <= 0) {
                final ViewGroup.LayoutParams p = target.getLayoutParams();
                x = p != null && p.height > 0 ? p.height : 0;
            }
        } else x = 0;

        return x;
    }

    public final ViewPropertyProxy setLeftMargin(float margin) {
        int x;
        final View target = this.getView();
        if (target != null) {
            // Requires MarginLayoutParams; any other params type throws ClassCastException.
            // Passing the edited params back through setLayoutParams makes the view relayout.
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            if ((p != null) && (p.leftMargin != (x = Math.round(margin)))) {
                transformer.setLayerEnabled(false);
                p.leftMargin = x;
                target.setLayoutParams(p);
            }
        }
        return this;
    }
    public final float getLeftMargin() {
        final View target = this.getView();
        if (target != null) {
            // Same MarginLayoutParams cast as the setter; returns 0 only when the view is gone or
            // has no params.
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            if (p != null)
                return p.leftMargin;
        }
        return 0;
    }

    public final ViewPropertyProxy setTopMargin(float margin) {
        int x;
        final View target = this.getView();
        if (target != null) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            if ((p != null) && (p.topMargin != (x = Math.round(margin)))) {
                transformer.setLayerEnabled(false);
                p.topMargin = x;
                target.setLayoutParams(p);
            }
        }
        return this;
    }
    public final float getTopMargin() {
        final View target = this.getView();
        if (target != null) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            if (p != null)
                return p.topMargin;
        }
        return 0;
    }

    public final ViewPropertyProxy setRightMargin(float margin) {
        int x;
        final View target = this.getView();
        if (target != null) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            if ((p != null) && (p.rightMargin != (x = Math.round(margin)))) {
                transformer.setLayerEnabled(false);
                p.rightMargin = x;
                target.setLayoutParams(p);
            }
        }
        return this;
    }

    public final float getRightMargin() {
        final View target = this.getView();
        if (target != null) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            if (p != null)
                return p.rightMargin;
        }
        return 0;
    }

    public final ViewPropertyProxy setBottomMargin(float margin) {
        int x;
        final View target = this.getView();
        if (target != null) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            if ((p != null) && (p.bottomMargin != (x = Math.round(margin)))) {
                transformer.setLayerEnabled(false);
                p.bottomMargin = x;
                target.setLayoutParams(p);
            }
        }
        return this;
    }
    public final float getBottomMargin() {
        final View target = this.getView();
        if (target != null) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            if (p != null)
                return p.bottomMargin;
        }
        return 0;
    }

    //============
    // -- compatible set scroll of content.
    //============
    public final ViewPropertyProxy setScrollX(float sx) {
        final View target = this.getView();
        if (target != null) {
            // Keeps the current vertical scroll; the int cast loses nothing because getScrollY
            // returns the view's int scroll as a float.
            target.scrollTo(Math.round(sx), (int) getScrollY());
            target.invalidate();
        }
        return this;
    }
    public final float getScrollX() {
        final View target = this.getView();
        return target != null ? target.getScrollX() : 0.0f;
    }

    public final ViewPropertyProxy setScrollY(float sy) {
        final View target = this.getView();
        if (target != null) {
            // Keeps the current horizontal scroll, read the same way.
            target.scrollTo((int) getScrollX(), Math.round(sy));
            target.invalidate();
        }
        return this;
    }
    public final float getScrollY() {
        final View target = this.getView();
        return target != null ? target.getScrollY() : 0.0f;
    }

    //============
    // -- compatible set padding size.
    //============
    public final ViewPropertyProxy setPaddingLeft(float size) {
        final View target = this.getView();
        if (target != null) {
            // Unlike the size and margin setters, the padding setters disable the layer even when
            // the value does not change; the other three sides are kept as they are.
            transformer.setLayerEnabled(false);
            target.setPadding(Math.round(size), target.getPaddingTop(),
                       target.getPaddingRight(), target.getPaddingBottom());
        }
        return this;
    }
    public final float getPaddingLeft() {
        final View target = this.getView();
        return target != null ? target.getPaddingLeft() : 0.0f;
    }

    public final ViewPropertyProxy setPaddingTop(float size) {
        final View target = this.getView();
        if (target != null) {
            transformer.setLayerEnabled(false);
            target.setPadding(target.getPaddingLeft(), Math.round(size),
                       target.getPaddingRight(), target.getPaddingBottom());
        }
        return this;
    }
    public final float getPaddingTop() {
        final View target = this.getView();
        return target != null ? target.getPaddingTop() : 0.0f;
    }

    public final ViewPropertyProxy setPaddingRight(float size) {
        final View target = this.getView();
        if (target != null) {
            transformer.setLayerEnabled(false);
            target.setPadding(target.getPaddingLeft(), target.getPaddingTop(),
                       Math.round(size), target.getPaddingBottom());
        }
        return this;
    }
    public final float getPaddingRight() {
        final View target = this.getView();
        return target != null ? target.getPaddingRight() : 0.0f;
    }

    public final ViewPropertyProxy setPaddingBottom(float size) {
        final View target = this.getView();
        if (target != null) {
            transformer.setLayerEnabled(false);
            target.setPadding(target.getPaddingLeft(), target.getPaddingTop(),
                       target.getPaddingRight(), Math.round(size));
        }
        return this;
    }
    public final float getPaddingBottom() {
        final View target = this.getView();
        return target != null ? target.getPaddingBottom() : 0.0f;
    }

    //=============
    // -- Offsets APIs.
    //=============
    public final ViewPropertyProxy offsetAlpha(float delta) {
        // Each offset reads the current value, adds the delta and sets the result; with the view
        // gone, the getter gives a fallback and the setter does nothing.
        this.setAlpha(this.getAlpha() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetPivotX(float delta) {
        this.setPivotX(this.getPivotX() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetPivotY(float delta) {
        this.setPivotY(this.getPivotY() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetTranslationX(float delta) {
        this.setTranslationX(this.getTranslationX() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetTranslationY(float delta) {
        this.setTranslationY(this.getTranslationY() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetScaleX(float delta) {
        this.setScaleX(this.getScaleX() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetScaleY(float delta) {
        this.setScaleY(this.getScaleY() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetRotation(float delta) {
        this.setRotation(this.getRotation() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetRotationX(float delta) {
        this.setRotationX(this.getRotationX() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetRotationY(float delta) {
        this.setRotationY(this.getRotationY() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetTranslationZ(float delta) {
        this.setTranslationZ(this.getTranslationZ() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetElevation(float delta) {
        this.setElevation(this.getElevation() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetWidth(float delta) {
        // Starts from getWidth, so an unmeasured MATCH_PARENT view offset by 10 ends up with an
        // explicit width of 10.
        this.setWidth(this.getWidth() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetHeight(float delta) {
        this.setHeight(this.getHeight() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetScrollX(float delta) {
        // Rounding happens in setScrollX, so starting from a whole-pixel scroll a delta of 0.4
        // changes nothing; small deltas do not add up across calls.
        this.setScrollX(this.getScrollX() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetScrollY(float delta) {
        this.setScrollY(this.getScrollY() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetLeftMargin(float delta) {
        // The margin offsets share the MarginLayoutParams requirement and skip relayout when the
        // rounded value is unchanged.
        this.setLeftMargin(this.getLeftMargin() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetTopMargin(float delta) {
        this.setTopMargin(this.getTopMargin() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetRightMargin(float delta) {
        this.setRightMargin(this.getRightMargin() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetBottomMargin(float delta) {
        this.setBottomMargin(this.getBottomMargin() + delta);
        return this;
    }

    public final ViewPropertyProxy offsetPaddingLeft(float delta) {
        // Each padding offset disables the layer, even for a zero delta.
        this.setPaddingLeft(this.getPaddingLeft() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetPaddingTop(float delta) {
        this.setPaddingTop(this.getPaddingTop() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetPaddingRight(float delta) {
        this.setPaddingRight(this.getPaddingRight() + delta);
        return this;
    }
    public final ViewPropertyProxy offsetPaddingBottom(float delta) {
        this.setPaddingBottom(this.getPaddingBottom() + delta);
        return this;
    }

}
