/*
 * Presents an AppDataSource as two expandable groups whose row counts come from the primary and
 * secondary lists. When the tertiary list is non-empty, one extra row follows group 1. Group
 * headers add up their apps' sizes on every bind. Child rows use one of two view types, chosen by
 * position, and each row reflects and changes the app's pinned flag. setData has to come first:
 * while data is null, getGroupCount returns 0, so no other method is reached.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ucweb.master.appmanager.uninstall.CriticalAppsView;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.view.CustomExpandListView;
import com.ucweb.master.ui.view.FileGroupView;
import com.ucweb.master.ui.view.ListItemView;
import com.ucweb.master.utils.SizeFormatter;

import java.util.List;

import mobi.uclean.R;

/**
 * The uninstall page's list: group 0 the user apps, group 1 the system apps, each row with its
 * icon, label, size and check box. When there are apps that cannot be disabled, group 1 ends with
 * one more row that counts them (the page opens their list from it).
 */
class AppsListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final CustomExpandListView listView;
    /**
     * Null until setData; getGroupCount reports no groups until then.
     */
    private AppDataSource data;

    AppsListAdapter(Context context, CustomExpandListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * Only stores the source; nothing is redrawn here.
     */
    final void setData(AppDataSource data) {
        this.data = data;
    }

    /** Called before a new scan: every group shows expanded again. */
    final void resetButtonState() {
        // Before setData the group count is 0, so this loop expands nothing.
        for (int i = 0; i < getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Any position other than 0 maps to the secondary list.
     */
    private List<AppItem> apps(int groupPosition) {
        return groupPosition == 0 ? data.getPrimaryApps() : data.getSecondaryApps();
    }

    private boolean hasCriticalRow(int groupPosition) {
        // The extra row exists only in group 1, and only while the tertiary list has entries.
        return groupPosition == 1 && !data.getTertiaryApps().isEmpty();
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, 5 system apps and 3 tertiary apps give 6 children, and the counting row
        // sits at index 5.
        return apps(groupPosition).size() + (hasCriticalRow(groupPosition) ? 1 : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return apps(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<AppItem> apps = apps(groupPosition);
        // The counting row has no AppItem behind it, so its position returns null.
        return childPosition < apps.size() ? apps.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change when lists change; hasStableIds reports that.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FileGroupView view = convertView instanceof FileGroupView ? (FileGroupView) convertView : new FileGroupView(context);
        // Recomputed on every bind, so the header follows size changes without any cached total.
        long size = 0;
        for (AppItem app : apps(groupPosition)) {
            size += app.getSize();
        }
        view.setData(context.getString(groupPosition == 0 ? R.string.user_apps : R.string.system_apps), size, isExpanded);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A position equal to the list size exists only when getChildrenCount added the counting
        // row, so this branch is reached only in group 1.
        if (childPosition == apps(groupPosition).size()) {
            // Rows of both kinds recycle into each other, so a convertView of the wrong type is
            // replaced by a new view.
            CriticalAppsView view = convertView instanceof CriticalAppsView ? (CriticalAppsView) convertView : new CriticalAppsView(context);
            view.setNumber(data.getTertiaryApps().size());
            return view;
        }
        final AppItem app = apps(groupPosition).get(childPosition);
        ListItemView view = convertView instanceof ListItemView ? (ListItemView) convertView : new ListItemView(context);
        view.setIconDrawable(app.getIcon());
        view.setTitle(app.getPackageName());
        view.setSubTitle(SizeFormatter.formatSize(app.getSize(), true));
        view.setChecked(app.isPinned());
        // A system app's row opens its details, so its check box toggles the selection itself.
        view.setCheckBoxClickable(groupPosition == 1);
        // Group 0 passes null, which clears a listener left on a recycled group-1 row.
        view.setCheckBoxClickListener(groupPosition == 1 ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.setPinned(!app.isPinned());
                // Redraws the check box and the group headers.
                notifyDataSetChanged();
            }
        } : null);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
