/*
 * Draws bitmaps onto one target bitmap as a grid of equal square cells, filling each row from left
 * to right before moving down; the cursor is kept between calls.
 */
package com.ucweb.master.utils.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class ScreenshotGridPainter {
    private int columns = 2;
    private int cursorX;
    private int cursorY;
    private int margin;
    private Canvas canvas;
    private int cellSize;
    private Bitmap target;

    public ScreenshotGridPainter(Bitmap bitmap) {
        this.target = bitmap;
        this.canvas = new Canvas(this.target);
        this.margin = (int) (((float) this.target.getWidth()) / 12.0f);
        this.cursorY = this.margin;
        this.cursorX = this.margin;
        // A width of 1200 gives a margin of 100 and cellSize (1200 - 3 * 100) / 2 = 450, so the
        // two columns start at x 100 and x 650.
        this.cellSize = (this.target.getWidth() - (this.margin * (this.columns + 1))) / this.columns;
    }

    // returns 1 when the bitmap was drawn, 0 when the target has no room left
    public final int drawCell(Bitmap bitmap) {
        // A cell that would cross the bottom edge is refused without moving the cursor, so every
        // later call also returns 0.
        if (this.cursorY + this.cellSize > this.target.getHeight()) {
            return 0;
        }
        // The whole source is scaled into the square cell, so non-square images are stretched.
        this.canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(this.cursorX, this.cursorY, this.cursorX + this.cellSize, this.cursorY + this.cellSize), null);
        int i = this.cursorX + this.cellSize + this.margin;
        // With width 1200, the next x after the cell at 650 is 1200, and 1200 + 450 exceeds 1200,
        // so the cursor wraps to x 100 and moves down by 550.
        if (this.cellSize + i > this.target.getWidth()) {
            this.cursorX = this.margin;
            this.cursorY += this.cellSize + this.margin;
        } else {
            this.cursorX = i;
        }
        return 1;
    }

    public final Bitmap getBitmap() {
        return this.target;
    }
}
