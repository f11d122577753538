/*
 * Restores one app from the recycle list in the background while a progress dialog is shown.
 * doInBackground asks PackageUtils to install the app as a system app. On success it deletes
 * through FileUtils using the app's getVersionName value and then finishes with 1; otherwise it
 * finishes with 0. onPostExecute closes the dialog and, on 1, removes the app from the adapter's
 * list and refreshes it.
 */
package com.ucweb.master.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.view.IosProgressDialog;
import com.ucweb.master.utils.PackageUtils;

import mobi.uclean.R;

final class RestoreAppTask extends AsyncTask2 {
    final RecycleAdapter adapter;
    AppItem app;
    private IosProgressDialog loadingDialog;

    public RestoreAppTask(RecycleAdapter adapter, AppItem app) {
        this.adapter = adapter;
        this.app = app;
        // The dialog is built here with the adapter's context, so onPreExecute only has to show
        // it.
        this.loadingDialog = new IosProgressDialog(adapter.context, R.string.recyle_restore_app_loading);
    }

    @Override
    protected void doInBackground(Object params) {
        PackageUtils.installAsSystemApp(app, new Consumer(){

            @Override
            public void accept(Object param) {
                boolean succeed = (Boolean)param;
                if (succeed) {
                    // finish(1) runs only from this callback, so success is reported only once the
                    // delete step invokes it.
                    FileUtils.confirmAndDelete(app.getVersionName(), true, false, new Runnable(){

                        @Override
                        public void run() {
                            finish(1);
                        }
                    });
                } else {
                    finish(0);
                }
            }
            
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingDialog.show();
    }

    @Override
    protected void onPostExecute(Object param) {
        // Any value other than 1 counts as failure and only shows a toast.
        int result = (Integer)param;
        this.loadingDialog.cancel();
        if (result == 1) {
            adapter.items.remove(app);
            adapter.notifyDataSetChanged();
            Toast.makeText(AppContext.getAppContext(), R.string.recyle_restore_app_succeed, Toast.LENGTH_SHORT).show();
            // After the last restore, if the adapter was given both views, the list is hidden and
            // the empty view shows its message.
            if (adapter.items.size() == 0) {
                if ((adapter.listView != null) && (adapter.emptyView != null)) {
                    adapter.listView.setVisibility(View.GONE);
                    adapter.emptyView.setText(R.string.recyle_not_scan_app);
                    adapter.emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Toast.makeText(AppContext.getAppContext(), R.string.recyle_restore_app_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
