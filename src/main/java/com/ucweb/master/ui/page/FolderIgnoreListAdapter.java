/*
 * Shows ignored folder paths in an expandable list with one group per storage volume. Group 0
 * holds internal folders, and group 1 holds external ones and exists only when secondary storage
 * is reported. setFolderLists swaps in both lists, recomputes the prefixes and group count through
 * refreshPrefixes, then redraws. Child rows show each path with its volume prefix removed.
 */
package com.ucweb.master.ui.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ucweb.master.ui.view.FileGroupView;
import com.ucweb.master.utils.StoragePaths;
import com.ucweb.master.utils.StorageUtils;
import com.ucweb.ui.util.DensityUtil;

import java.util.List;

import mobi.uclean.R;

final class FolderIgnoreListAdapter extends BaseExpandableListAdapter {

    /**
     * Storage root text that is cut from displayed paths. Both prefixes are reset whenever
     * external storage is not mounted.
     */
    private String internalPrefix = "";
    private String externalPrefix = "";
    /**
     * Both lists stay null until setFolderLists runs, so it has to be called before the list asks
     * for group or child data.
     */
    private List<String> internalFolders;
    private List<String> externalFolders;
    final FolderIgnoreListPage page;
    private boolean hasExternalStorage = false;

    public FolderIgnoreListAdapter(FolderIgnoreListPage folderIgnoreListPage) {
        this.page = folderIgnoreListPage;
        refreshPrefixes();
    }

    @Override
    public final int getGroupCount() {
        return hasExternalStorage? 2 : 1;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        List<String> list = groupPosition == 0 ? this.internalFolders : this.externalFolders;
        return list.size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return groupPosition == 0 ? this.internalFolders : this.externalFolders;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        List<String> list = groupPosition == 0 ? this.internalFolders : this.externalFolders;
        return list.get(childPosition);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    /**
     * Reuses the given FileGroupView if there is one, and titles it with one of two strings chosen
     * by group position.
     */
    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FileGroupView groupView = (FileGroupView) convertView;
        if (groupView == null) {
            groupView = new FileGroupView(this.page.getContext());
        }
        groupView.setData(this.page.getResources().getString(groupPosition == 0 ? R.string.folder_white_list_sdcard1 : R.string.folder_white_list_sdcard2),
                -1, isExpanded);
        return groupView;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(this.page.getContext());
        }

        int padding = DensityUtil.dpToPx(18.0f);
        int verticalPadding = DensityUtil.dpToPx(15.0f);
        textView.setPadding(padding, verticalPadding, padding, verticalPadding);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension resource is applied as exact
        // pixels with no further scaling.
        textView.setTextSize(0, page.getResources().getDimensionPixelSize(R.dimen.folder_ignore_list_text_size));
        textView.setTextColor(page.getResources().getColor(R.color.primary_textcolor));
        textView.setSingleLine();
        // String.replace removes every occurrence of the prefix, not only the leading one. With
        // the prefix /storage/sdcard0, the path /storage/sdcard0/DCIM is shown as /DCIM.
        String folderPath = (String) getChild(groupPosition, childPosition);
        // Show folder paths relative to their storage root
        textView.setText(groupPosition == 0 ? folderPath.replace(this.internalPrefix, "") :
            1 == groupPosition ? folderPath.replace(this.externalPrefix, "") : folderPath);
        return textView;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reads the storage state fresh on each call. When external storage is unmounted, both
     * prefixes clear and only the internal group remains. Otherwise the internal prefix comes from
     * StoragePaths, and the external one is fetched only when a secondary volume is reported.
     */
    private void refreshPrefixes() {
        if (!StorageUtils.isExternalMounted()) {
            this.externalPrefix = "";
            this.internalPrefix = "";
            hasExternalStorage = false;
            return;
        }
        hasExternalStorage = StorageUtils.hasSecondaryStorage();
        this.internalPrefix = StoragePaths.getStoragePath();
        if (hasExternalStorage) {
            StorageUtils.hasSecondaryStorage();
            this.externalPrefix = StorageUtils.getSecondaryStoragePath();
        }
    }

    /**
     * Prefixes are refreshed before notifyDataSetChanged so that the redraw uses the matching
     * group count and prefixes for the new lists.
     */
    public final void setFolderLists(List<String> internalList, List<String> externalList) {
        this.internalFolders = internalList;
        this.externalFolders = externalList;
        refreshPrefixes();
        notifyDataSetChanged();
    }
}
