/*
 * Wraps another ExpandableListAdapter, passing data, ids, views and observers through to it while
 * keeping its own record of which groups are expanded. The record is filled from the expanded flag
 * given to getGroupView and from onGroupExpanded and onGroupCollapsed, and isGroupExpanded answers
 * from that record alone. Before handing a recycled group view to the wrapped adapter,
 * getGroupView undoes a visibility change that a view tag marks on it.
 */
package com.ucweb.master.ui.view;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import mobi.uclean.R;

public final class ExpandableStateAdapter extends WrapperExpandableListAdapter
{
    /**
     * Maps group position to expanded flag. A position stays recorded until it is overwritten,
     * even if the group count shrinks.
     */
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();
    private final ExpandableListAdapter delegate;

    public ExpandableStateAdapter(ExpandableListAdapter expandablelistadapter)
    {
        super(expandablelistadapter);
        // The same adapter given to the superclass is kept here so that every override can forward
        // to it directly.
        delegate = expandablelistadapter;
    }

    public final void registerDataSetObserver(DataSetObserver datasetobserver)
    {
        // Observers go straight to the wrapped adapter, so its change notifications reach the
        // list.
        delegate.registerDataSetObserver(datasetobserver);
    }

    public final void unregisterDataSetObserver(DataSetObserver datasetobserver)
    {
        delegate.unregisterDataSetObserver(datasetobserver);
    }

    public final int getGroupCount()
    {
        return delegate.getGroupCount();
    }

    public final int getChildrenCount(int i)
    {
        return delegate.getChildrenCount(i);
    }

    public final Object getGroup(int i)
    {
        return delegate.getGroup(i);
    }

    public final Object getChild(int i, int j)
    {
        return delegate.getChild(i, j);
    }

    public final long getGroupId(int i)
    {
        return delegate.getGroupId(i);
    }

    public final long getChildId(int i, int j)
    {
        return delegate.getChildId(i, j);
    }

    public final boolean hasStableIds()
    {
        return delegate.hasStableIds();
    }

    public final View getGroupView(int i, boolean flag, View view, ViewGroup viewgroup)
    {
        if(view != null)
        {
            // A recycled view whose tag marks a changed visibility is made VISIBLE again. The tag
            // is cleared in every case, so a reused view never carries the mark into a new row.
            Object obj = view.getTag(R.id.fgelv_tag_changed_visibility);
            if((obj instanceof Boolean) && ((Boolean)obj).booleanValue())
                view.setVisibility(0);
            view.setTag(R.id.fgelv_tag_changed_visibility, null);
        }
        // Records the state the list reports for this group each time the group's view is built.
        expandedGroups.put(i, flag);
        return delegate.getGroupView(i, flag, view, viewgroup);
    }

    public final View getChildView(int i, int j, boolean flag, View view, ViewGroup viewgroup)
    {
        return delegate.getChildView(i, j, flag, view, viewgroup);
    }

    public final boolean isChildSelectable(int i, int j)
    {
        return delegate.isChildSelectable(i, j);
    }

    public final boolean areAllItemsEnabled()
    {
        return delegate.areAllItemsEnabled();
    }

    public final boolean isEmpty()
    {
        return delegate.isEmpty();
    }

    public final void onGroupExpanded(int i)
    {
        expandedGroups.put(i, true);
        delegate.onGroupExpanded(i);
    }

    public final void onGroupCollapsed(int i)
    {
        expandedGroups.put(i, false);
        delegate.onGroupCollapsed(i);
    }

    public final long getCombinedGroupId(long l)
    {
        return delegate.getCombinedGroupId(l);
    }

    public final long getCombinedChildId(long l, long l1)
    {
        return delegate.getCombinedChildId(l, l1);
    }

    public final boolean isGroupExpanded(int i)
    {
        // A position never recorded reads as false from the sparse array, so an unknown group
        // counts as collapsed.
        Boolean boolean1 = (Boolean)expandedGroups.get(i);
        return boolean1 != null ? boolean1.booleanValue() : false;
    }
}
