/*
 * Places item views side by side in one row, where each item takes a quarter of the width and the
 * full height. With spacing enabled and fewer than four items, the leftover width is split into
 * equal gaps before, between and after the items. loadIcons then fills each item's icon off the
 * main thread and skips items already marked as loaded.
 */
package com.ucweb.master.floatwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.master.boostbox.BoostBoxHelper;
import com.ucweb.master.boostbox.data.ShortcutInfo;
import com.ucweb.ui.flux.util.compat.FrameLayoutCompat;

/**
 * Lays out a row of items.
 */
final class FloatWidgetGrid extends FrameLayoutCompat {
    final FloatWidgetPanel owner;
    private boolean spaced = false;

    FloatWidgetGrid(FloatWidgetPanel owner, Context context) {
        super(context);
        this.owner = owner;
    }

    public final void enableSpacing() {
        spaced = true;
    }

    public final void addEntry(Context context, ShortcutInfo entry) {
        FloatWidgetItem view = new FloatWidgetItem(owner, context, entry);
        addView(view);
    }

    @Override protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize  = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = getChildCount();
        // Example: a width of 400 gives a unit of 100, and unspaced margins run 0, 100, 200, 300.
        // Spaced with 2 items, the gap is (400 - 200) / 3 = 66, so the margins are 66 and 66 + 66
        // + 100 = 232.
        int unit = widthSize / ITEM_COUNT_MAX;
        int itemUnitS = 0;
        int itemUnitB = 0;

        // Spread fewer items evenly over the row
        if (spaced) {
            if (childCount < ITEM_COUNT_MAX) {
                itemUnitS = (widthSize - unit * childCount) / (childCount + 1);
                itemUnitB = itemUnitS;
            }
        }

        for (int i = 0; i < childCount; ++i) {
            View item = getChildAt(i);
            if (item != null && item instanceof FloatWidgetItem) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.getLayoutParams();
                params.width            = unit;
                params.height           = heightSize;
                params.leftMargin       = itemUnitS;
                // itemUnitS becomes the next item's left edge: this item's edge plus its width
                // plus one gap, where the gap is zero when unspaced.
                itemUnitS += itemUnitB + unit;
            }
        }

        // Params are changed before super.onMeasure so that the frame measures the children with
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void loadIcons() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = getChildAt(i);
            if (view == null || !(view instanceof FloatWidgetItem)) {
                continue;
            }

            final FloatWidgetItem item = (FloatWidgetItem) view;
            // Add items are marked as loaded when they are created, so they are skipped here; for
            // other items the flag is set only after the icon has been applied.
            if (!item.iconLoaded) {
                (new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        ShortcutInfo info = (ShortcutInfo) params[0];
                        return BoostBoxHelper.buildBoxIcon(info.category);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        Bitmap icon = (Bitmap) o;
                        item.icon.setImage(new BitmapDrawable(icon));
                        item.iconLoaded = true;
                    }
                }).execute(item.entry);
            }
        }
    }


    // -----------------------------------------------------------------------------------
    // The layout parameters
    // -----------------------------------------------------------------------------------
    private static final int ITEM_COUNT_MAX = 4;
}
