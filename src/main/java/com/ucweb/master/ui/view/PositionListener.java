/*
 * Defines one callback that receives a selected position as an int.
 */
package com.ucweb.master.ui.view;

public interface PositionListener {
    void onPositionSelected(int position);
}
