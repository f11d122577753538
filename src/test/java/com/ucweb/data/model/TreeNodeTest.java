/*
 * Robolectric test for TreeNode's flattened visible view. Nested additions bubble up to the root's
 * visible weight as step events. getChild indexes over every visible descendant, not just direct
 * children. Collapsing a node hides its subtree from both the count and the indexes, and changes
 * made while it is collapsed are reported only when it expands again.
 */
package com.ucweb.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeNodeTest {

    static final class Node extends TreeNode<Node> { }

    private final List<Integer> steps = new ArrayList<>();
    private final TreeChild<Node> recorder = new TreeChild<Node>() {
        @Override public void onStep(int step) {
            steps.add(step);
        }
    };

    @Test
    public void visibleIndexesAndRootEventsFollowNestedChangesAndCollapse() {
        Node root = new Node(), a = new Node(), b = new Node(), b1 = new Node(), b2 = new Node(), c = new Node();
        // The recorder listens on the root only, so every step seen comes from changes reported up
        // to the root.
        root.getVisibleWeight().push(recorder);
        root.addChild(a);
        root.addChild(b);
        root.addChild(c);
        // Drops the steps from building the first level, so only the nested changes are checked.
        steps.clear();

        // Changes inside a child reach the root's batch in the root's coordinates.
        b.addChild(b1);
        b.addChild(b2);
        // One step per child added under b, reported through the root.
        assertEquals(List.of(1, 1), steps);
        assertEquals(5, root.getVisibleCount());
        assertSame(b1, root.getChild(2));
        assertSame(b2, root.getChild(3));
        // Flattened order is root's children depth first: a, b, b1, b2, c at indexes 0 to 4.
        assertSame(c, root.getChild(4));

        b.setCollapsed(true);
        // Collapsing b hides b1 and b2, leaving a, b and c, so c moves to index 2.
        assertEquals(3, root.getVisibleCount());
        assertSame(c, root.getChild(2));
        // Nothing is reported from under a collapsed node.
        b.addChild(new Node());
        b.setCollapsed(false);
        // The third child added while collapsed adds no step. Collapsing and expanding add one
        // step each.
        assertEquals(List.of(1, 1, 101, 102), steps);
        assertEquals(6, root.getVisibleCount());
        // Expanding shows b's three children again: six visible, with c last at index 5.
        assertSame(c, root.getChild(5));
    }
}
