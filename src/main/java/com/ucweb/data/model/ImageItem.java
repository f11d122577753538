/*
 * Mutable holder for one icon entry's display and selection state.
 */
package com.ucweb.data.model;

import android.graphics.Bitmap;

public final class ImageItem {
    public boolean enabled;
    public boolean selected;
    public Bitmap icon;
    public String name;
}
