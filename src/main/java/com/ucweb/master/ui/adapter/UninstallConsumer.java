/*
 * Uninstalls one app entry, with the path chosen by a Boolean root flag passed to accept. With
 * root it runs a package-manager uninstall through the root shell behind the adapter's loading
 * dialog, removes the entry from the adapter's list on success, and falls back to the system
 * uninstall intent on failure; without root it uses that intent directly.
 */
package com.ucweb.master.ui.adapter;

import android.widget.Toast;

import com.ucweb.base.collect.Consumer;
import com.ucweb.master.base.mount.RootShell;
import com.ucweb.master.model.FileEntry;
import com.ucweb.master.ui.view.IosProgressDialog;
import com.ucweb.master.utils.PackageUtils;

import mobi.uclean.R;

final class UninstallConsumer implements Consumer {
    private final FileEntry         entry;        final AppUninstallAdapter adapter;

    UninstallConsumer(AppUninstallAdapter adapter, FileEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public final void accept(Object arg) {
        boolean isRooted = (Boolean)arg;
        if (isRooted) {
            // The dialog is stored on the adapter so the shell callback below can dismiss it on
            // either outcome.
            adapter.loadingDialog = new IosProgressDialog(adapter.context, R.string.app_uninstall_loading);
            adapter.loadingDialog.show();
            RootShell.runPmCommand("uninstall " + entry.getName(), false, new Consumer() {
                @Override
                public final void accept(Object arg) {
                    if ((Boolean)arg) {
                        adapter.loadingDialog.dismiss();
                        Toast.makeText(adapter.context, R.string.app_uninstall_succeed, Toast.LENGTH_SHORT).show();
                        adapter.apps.remove(entry);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.loadingDialog.dismiss();
                        uninstall();
                    }
                }
            });
            return;
        }
        uninstall();
    }

    final void uninstall() {
        // The failure toast appears only when the intent cannot be started; what the user then
        // chooses in the system screen is not seen here.
        if (!PackageUtils.uninstallByIntent(adapter.context, entry.getName()))
            Toast.makeText(adapter.context, R.string.app_uninstall_failed, Toast.LENGTH_SHORT).show();
    }
}
