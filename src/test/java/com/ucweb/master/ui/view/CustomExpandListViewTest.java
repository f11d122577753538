/*
 * Checks that CustomExpandListView accepts a plain SimpleExpandableListAdapter and wraps it in the
 * floating-group library's WrapperExpandableListAdapter. The wrapper must keep the expansion state
 * and pass child views through. The last part covers a recycled group row: a row marked hidden by
 * the library's tag and passed back as convertView must come out visible. One group, "Apps", with
 * one child, "Mail", is enough.
 */
package com.ucweb.master.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import mobi.uclean.R;

@RunWith(RobolectricTestRunner.class)
public class CustomExpandListViewTest {

    @Test
    public void libraryListTakesAnyAdapterAndRecycledGroupsShowAgain() {
        Context context = RuntimeEnvironment.getApplication();
        List<Map<String, String>> groups = Collections.singletonList(Collections.singletonMap("t", "Apps"));
        List<List<Map<String, String>>> children = Collections.singletonList(
                Collections.singletonList(Collections.singletonMap("t", "Mail")));
        String[] from = {"t"};
        // Group and child rows both use simple_list_item_1, mapping key t to its text1 view.
        int[] to = {android.R.id.text1};
        CustomExpandListView list = new CustomExpandListView(context);
        list.setAdapter(new SimpleExpandableListAdapter(context, groups, android.R.layout.simple_list_item_1, from, to,
                children, android.R.layout.simple_list_item_1, from, to));
        // expandGroup returns true when the group was not already expanded, as in a fresh list.
        assertTrue(list.expandGroup(0));

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // getExpandableListAdapter returns the wrapper, not the adapter passed to setAdapter.
        assertTrue(adapter instanceof WrapperExpandableListAdapter);
        assertTrue(((WrapperExpandableListAdapter) adapter).isGroupExpanded(0));
        // The only child's view shows Mail.
        assertEquals("Mail", ((TextView) adapter.getChildView(0, 0, true, null, list)).getText().toString());

        // The floating group hides the list's own header row under the library's tag; a recycled
        // row is shown again.
        View row = adapter.getGroupView(0, true, null, list);
        // The row is put in the state the library leaves a row it hid: invisible and tagged with
        // fgelv_tag_changed_visibility.
        row.setVisibility(View.INVISIBLE);
        row.setTag(R.id.fgelv_tag_changed_visibility, Boolean.TRUE);
        // Passed back as convertView, the tagged row comes out visible.
        assertEquals(View.VISIBLE, adapter.getGroupView(0, true, row, list).getVisibility());
    }
}
