/*
 * Declares an empty callback type that DraggableTouchHelper keeps as its drag listener field.
 */
package com.ucweb.master.ui.view;

public interface DragCallback
{
}
