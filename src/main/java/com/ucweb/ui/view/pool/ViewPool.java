/*
 * Reuses objects by an integer type. release files a view under its type, and acquire hands back
 * the most recently released view of that type, calling the Creator only when none is waiting. The
 * pool holds no limit, so every released view stays referenced until acquired again.
 */
package com.ucweb.ui.view.pool;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Keeps released views by type, and hands them out again before creating new ones.
 */
public final class ViewPool<T> {

    public interface Creator<T> {
        T onCreate(int type);
    }

    private final Creator<T> creator;
    /**
     * One list per type, created lazily on the first release of that type. Lists are never
     * removed, so an emptied list stays in place.
     */
    private final SparseArray<ArrayList<T>> released = new SparseArray<ArrayList<T>>();

    public ViewPool(Creator<T> creator) {
        this.creator = creator;
    }

    /** A released view of this type, or a new one from the creator. */
    public T acquire(int type) {
        final ArrayList<T> views = released.get(type);
        if (views != null && !views.isEmpty()) {
            // Taking from the end makes reuse last-in-first-out and avoids shifting the list.
            return views.remove(views.size() - 1);
        }
        return creator.onCreate(type);
    }

    public void release(T view, int type) {
        ArrayList<T> views = released.get(type);
        if (views == null) {
            views = new ArrayList<T>();
            released.put(type, views);
        }
        views.add(view);
    }
}
