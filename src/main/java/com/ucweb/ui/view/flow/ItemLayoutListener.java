/*
 * Callback receiving an item's width and height before and after layout.
 */
package com.ucweb.ui.view.flow;

public interface ItemLayoutListener {

    void onItemLayout(int prevWidth, int prevHeight, int curWidth, int curHeight);
}
