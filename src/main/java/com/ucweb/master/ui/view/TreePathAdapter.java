/*
 * Shows the children of one current node of a TreeDataProvider as list rows and moves that node up
 * or down the tree. Clicking a non-leaf row descends into it, and navigateTo climbs back toward
 * the root. Each move updates the breadcrumb bar, saves the list's scroll state, resets the list's
 * adapter and tells the provider which node was left and which is now shown. Counts and row views
 * come straight from the provider for the current node.
 */
package com.ucweb.master.ui.view;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ucweb.master.utils.StorageUtils;

import java.util.regex.Pattern;

final class TreePathAdapter extends NullSafeBaseAdapter
{
    TreeDataProvider provider = null;
    /**
     * The node whose children are listed; every move replaces it.
     */
    Object currentNode = null;
    boolean atRoot = true;
    /**
     * Index of the last child entered through a click.
     */
    int selectedPosition = 0;
    final UcTreeListView listView;

    public TreePathAdapter(UcTreeListView listview, TreeDataProvider provider, Object root)
    {
        super();
        listView = listview;
        // A null provider is rejected at construction, so later methods call it without a check.
        if(provider == null)
            throw new RuntimeException("TreeListAdapter must not null");
        else
        {
            currentNode = root;
            this.provider = provider;
            return;
        }
    }

    // Walks up one level for every path segment left after removing the root and the given prefix.
    public final void navigateTo(String s)
    {
        // Example: current "/sdcard/a/b/c", root "/sdcard" and s "/a" leave "/b/c", which splits
        // into "", "b" and "c". The empty piece is skipped, so the node climbs twice, to
        // "/sdcard/a". s is matched literally, not as a regex.
        String as[] = provider.getPath(currentNode).replace(provider.getPath(listView.secondaryData), "").replaceFirst(Pattern.quote(s), "").split("/");
        if(as.length <= 0)
            return;
        for(int i = 0; i < as.length; i++)
        {
            if(as[i].length() != 0)
            {
                Object obj = currentNode;
                // Each step runs the full switch sequence, so the provider sees every in-between
                // node and saves its scroll position.
                currentNode = provider.getParent(currentNode);
                updatePathBar();
                // Scroll state is saved before setAdapter resets the list. The list's first
                // visible position and offset are then passed to the provider for the node just
                // left.
                listView.saveScrollState();
                listView.listView.setAdapter(listView.adapter);
                provider.onNodeChanged(obj, currentNode, listView.firstVisiblePosition, listView.firstVisibleOffset);
            }
        }
    }

    public final void updatePathBar()
    {
        String s = provider.getPath(listView.secondaryData);
        // The crumb path is the current path with the root path removed: "/sdcard/a/b" under root
        // "/sdcard" gives "/a/b".
        String s1 = provider.getPath(currentNode).replace(s, "");
        // The root label is "SDCard1" for the primary external storage and, when a secondary
        // storage exists, "SDCard2" for it; any other root keeps its path as the label.
        if(StorageUtils.hasSecondaryStorage())
        {
            if(s.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
            {
                s = "SDCard1";
            } else
            if(s.equalsIgnoreCase(StorageUtils.getSecondaryStoragePath()))
            {
                s = "SDCard2";
            }
        } else
        if(s.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
            s = "SDCard1";
        listView.crumbsView.setPath(s1, s);
    }

    // Opens the clicked node; a click on a leaf goes to the list's own click listener.
    static void dispatchItemClick(TreePathAdapter adapter, AdapterView<?> parent, View itemView, int position, long id)
    {
        if(!adapter.provider.isLeaf(adapter.currentNode, position))
        {
            // The clicked position is stored before the node changes, and then the same save,
            // reset and notify order as in navigateTo follows.
            adapter.selectedPosition = position;
            Object obj = adapter.currentNode;
            adapter.currentNode = adapter.provider.getChild(adapter.currentNode, adapter.selectedPosition);
            adapter.updatePathBar();
            adapter.listView.saveScrollState();
            adapter.listView.listView.setAdapter(adapter.listView.adapter);
            adapter.provider.onNodeChanged(obj, adapter.currentNode, adapter.listView.firstVisiblePosition, adapter.listView.firstVisibleOffset);
        } else
        if(adapter.listView.itemClickListener != null)
        {
            adapter.listView.itemClickListener.onItemClick(parent, itemView, position, id);
        }
    }

    /**
     * Refreshes the crumb bar and redraws the rows without changing the current node.
     */
    final void reload()
    {
        updatePathBar();
        notifyDataSetChanged();
    }

    public final int getCount()
    {
        return provider.getCount(currentNode);
    }

    public final Object getItem(int i)
    {
        // Rows come from the provider, not from item objects, so every item is null and every id
        // is zero.
        return null;
    }

    public final long getItemId(int i)
    {
        return 0L;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        return provider.getView(currentNode, i, view);
    }

    public final boolean areAllItemsEnabled()
    {
        return provider.areAllItemsEnabled();
    }

    public final boolean isEnabled(int i)
    {
        // The provider decides the enabled state of each row.
        return provider.isItemEnabled(i);
    }
}
