package com.ucweb.ui.flux.proxy;

import android.graphics.Matrix;

/**
 * Applies view properties either natively or through LegacyViewTransformer; getProxy picks one
 * implementation per view. Methods without their own doc read back the value set by the matching
 * setter.
 */
public interface ViewTransformer {

    /** Returns the transformation matrix. */
    Matrix getMatrix();

    /** Returns the local transformation matrix. */
    Matrix getLocalMatrix();

    /** Post invalidation (request to render). */
    void invalidate();

    /** Sets layer-enabled flag. */
    void setLayerEnabled(boolean enabled);

    /** Sets the target view's visibility. */
    void setVisibility(int visibility);

    /** Sets the alpha blending value for the view. */
    void setAlpha(float alpha);

    /** Returns the alpha blending value for the view. */
    float getAlpha();

    /**
     * Sets the pivot (x-axis). The pivot point is the point around which rotation
     * and scaling occur.
     */
    void setPivotX(float value);

    /** @return the current pivot point (x-axis) of the view. */
    float getPivotX();

    /**
     * Sets the pivot (y-axis). The pivot point is the point around which rotation
     * and scaling occur.
     */
    void setPivotY(float value);

    /** @return the current pivot point (y-axis) of the view. */
    float getPivotY();

    /**
     * Sets the translation value for the x-axis.
     */
    void setTranslationX(float value);

    /**
     * Returns the translation value for the x-axis.
     */
    float getTranslationX();

    /**
     * Sets the translation value for the y-axis.
     */
    void setTranslationY(float value);

    /**
     * Translation for the y-axis.
     */
    float getTranslationY();

    /**
     * Sets the translation value for the z-axis.
     */
    void setTranslationZ(float value);

    /**
     * Sets the elevation
     */
    void setElevation(float value);

    /**
     * Global elevation.
     */
    float getElevation();

    /**
     * Global translation for Z-axis.
     */
    float getTranslationZ();

    /**
     * Sets the scale value for the x-axis.
     */
    void setScaleX(float value);

    /** Returns the scale value for the x coordinates. */
    float getScaleX();


    /** Sets the scale value for the y-axis. */
    void setScaleY(float value);
    /**
     * Returns the scale value for the y coordinates.
     */
    float getScaleY();

    /** Sets the rotation angle for the view. (around the z-axis) */
    void setRotation(float value);

    /**
     * Returns the rotation angle around the z-axis.
     */
    float getRotation();

    /** Sets the rotation angle for the view. (around the x-axis) */
    void setRotationX(float value);

    /**
     * Returns the rotation angle around the x-axis.
     */
    float getRotationX();

    /** Sets the rotation angle for the view. (around the y-axis) */
    void setRotationY(float value);

    /**
     * Returns the rotation angle around the y-axis.
     */
    float getRotationY();
}
