/*
 * Binds FileEntry items to RankListItem rows and starts an uninstall when a row's button is
 * pressed. Each press adds the entry to the selected list and passes it to RootChecker, wrapped in
 * an UninstallConsumer. A confirmation dialog comes first unless the user has ticked its
 * do-not-remind box, which is kept in the default preferences. Callers reach selected through
 * getSelected, and only clearSelected empties it.
 */
package com.ucweb.master.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ucweb.base.platform.BitmapUtils;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.model.FileEntry;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.CheckBoxListener;
import com.ucweb.master.ui.view.CustomDialog;
import com.ucweb.master.ui.view.IosProgressDialog;
import com.ucweb.master.ui.view.RankListItem;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.master.utils.RootChecker;
import com.ucweb.master.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

/**
 *     Lists apps with their data usage, each with an uninstall button.
 */
public final class AppUninstallAdapter extends BaseAdapter {
    List<FileEntry> apps;
    /**
     * Entries whose uninstall has been requested; getSelected returns this same list, not a copy.
     */
    List<FileEntry> selected = new ArrayList<>();
    Context         context;

    public AppUninstallAdapter(Context context) { this.context = context; }

    /**
     * Replaces the backing list without copying it and redraws the rows; null shows an empty list.
     */
    public final void setApps(List<FileEntry> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public final List<FileEntry> getSelected() { return selected; }

    public final void clearSelected() { selected.clear(); }

    @Override
    public final int getCount() { return apps == null ? 0 : apps.size(); }

    @Override
    public final Object getItem(int position) { return apps == null ? null : apps.get(position); }

    @Override
    public final long getItemId(int position) { return position; }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RankListItem view = (RankListItem)convertView;
        if (view == null) {
            view = new RankListItem(context);
        }

        final FileEntry entry = apps.get(position);

        // app name
        view.setAppName(entry.getPath());

        // calculate size
        long size = entry.getModifiedTime() > 0 ?
                entry.getSize() + entry.getModifiedTime() : entry.getSize();
        // getModifiedTime is added to getSize only when it is positive, so 1000 and 500 give 1500
        // while 1000 and 0 give 1000; Math.max clamps a negative total to 0 before formatting.
        String size_str = context.getString(R.string.netflow_size)
                + SizeFormatter.formatSize(Math.max(0, size), true);
        view.setDetailText(size_str);

        // icon
        if (entry.getData() != null && entry.getData().length != 0)
            view.setAppIcon(new BitmapDrawable(BitmapUtils.decodeBytes(entry.getData())));
        else
            view.setAppIcon(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));

        view.setButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            // The preference is read on every press, so ticking the box in one dialog skips the
            // dialog for all later presses in any row.
            if (!PrefsUtils.getBoolean("default", "netflow_uninstall_checked", false)) {
                final CustomDialog dialog = new CustomDialog(context);
                dialog.setIcon(ThemeManager.getTheme().getValue(1481102489));
                dialog.setMessage(R.string.uninstall_tips);

                UcCheckBox checkBox = new UcCheckBox(context);
                checkBox.setText(context.getString(R.string.next_not_tips));
                checkBox.setTextColor(context.getResources().getColor(R.color.secondary_textcolor));
                checkBox.setOnCheckStateChangedListener(new CheckBoxListener() {
                    @Override
                    public final void onCheckedChanged(UcCheckBox view, boolean isChecked) {
                        // The choice is saved as soon as the box changes, even if the user then
                        // cancels the dialog.
                        PrefsUtils.putBoolean("default", "netflow_uninstall_checked", isChecked);
                    }
                });
                dialog.addTopView(checkBox);

                dialog.setRightButton(R.string.uninstall_button, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Confirming closes the dialog, then follows the same path as the branch
                        // without a dialog below.
                        dialog.dismiss();
                        if (entry != null) {
                            selected.add(entry);
                            RootChecker.checkRootAccess(new UninstallConsumer(AppUninstallAdapter.this, entry));
                        }
                    }
                });

                // Cancel only closes the dialog; nothing is added to selected.
                dialog.setLeftButton(R.string.dialog_button_cancel, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            } else {
                // Same action as the confirm button, used when the dialog has been turned off.
                if (entry != null) {
                    selected.add(entry);
                    RootChecker.checkRootAccess(new UninstallConsumer(AppUninstallAdapter.this, entry));
                }
            }

            }
        });

        return view;
    }

    IosProgressDialog loadingDialog;
}
