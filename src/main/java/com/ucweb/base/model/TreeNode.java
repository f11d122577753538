/*
 * Generic parent-and-children tree node: children live in a lazily created list, and each insert
 * or removal also sets or clears the child's parent link. Subclasses such as WeightedTreeNode
 * override the list accessor and the mutators for extra bookkeeping, and removeChild routes
 * through removeChildren so those overrides apply.
 */
package com.ucweb.base.model;

import com.ucweb.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
 * Plain tree node holding a parent and an ordered list of children.
 *
 * @param <E> implementation of this class
 */
public abstract class TreeNode<E extends TreeNode<E>> {
    protected ArrayList<E> children;
    protected E parent;

    // region - query

    public final E getParent() {
        return this.parent;
    }

    public final int getChildCount() {
        // Zero before any child has been added, without creating the list.
        return this.children != null ? this.children.size() : 0;
    }

    protected ArrayList<E> getChildList() {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        return this.children;
    }

    // endregion

    // region - add

    public final E addChild(E child) {
        return insertChild(getChildList().size(), child);
    }

    public E insertChild(int position, E child) {
        Preconditions.assertThat(child != null, "");
        getChildList().add(position, child);
        child.parent = (E)this;
        // Returns this parent rather than the child, so calls can be chained.
        return (E)this;
    }

    // endregion

    // region - remove

    public final void removeChild(E child) {
        int index = getChildList().indexOf(child);
        if (index >= 0) {
            removeChildren(index, index);
        }
    }

    public void removeChildren(int rangeStart, int rangeEnd) {
        ArrayList<E> children = this.children;
        int i = rangeEnd;
        // Both bounds are inclusive and removal runs from the end, so rangeStart 2 and rangeEnd 4
        // remove indexes 4, 3, 2 without shifting those still to come.
        for (; i >= rangeStart; i--) {
            E tab = children.remove(i);
            tab.parent = null;
        }
    }

    public void clearChildren() {
        if (CollectionUtils.isEmpty(this.children)) {
            return;
        }
        for (E child : this.children) {
            child.parent = null;
        }
        this.children.clear();
    }

    // endregion

    // region - sort

    public void sortChildren(Comparator<E> comparator) {
        if (CollectionUtils.isEmpty(this.children)) {
            return;
        }
        Collections.sort(this.children, comparator);
    }

    // endregion
}
