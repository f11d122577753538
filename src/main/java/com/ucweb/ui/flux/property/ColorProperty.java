/*
 * Animates a View's background color (id 1) or a TextView's text color (id 2) by blending ARGB
 * ints through an IntValue with ArgbEvaluator. readCurrentValue loads the current color as the
 * start, then setValue writes the blended color for each fraction. The constructor checks the
 * target type for the id, and unsupportedProperty rejects any other id with
 * IllegalArgumentException.
 */
package com.ucweb.ui.flux.property;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.ucweb.ui.flux.evaluator.ArgbEvaluator;
import com.ucweb.ui.flux.animation.value.IntValue;
import com.ucweb.ui.flux.animation.value.Value;

public final class ColorProperty extends AnimatedProperty {
    /**
     * ColorDrawable.getColor exists only from Honeycomb on, so older releases read the color by
     * drawing instead.
     */
    private final static boolean HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    private static Bitmap pixelBitmap;
    private static Canvas pixelCanvas;
    static {
        if (HONEYCOMB) {
            pixelBitmap = null;
            pixelCanvas = null;
        } else {
            // Only older releases get the 1x1 ARGB_8888 pixel buffer; it is shared by all
            // instances and reused on every read.
            pixelBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            pixelCanvas = new Canvas(pixelBitmap);
        }
    }
    
    private static int getDrawableColor(ColorDrawable colorDrawable) {
        if (HONEYCOMB) {
            return colorDrawable.getColor();
        } else {
            // The drawable is drawn onto the single pixel, and that pixel's color is taken as the
            // drawable's color.
            colorDrawable.draw(pixelCanvas);
            return pixelBitmap.getPixel(0, 0);
        }
    }
    
    /**
     * flags is passed through as the property id.
     */
    public final static PropertyFactory FACTORY = new PropertyFactory() {
        @Override
        public AnimatedProperty create(Object target, int flags) {
            return new ColorProperty(target, flags);
        }
    };
    
    private IntValue colorValue;
    
    public ColorProperty(Object target, int propertyId) {
        super(target, propertyId);
        // createValueHolder has already run in the super constructor by the time the id is checked
        // here.
        switch (propertyId) {
        case 1:
            if (!(target instanceof View)) {
                throw new RuntimeException("target must be View");
            }
            break;
        case 2:
            if (!(target instanceof TextView)) {
                throw new RuntimeException("target must be TextView");
            }
            break;
        default:
            unsupportedProperty();
        }
    }
    
    @Override
    public Value createValueHolder() {
        // The typed field is set here because this runs inside the super constructor, before this
        // class's constructor body.
        return this.colorValue = new IntValue().withEvaluator(ArgbEvaluator.INSTANCE);
    }
    
    @Override
    public void setValue(float percent) {
        final View    view  = (View) target.get();
        final int     color = colorValue.evaluateInt(percent);
        
        switch (propertyId) {
        case 1:
            // Case 1 expects the background to be a ColorDrawable or null, since it is cast.
            ColorDrawable background = (ColorDrawable) view.getBackground();
            // setBackgroundColor is skipped when the background already shows this color, so an
            // unchanged frame makes no call.
            if (background  !=null && getDrawableColor(background) == color) {
                break;
            }
            view.setBackgroundColor(color);
            break;
        case 2:
            ((TextView) view).setTextColor(color);
            break;
        default:
            unsupportedProperty();
        }
    }
    
    @Override
    public void setAnimationMode(boolean alive) { /* do nothing */ }
    
    @Override
    @SuppressLint({"NewApi"})
    public void readCurrentValue() {
        final View    view  = (View) target.get();
        // A collected target leaves the start value as it was.
        if (view == null) return;
        
        switch (propertyId) {
        case 1:
            ColorDrawable background = (ColorDrawable) view.getBackground();
            // A missing background counts as 0, fully transparent.
            colorValue.startValue = background != null ? getDrawableColor(background) : 0;
            break;
        case 2:
            final TextView tv = (TextView)  view;
            final ColorStateList colorState = tv.getTextColors();
            // With no ColorStateList the start is opaque black; otherwise the list's default color
            // is used.
            colorValue.startValue = colorState == null ? 0xFF000000 : tv.getTextColors().getDefaultColor();
            break;
        default:
            unsupportedProperty();
        }
        
    }
}
