package com.ucweb.base.model;

import com.ucweb.base.Preconditions;

import java.util.ArrayList;
import java.util.Comparator;

/*
 * Tree node that tracks how many visible nodes its subtree holds (its "weight", counting itself).
 * The offsets list holds, for each child, the visible position (starting at 1) at which that child's
 * subtree begins, so a visible index can be mapped to a descendant. A collapsed node counts only itself.
 */
public abstract class WeightedTreeNode<E extends WeightedTreeNode<E>> extends TreeNode<E> {
    /**
     * offsets[i] is the visible position at which child i's subtree begins, counted from 1
     * relative to this node. It is non-null whenever children is.
     */
    protected IntList offsets;
    /**
     * Counts this node plus every visible descendant, so a leaf weighs 1.
     */
    int weight = 1;
    private boolean collapsed = false;

    @Override public final E insertChild(int position, E child) {
        E node = super.insertChild(position, child);
        // region - update offsets to index child
        int offset;
        if (position == 0)
            offset = 1;
        else {
            // Example: the previous child starts at 1 with visible weight 3, so the new child
            // starts at 4.
            int lastStart = this.offsets.get(position - 1);
            WeightedTreeNode<E> lastChild = this.children.get(position - 1);
            offset = lastStart + lastChild.getVisibleWeight();
        }
        this.offsets.insert(position, offset);
        // endregion

        // update the ancestors' weights by the new child's visible weight
        propagateWeight(node, position, ((WeightedTreeNode<E>) child).getVisibleWeight());

        // Reports code 1 with the new child's start position and its visible weight.
        onChildrenChanged(1, offset, ((WeightedTreeNode<E>) child).getVisibleWeight());

        return node;
    }

    public final E getChild(int index) {
        E item = null;
        WeightedTreeNode<E> cur = this;
        // index counts visible descendants from 0, while offsets count positions from 1.
        int input = index + 1;
        Preconditions.assertThat(input > 0 || input < getVisibleWeight(), "");
        IntList offs = this.offsets;
        while (cur != null) {
            // An exact hit means the position is the start of child i, which is the child itself.
            int i = offs.binarySearch(input);
            if (i >= 0) {
                item = cur.children.get(i);
                break;
            } else {
                // descend into the child whose subtree contains the position
                int startOff = offs.get(-i - 2);
                input -= startOff;
                cur = cur.children.get(-i - 2);
                offs = cur.offsets;
            }
        }
        return item;
    }

    // region - query/comparator

    // the offsets list is created together with the children list
    @Override protected final ArrayList<E> getChildList() {
        // offsets is created together with children, so the two lists always exist as a pair.
        if (this.children == null) {
            this.offsets = new IntList();
        }
        return super.getChildList();
    }

    /**
     * Excludes the node itself.
     */
    public final int getVisibleCount() {
        return getVisibleWeight() - 1;
    }

    private int getVisibleWeight() {
        return this.collapsed ? 1 : this.weight;
    }

    public final void setCollapsed(boolean collapsed) {
        if (this.collapsed != collapsed) {
            if (this.parent != null) {
                // Collapsing hides weight - 1 descendants from the ancestors; expanding shows them
                // again.
                int differentialWeight = this.weight - 1;
                propagateWeight(this.parent, this.parent.children.indexOf(this), collapsed ? -differentialWeight : differentialWeight);
            }
            // The flag stays false while the callback runs. The new value is stored only after
            // onChildrenChanged returns.
            this.collapsed = false;
            onChildrenChanged(collapsed ? 3 : 4, 1, this.weight - 1);
            this.collapsed = collapsed;
        }
    }

    public final boolean isCollapsed() {
        return this.collapsed;
    }

    @Override public final void removeChildren(int fromIndex, int toIndex) {
        ArrayList<E> children = this.children;
        int offFrom = this.offsets.get(fromIndex);
        int offTo = this.offsets.get(toIndex);
        WeightedTreeNode<E> childTo = children.get(toIndex);
        // The visible span from the start of child fromIndex to the end of child toIndex. Example:
        // offsets [1, 4, 6] and removing 0..1 where child 1 weighs 2 gives 4 + 2 - 1 = 5.
        int adjustAmount = offTo + childTo.getVisibleWeight() - offFrom;

        // Propagation starts at toIndex, so only the offsets after the removed range shift down.
        propagateWeight(this, toIndex, -adjustAmount);

        // toIndex is inclusive here, as it is in TreeNode.removeChildren.
        this.offsets.removeRange(fromIndex, toIndex + 1);
        super.removeChildren(fromIndex, toIndex);

        onChildrenChanged(2, offFrom, adjustAmount);
    }

    @Override public final void clearChildren() {
        super.clearChildren();
        if (this.offsets != null && !this.offsets.isEmpty()) {
            this.offsets.clear();

            // Position -1 makes propagateWeight shift every remaining offset, which is none after
            // the clear.
            int differentialWeight = getVisibleWeight() - 1;
            if (differentialWeight > 0) {
                propagateWeight(this, -1, -differentialWeight);
                onChildrenChanged(2, 1, differentialWeight);
            } else {
                this.weight = 1;
            }
        }
    }

    @Override public final void sortChildren(Comparator<E> comparator) {
        super.sortChildren(comparator);
        if (this.offsets != null && !this.offsets.isEmpty()) {
            // Start positions are rebuilt in the new child order, from 1.
            int off = 1;
            ArrayList<E> children = this.children;
            int N = children.size();
            for (int i = 0; i < N; i++) {
                this.offsets.set(i, off);
                WeightedTreeNode<E> child = children.get(i);
                off += child.getVisibleWeight();
            }
        }
        onChildrenChanged(7);
    }

    // endregion

    // region - offsets/weight growth

    private static <E extends WeightedTreeNode<E>> void propagateWeight(WeightedTreeNode<E> node, int position, int differential) {
        if (differential == 0) {
            return;
        }
        for (WeightedTreeNode<E> current = node, parent; current != null; current = parent) {
            IntList offsets = current.offsets;
            // Only siblings after position start later; position -1 shifts all of them.
            for (int i = offsets.getSize() - 1; i > position; i--) {
                offsets.increment(i, differential);
            }

            current.weight += differential;
            // a collapsed node does not pass the change on to its ancestors
            if (current.collapsed) {
                return;
            }
            parent = current.parent;
            // Moves up one level, shifting the siblings that follow the current node within its
            // parent.
            position = parent != null ? parent.children.indexOf(current) : position;
        }
    }

    // endregion

    // strategy: 1 insert, 2 remove, 3 collapse, 4 expand, 7 sort
    protected void onChildrenChanged(int strategy, int... info) {}
}
