/*
 * Supplies the tree list with file system nodes by turning each FileItem into a path and asking
 * the owning FileMgrWidget's navigator what lies under it. Each count and child lookup first calls
 * navigateTo on the widget with the node's path, so the navigator's state matches the most
 * recently queried node. When the shown node changes, it updates the widget's root node and
 * protect state and saves and restores scroll positions per path.
 */
package com.ucweb.master.ui.view;

import android.view.View;
import android.widget.ListView;

public final class FileTreeAdapter extends TreeDataProvider
{
    final FileMgrWidget widget;

    public FileTreeAdapter(FileMgrWidget filemgrwidget)
    {
        super();
        widget = filemgrwidget;
    }

    /**
     * A null node has no children.
     */
    public final int getCount(Object obj)
    {
        int i;
        if(obj == null)
        {
            i = 0;
        } else
        {
            String s = ((FileItem)obj).getPath();
            widget.navigateTo(s);
            i = widget.navigator.getCount();
        }
        return i;
    }

    public final void onNodeChanged(Object obj, Object obj1, int i, int j)
    {
        // obj is the node being left and obj1 is the node now shown. The old node's scroll
        // position is saved under its path before the new node's saved position, if any, is
        // restored.
        widget.rootNode = (FileItem)obj1;
        widget.updateProtectState();
        obj = (FileItem)obj;
        widget.saveScrollPosition(((FileItem) (obj)).getPath(), i, j);
        if(widget.rootNode != null)
        {
            obj1 = (ScrollPosition)widget.scrollPositions.get(widget.rootNode.getPath());
            if(obj1 != null)
            {
                i = ((ScrollPosition) (obj1)).scrollX;
                j = ((ScrollPosition) (obj1)).scrollY;
                widget.listView.restoreScroll(i, j);
            }
        }
    }

    public final Object getParent(Object obj)
    {
        // The parent is the path before the last slash: "/mnt/sdcard" gives "/mnt", and "/mnt"
        // gives "/". "/" also gives "/", and a path with no slash gives null.
        obj = (FileItem)obj;
        FileItem fileitem = null;
        int i = ((FileItem) (obj)).getPath().lastIndexOf("/");
        if(i > 0)
        {
            String s1 = ((FileItem) (obj)).getPath().substring(0, i);
            fileitem = FileMgrWidget.createFileNode(s1);
        } else
        if(i == 0)
        {
            String s = "/";
            fileitem = FileMgrWidget.createFileNode(s);
        }
        return fileitem;
    }

    public final Object getChild(Object obj, int i)
    {
        FileItem fileitem;
        if(obj == null)
        {
            fileitem = null;
        } else
        {
            Object obj1 = ((FileItem)obj).getPath();
            widget.navigateTo(((String) (obj1)));
            // The child is built from the path the navigator holds at position i after it has
            // navigated to the parent.
            obj1 = widget.navigator.getRoot(i);
            fileitem = FileMgrWidget.createFileNode(((String) (obj1)));
        }
        return fileitem;
    }

    public final String getPath(Object obj)
    {
        String s = ((FileItem)obj).getPath();
        // A node without a path maps to the empty string.
        if(s == null)
            s = "";
        return s;
    }

    public final boolean isLeaf(Object obj, int i)
    {
        // A position is a leaf when no child node comes back for it.
        return (FileItem)getChild(obj, i) == null;
    }

    public final boolean areAllItemsEnabled()
    {
        return false;
    }

    public final boolean isItemEnabled(int i)
    {
        ListView list = widget.listView.getListView();
        // The adapter position becomes an index among the list's visible children; a row that is
        // not on screen counts as enabled.
        FileItemView fileitemview = (FileItemView)list.getChildAt(i - list.getFirstVisiblePosition());
        boolean flag;
        if(fileitemview != null)
            flag = fileitemview.isEnabled();
        else
            flag = true;
        return flag;
    }

    public final View getView(Object obj, int i, View view)
    {
        FileItemView itemView = (FileItemView)view;
        if(itemView == null)
        {
            itemView = new FileItemView(widget, widget.getContext());
        }
        // A reused row is reset to enabled before binding, because its enabled state depends on
        // the item bound to it.
        itemView.setEnabled(true);
        itemView.bindItem((FileItem)getChild(obj, i));
        return itemView;
    }
}
