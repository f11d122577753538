/*
 * Holds one horizontal and vertical scroll offset pair, which FileTreeAdapter looks up per path to
 * restore a list's scroll.
 */
package com.ucweb.master.ui.view;

final class ScrollPosition
{
    public int scrollX;
    public int scrollY;
	final FileMgrWidget widget;

    public ScrollPosition(FileMgrWidget filemgrwidget, int i, int j)
    {
        super();
    	widget = filemgrwidget;
        scrollX = i;
        scrollY = j;
    }
}
