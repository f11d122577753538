/*
 * Checks CleanItem's checking rules on one group with two children. Checking the group checks both
 * children. Unchecking one child unchecks the group but leaves it with a checked child, and
 * checking that child again checks the group. A listener on the group's observers counts the
 * events the group fires along the way.
 */
package com.ucweb.ui.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ucweb.base.collect.event.Listener;
import com.ucweb.master.fileclean.model.CleanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeNodeTest {

    @Test
    public void checkingGoesDownToChildrenAndParentIsCheckedOnlyWhenAllAre() {
        // A clean-list group with two files, as the file-clean lists build them.
        CleanItem group = new CleanItem(1);
        CleanItem a = new CleanItem(2);
        CleanItem b = new CleanItem(2);
        group.addChild(a);
        group.addChild(b);
        final List<CleanItem> fired = new ArrayList<>();
        Listener<CleanItem, Object> listener = new Listener<CleanItem, Object>() {
            @Override
            public void onEvent(CleanItem sender, int type, Object arg) {
                fired.add(sender);
            }
        };
        group.getObservers().addListener(listener);

        group.setChecked(true);
        // A parent's check is pushed down to every child.
        assertTrue(a.getChecked() && b.getChecked());

        b.setChecked(false);
        // One unchecked child is enough to clear the parent, while the other child keeps its own
        // state.
        assertFalse(group.getChecked());
        assertTrue(a.getChecked());
        assertTrue(group.hasCheckedChild());

        b.setChecked(true);
        // Checking the last child again checks the parent, its third state change after true and
        // false.
        assertTrue(group.getChecked());
        // The group heard of each of its own changes, after its children were set.
        assertEquals(3, fired.size());
    }
}
