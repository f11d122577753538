/*
 * Draws a decoded vector graphic onto a Canvas by walking the command bytes in its VectorState.
 * Each shape may be preceded by fill and stroke settings, and the shapes are lines, rectangles,
 * circles, ovals and prebuilt paths. Coordinates of primitive shapes are multiplied by the current
 * scale at draw time, while paths are transformed in place whenever onBoundsChange picks a new
 * scale. Colors come from the state's palette or from fillColor, which the tint methods and state
 * changes update before invalidating. Drawables sharing one state also share path scaling and
 * palette edits; clone copies those mutable arrays.
 */
package com.ucweb.ui.vector;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.ucweb.base.platform.SdkVersion;
import com.ucweb.ui.util.DensityUtil;

/**
 * A {@link Drawable} that renders a compact vector graphic format at any
 * scale. Use {@link VectorDecoder} to load it.
 * <p>
 * This class supports tint transformations.
 *
 * @see VectorDecoder
 */
public final class VectorDrawable extends Drawable {
    /**
     * These are static, so every instance reconfigures the same Paint, RectF and Matrix, and
     * drawing from several threads at once would mix their settings.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static final RectF rect = new RectF();
    private static final Matrix matrix = new Matrix();
    // On API 16 transformed paths are copied into fresh instances.
    private static final boolean useLegacyPath = SdkVersion.isAnyOf(new int[]{Build.VERSION_CODES.JELLY_BEAN});

    /**
     * Fill for shapes with no fill-color prefix; fills are skipped while the paint is transparent,
     * so such shapes show only once a tint sets this.
     */
    int fillColor = Color.TRANSPARENT;

    /**
     * When set, its color for the current drawable state is applied through applyTint on each
     * state change.
     */
    ColorStateList tintList = null;

    @Override
    public final Object clone() {
        // Colors, paths and tint lists are copied so palette edits and path scaling on the clone
        // leave the original alone; commands and coordinates stay shared, and fillColor and
        // tintList start at their defaults.
        final VectorState s = new VectorState(state);
        int[] cs;
        if (s.colors != null) {
            cs = s.colors;
            s.colors = new int[cs.length];
            System.arraycopy(cs, 0, s.colors, 0, cs.length);
        }
        if (s.paths != null) {
            Path[] ps = s.paths;
            s.paths = new Path[ps.length];
            for (int i = ps.length - 1; i >= 0; --i) {
                s.paths[i] = new Path(ps[i]);
            }
        }
        if (s.tintLists != null) {
            ColorStateList l[] = s.tintLists;
            s.tintLists = new ColorStateList[l.length];
            System.arraycopy(l, 0, s.tintLists, 0, l.length);
        }
        return new VectorDrawable(s);
    }

    VectorDrawable(
        final int w, final int h, final byte[] cs,
        final int[] cl, final float[] ps, final Path[] paths
    ) {
        // Commands are required because draw iterates over them unconditionally.
        if (cs == null) {
            throw new IllegalArgumentException();
        }
        state = new VectorState(w, h, cs, cl, ps, paths);
    }

    protected VectorDrawable(final VectorState s) {
        state = s;
    }

    /**
     * Set the default color of this vector. The actual color of each part will
     * be tint with the specified color if the image is need the color.
     *
     * @param c A color define in {@link android.graphics.Color}.
     * @see #setTintColor(ColorStateList)
     */
    public final VectorDrawable setTintColor(final int c) {
        // applyTint reports whether fillColor changed, so a redraw happens only on a real change;
        // the tint list is dropped afterwards so a later state change cannot override this color.
        if (applyTint(c)) {
            invalidateSelf();
        }
        tintList = null;
        return this;
    }

    public final VectorDrawable setTintColor(final ColorStateList l) {
        if (tintList != l) {
            tintList = l;
            // Applies the new list right away for the current drawable state instead of waiting
            // for the next state change.
            onStateChange(getState());
        }
        return this;
    }

    /**
     * Only set the first color of the vector, since a vector logo always have
     * the primary color.
     */
    public final VectorDrawable setPrimaryColor(final int c) {
        // Writes into the palette held by the shared VectorState, so drawables sharing that state,
        // such as those from newDrawable, change too.
        int[] cs;
        if ((cs = state.colors) != null && cs.length > 0 &&
            cs[0] != c) {
            cs[0] = c;
            invalidateSelf();
        }
        return this;
    }

    @Override
    protected final boolean onStateChange(final int[] s) {
        boolean m = false;
        if (tintList != null) {
            // Color 0, transparent, is the fallback when the list has no entry for s.
            m |= applyTint(tintList.getColorForState(s, 0));
        }
        if (state.tintLists != null) {
            int i = 0;
            int c;
            // tintLists entries line up with palette indices, and a null entry leaves that color
            // untouched.
            for (final ColorStateList list : state.tintLists) {
                if (list != null &&
                    state.colors[i] != (c = list.getColorForState(s, 0))) {
                    state.colors[i] = c;
                    m = true;
                }
                ++i;
            }
        }
        // The return value tells Drawable whether the appearance changed.
        if (m) {
            invalidateSelf();
        }
        return m;
    }

    private boolean applyTint(final int c) {
        if (fillColor != c) {
            fillColor = c;
            final int[] cs;
            // A one-entry palette follows the tint too, so shapes using that entry are recolored;
            // larger palettes keep their colors.
            if ((cs = state.colors) != null && cs.length == 1) {
                cs[0] = c;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setAlpha(int alpha) {
        // Unsupported.
    }

    private ColorFilter colorFilter = null;

    @Override
    public final void setColorFilter(final ColorFilter cf) {
        if (colorFilter != cf) {
            colorFilter = cf;
            invalidateSelf();
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private final VectorState state;

    @Override
    public final int getIntrinsicWidth() {
        return state.viewportWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return state.viewportHeight;
    }

    @Override
    public final ConstantState getConstantState() {
        return state;
    }

    @Override
    public final boolean isStateful() {
        return tintList != null || state.tintLists != null;
    }

    @Override
    public final void draw(final Canvas c) {
        // The filter is set on every draw because the paint is shared by all instances.
        paint.setColorFilter(colorFilter);
        final VectorState data = state;
        final float sc = data.scale;
        final byte[] cs = data.commands;
        final int[] cl = data.colors;
        final float[] ps = data.coordinates;
        final Path[] paths = data.paths;
        final int pc = fillColor;
        // Color index.
        int ci = -1;
        // Coordinate index.
        int i = -1;
        int pi = -1; // path index.
        // ci, i and pi walk the palette, coordinates and paths in step with the commands, so the
        // command stream must use exactly the entries the decoder produced.
        for (int n = -1, e = cs.length - 1; n < e; ) {
            // Each shape has an optional 16 (fill from the palette) and an optional 17 (stroke
            // color) followed by optional 18 width, 19 cap, 20 join and 21 dash, then a shape code
            // from 1 to 5.
            int t = cs[++n];
            // Fill color.
            if (t == 16) {
                paint.setColor(cl[++ci]);
                t = cs[++n];
            }
            else {
                paint.setColor(pc);
            }
            // Stroke color.
            int strokeColor = 0;
            if (t == 17) {
                strokeColor = cl[++ci];
                t = cs[++n];
                // Stroke width
                if (t == 18) {
                    // Stroke widths are in viewport units, so they scale with the drawable.
                    paint.setStrokeWidth(ps[++i] * sc);
                    t = cs[++n];
                } else {
                    paint.setStrokeWidth(DensityUtil.bold(1.f));
                }
                // Stroke cap
                if (t == 19) {
                    // Caps are coded as floats 1 to 3, and any other value throws.
                    switch ((int) ps[++i]) {
                        case 1:
                            // Default cap, as in Paint.
                            paint.setStrokeCap(Paint.Cap.BUTT);
                            break;
                        case 2:
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            break;
                        case 3:
                            paint.setStrokeCap(Paint.Cap.SQUARE);
                            break;
                        default:
                            throw new RuntimeException("invalid stroke cap");
                    }
                    t = cs[++n];
                } else {
                    paint.setStrokeCap(Paint.Cap.BUTT);
                }
                // Stroke line join
                if (t == 20) {
                    switch ((int) ps[++i]) {
                        case 1:
                            // Default logic. @see Paint.
                            paint.setStrokeJoin(Paint.Join.MITER);
                            break;
                        case 2:
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            break;
                        case 3:
                            paint.setStrokeJoin(Paint.Join.BEVEL);
                            break;
                        default:
                            throw new RuntimeException("invalid stroke join");
                    }
                    t = cs[++n];
                } else {
                    paint.setStrokeJoin(Paint.Join.MITER);
                }
                // Stroke dash intervals
                if (t == 21) {
                    // Dash data is a count, then that many intervals scaled like other lengths,
                    // then an unscaled phase: values 2, 4, 2, 0 at scale 2 give intervals 8 and 4
                    // with phase 0.
                    t = cs[++n];
                    final float[] a = new float[(int) ps[++i]];
                    for (int j = 0, l = a.length; j < l; ++j) {
                        a[j] = ps[++i] * sc;
                    }
                    // Dash phase
                    paint.setPathEffect(new DashPathEffect(a, ps[++i]));
                } else {
                    paint.setPathEffect(null);
                }
            }
            switch (t) {
                // Line.
                case 1:
                    // Lines are stroke-only and take the stroke color, so a line without a 17
                    // prefix uses color 0.
                    paint.setColor(strokeColor);
                    paint.setStyle(Paint.Style.STROKE);
                    c.drawLine(
                        ps[++i] * sc, ps[++i] * sc,
                        ps[++i] * sc, ps[++i] * sc,
                        paint
                    );
                    break;
                // Rectangle.
                case 2:
                    // s marks the first of four values (left, top, right, bottom), and i moves to
                    // the last one so the next read continues after them.
                    int s = ++i;
                    i += 3;
                    // Fill is drawn first and stroke on top; a transparent fill or a zero stroke
                    // color skips that pass.
                    if (paint.getColor() != Color.TRANSPARENT) {
                        paint.setStyle(Paint.Style.FILL);
                        c.drawRect(
                            ps[s] * sc, ps[s + 1] * sc,
                            ps[s + 2] * sc, ps[s + 3] * sc,
                            paint
                        );
                    }
                    if (strokeColor != 0) {
                        paint.setColor(strokeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        c.drawRect(
                            ps[s] * sc, ps[s + 1] * sc,
                            ps[s + 2] * sc, ps[s + 3] * sc,
                            paint
                        );
                    }
                    break;
                // Circle.
                case 3:
                    // Three values: center x, center y and radius.
                    s = ++i;
                    i += 2;
                    if (paint.getColor() != Color.TRANSPARENT) {
                        paint.setStyle(Paint.Style.FILL);
                        c.drawCircle(
                            ps[s] * sc, ps[s + 1] * sc,
                            ps[s + 2] * sc,
                            paint
                        );
                    }
                    if (strokeColor != 0) {
                        paint.setColor(strokeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        c.drawCircle(
                            ps[s] * sc, ps[s + 1] * sc,
                            ps[s + 2] * sc,
                            paint
                        );
                    }
                    break;
                // Oval.
                case 4:
                    rect.left = ps[++i] * sc;
                    rect.top = ps[++i] * sc;
                    rect.right = ps[++i] * sc;
                    rect.bottom = ps[++i] * sc;
                    if (paint.getColor() != Color.TRANSPARENT) {
                        paint.setStyle(Paint.Style.FILL);
                        c.drawOval(rect, paint);
                    }
                    if (strokeColor != 0) {
                        paint.setColor(strokeColor);
                        paint.setStyle(Paint.Style.STROKE);
                        c.drawOval(rect, paint);
                    }
                    break;
                // Path.
                case 5:
                    // onBoundsChange has already transformed the paths to the current scale, so
                    // they are drawn without multiplying by sc.
                    final Path p = paths[++pi];
                    {
                        if (paint.getColor() != Color.TRANSPARENT) {
                            paint.setStyle(Paint.Style.FILL);
                            c.drawPath(p, paint);
                        }
                        if (strokeColor != 0) {
                            paint.setColor(strokeColor);
                            paint.setStyle(Paint.Style.STROKE);
                            c.drawPath(p, paint);
                        }
                    }
                    break;
                default:
                    // Unknown shape codes throw.
                    throw new RuntimeException("invalid shape type");
            }
        }
    }

    @Override
    protected final void onBoundsChange(final Rect b) {
        // The smaller ratio keeps the aspect ratio: a 24 by 24 viewport in 48 by 36 bounds gives a
        // scale of 1.5.
        float scale = Math.min(
            (float) b.width() / state.viewportWidth,
            (float) b.height() / state.viewportHeight
        );
        // Empty bounds keep the current scale, because scaling paths by zero cannot be undone.
        if (state.scale != scale && scale != 0) {
            Path[] paths = state.paths;
            if (paths != null) {
                final Matrix m = matrix;
                // Paths already hold the old scale, so they are multiplied by the ratio; going
                // from 1.5 to 3 applies a factor of 2.
                final float ratio = scale / state.scale;
                m.setScale(ratio, ratio);
                // On the legacy API each transformed path is copied into a new Path object that
                // replaces the array entry.
                if (useLegacyPath) {
                    for (int i = paths.length - 1; i >= 0; --i) {
                        final Path a = paths[i];
                        a.transform(m);
                        paths[i] = new Path();
                        paths[i].set(a);
                    }
                } else {
                    for (Path a : paths) {
                        a.transform(m);
                    }
                }
            }
            // The scale is kept in the shared state so it stays matched to the paths, which are
            // shared as well.
            state.scale = scale;
            invalidateSelf();
        }
    }
}
