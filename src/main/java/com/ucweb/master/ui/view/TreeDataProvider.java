/*
 * Abstract source of tree nodes for a path-based tree list. Subclasses say how to count, fetch,
 * find the parent of and render a node's children, and how to react when the shown node changes.
 * Every item counts as enabled unless a subclass overrides the two enable checks.
 */
package com.ucweb.master.ui.view;

import android.database.DataSetObservable;
import android.view.View;

public abstract class TreeDataProvider
{
    private final DataSetObservable dataSetObservable;

    public abstract Object getChild(Object obj, int i);

    public abstract int getCount(Object obj);

    public abstract Object getParent(Object obj);

    public abstract String getPath(Object obj);

    public abstract View getView(Object obj, int i, View view);

    public abstract boolean isLeaf(Object obj, int i);

    public abstract void onNodeChanged(Object obj, Object obj1, int i, int j);

    public TreeDataProvider()
    {
        dataSetObservable = new DataSetObservable();
    }

    public boolean areAllItemsEnabled()
    {
        return true;
    }

    public boolean isItemEnabled(int i)
    {
        return true;
    }
}
