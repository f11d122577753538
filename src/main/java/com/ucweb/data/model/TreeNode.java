/*
 * Passes a child-change notification from a node up through its ancestors, stopping at the first
 * collapsed node or at the root. At each level the node's Batch, created lazily by
 * getVisibleWeight, receives the positions through addProgress and a dispatch code. The positions
 * are then shifted by the child's offset in the parent, so each ancestor sees them in its own
 * coordinates. Kind 6 carries two ranges and is first reduced when one side is -1. Note that the
 * args array is changed in place.
 */
package com.ucweb.data.model;

import com.ucweb.base.model.WeightedTreeNode;
import com.ucweb.data.batch.Batch;

public abstract class TreeNode<T extends TreeNode<T>> extends WeightedTreeNode<T> {
    private Batch<T, TreeChild<T>> builder;

    @Override
    protected final void onChildrenChanged(int kind, int... args) {
        TreeNode<T> parent = this;
        // A collapsed node stops the walk, so neither it nor any node above it is notified.
        while (!parent.isCollapsed()) {

            // Adjust kind
            if (kind == 6) {
                final int i0 = args[0];
                final int i1 = args[1];
                final int j0 = args[2];
                final int j1 = args[3];
                if (i0 == -1 && j0 == -1) {
                    // With both ranges absent there is nothing to report at any level.
                    break;
                } else if (i0 == -1) {
                    args[0] = j0;
                    args[1] = j1 - j0 + 1;
                    kind = 1;
                } else if (j0 == -1) {
                    args[0] = i0;
                    args[1] = i1 - i0 + 1;
                    kind = 2;
                }
            }

            if (parent.builder != null) {
                switch (kind) {
                    case 1 : {
                        // args[0] is 1-based and args[1] is a count. Example: args [4, 3] gives
                        // start 3 and end 5.
                        int start = args[0] - 1, end = args[1] + start - 1;
                        parent.builder.addProgress(start);
                        parent.builder.addProgress(end);
                        parent.builder.dispatch(1);
                        break;
                    }
                    case 2 : {
                        int start = args[0] - 1, end = args[1] + start - 1;
                        parent.builder.addProgress(start);
                        parent.builder.addProgress(end);
                        parent.builder.dispatch(2);
                        break;
                    }
                    case 6 : {
                        // Both ranges are present here, and only the first three positions are
                        // sent.
                        int position = args[0] - 1;
                        parent.builder.addProgress(position);
                        position = args[1] - 1;
                        parent.builder.addProgress(position);
                        position = args[2] - 1;
                        parent.builder.addProgress(position);
                        parent.builder.dispatch(4);
                        break;
                    }
                    case 3 : {
                        int start = args[0] - 1, end = args[1] + start - 1;
                        parent.builder.addProgress(start);
                        parent.builder.addProgress(end);
                        parent.builder.dispatch(101);
                        break;
                    }
                    case 4 : {
                        int start = args[0] - 1, end = args[1] + start - 1;
                        parent.builder.addProgress(start);
                        parent.builder.addProgress(end);
                        parent.builder.dispatch(102);
                        break;
                    }
                    case 5:
                        parent.builder.addProgress(args[0] - 1);
                        parent.builder.addProgress(args[1]);
                        parent.builder.addProgress(args[2]);
                        parent.builder.dispatch(3);
                        break;
                    case 7 :
                        parent.builder.dispatch(6);
                        break;
                    // Other kinds only record their range and dispatch nothing.
                    default : {
                        int start = args[0] - 1, end = args[1] + start - 1;
                        parent.builder.addProgress(start);
                        parent.builder.addProgress(end);
                        break;
                    }
                }
            }

            if (parent.parent == null) {
                break; // Reached the top of the tree
            }

            // Move up to the parent
            TreeNode<T> child = parent;
            parent = (TreeNode<T>) parent.parent;
            // Kind 7 has no positions to translate.
            if (kind != 7) {
                // Translate the positions into the parent's coordinates
                int offset = parent.offsets.get(parent.children.indexOf(child));
                if (kind == 6) {
                    args[0] += offset;
                    args[1] += offset;
                    args[2] += offset;
                    args[3] += offset;
                } else {
                    args[0] += offset;
                }
            }
        }
    }

    public final Batch<T, TreeChild<T>> getVisibleWeight() {
        if (builder == null) {
            builder = new Batch<T, TreeChild<T>>((T)this);
        }
        return builder;
    }
}
