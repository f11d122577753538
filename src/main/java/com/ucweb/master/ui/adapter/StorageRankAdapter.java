/*
 * Binds each AppItem to a RankListItem row and turns a tap on the row's button into an uninstall.
 * A tap stores the app in selected and asks RootChecker for root. With root, PackageUtils removes
 * the app and reports back through handler; without root, the system screen opens. The list given
 * to the constructor is held, not copied, so removals here change the caller's list. selected,
 * loadingDialog and handler are shared by every row, so only the latest tap's app and dialog are
 * tracked.
 */
package com.ucweb.master.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ucweb.base.collect.Consumer;
import com.ucweb.base.platform.BitmapUtils;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.CheckBoxListener;
import com.ucweb.master.ui.view.CustomDialog;
import com.ucweb.master.ui.view.IosProgressDialog;
import com.ucweb.master.ui.view.RankListItem;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.master.utils.RootChecker;
import com.ucweb.master.utils.SizeFormatter;

import java.util.List;

import mobi.uclean.R;

/**
 * Lists apps with an uninstall button. With root, the app is removed through
 * PackageUtils.uninstallApp behind a progress dialog. Without root, the system uninstall screen
 * opens. A confirmation dialog appears until the user ticks its checkbox, which is stored as
 * "memory_uninstall_checked" in "default".
 */
public final class StorageRankAdapter extends BaseAdapter {

    /**
     * Used for the row views, dialogs, toasts, strings and the system uninstall screen.
     */
    Context context;
    /**
     * Rows in display order; getCount, getItem and getView index it by position.
     */
    List<AppItem> apps;
    /**
     * The app whose uninstall result the handler applies. Each click overwrites it, so the handler
     * acts on whichever app was set last.
     */
    AppItem selected;
    /**
     * Only the root path creates this. Messages 1 and 2 dismiss it and are only sent after it is
     * shown.
     */
    IosProgressDialog loadingDialog;

    /**
     * Keeps both references exactly as given.
     */
    public StorageRankAdapter(Context context, List<AppItem> apps) {
        this.apps = apps;
        this.context = context;
    }

    /**
     * Null until a tap sets it. After that it holds the app of the latest tap, even while that
     * uninstall is still running.
     */
    public final AppItem getCurrentItem() {
        return this.selected;
    }

    @Override
    public final int getCount() {
        return apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Uses positions as ids, so an app's id shifts when an earlier row is removed.
        return position;
    }

    public final void refreshItem(AppItem app) {
        // Removes by AppItem equality; notifyDataSetChanged then redraws the rows.
        apps.remove(app);
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates RankListItem rows.
        RankListItem view = (RankListItem) convertView;
        if (convertView == null) {
            view = new RankListItem(this.context);
        }
        // Final, so the click listeners below keep this row's app even after the row is recycled.
        final AppItem app = apps.get(position);
        // The name line shows the package name.
        view.setAppName(app.getPackageName());
        // The size text is formatted from getSize(), the size that StorageSizeScanTask measured.
        view.setDetailText(context.getString(R.string.process_manager_size,
                SizeFormatter.formatSize(app.getSize(), true)));
        // A null or empty byte array falls back to the platform default app icon. Otherwise the
        // bytes are decoded.
        if ((app.getData() == null) || (app.getData().length == 0)) {
            view.setAppIcon(this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
        } else {
            // Decoded again on every bind, including when a recycled row is reused.
            Bitmap iconBitmap = BitmapUtils.decodeBytes(app.getData());
            view.setAppIcon(new BitmapDrawable(iconBitmap));
        }
        // A new listener is set on every bind and replaces the one from a recycled row, so the
        // button always acts on the app now shown there.
        view.setButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Read on every click, so ticking the box takes effect from the next click.
                boolean check = PrefsUtils.getBoolean("default", "memory_uninstall_checked", false);
                // If the box was never ticked or was unticked, the user confirms first; if it is
                // ticked, the uninstall starts at once in the else branch.
                if (!check) {
                    final CustomDialog dialog = new CustomDialog(context);
                    // The dialog icon is taken from the current theme.
                    dialog.setIcon(ThemeManager.getTheme().getDrawable(1481102489));
                    dialog.setMessage(R.string.uninstall_tips);
                    final UcCheckBox checkBox = new UcCheckBox(context);
                    checkBox.setText(context.getString(R.string.next_not_tips));
                    checkBox.setTextColor(context.getResources().getColor(R.color.secondary_textcolor));
                    checkBox.setOnCheckStateChangedListener(new CheckBoxListener() {
                        
                        @Override
                        public void onCheckedChanged(UcCheckBox box, boolean check) {
                            // Stored on every toggle, even if the dialog is then cancelled.
                            // Unticking brings the dialog back.
                            PrefsUtils.putBoolean("default", "memory_uninstall_checked", check);
                        }
                    });
                    // A new checkbox is built for every dialog, so only the stored preference
                    // carries over between taps.
                    dialog.addTopView(checkBox);
                    dialog.setRightButton(R.string.uninstall_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closed before the root check, so the confirmation is gone when the
                            // progress dialog or the system screen appears.
                            dialog.dismiss();
                            // Set before the root check so the handler can find the app when the
                            // result arrives.
                            selected = app;
                            // The callbacks act on the captured app, while the handler later reads
                            // selected, which a newer tap may have changed.
                            RootChecker.checkRootAccess(new Consumer() {
                                
                                @Override
                                public void accept(Object result) {
                                    boolean root = (Boolean)result;
                                    if (root) {
                                        // Each root uninstall creates a new dialog, and the field
                                        // keeps only the newest one for the handler to dismiss.
                                        loadingDialog = new IosProgressDialog(context, R.string.app_uninstall_loading);
                                        loadingDialog.show();
                                        PackageUtils.uninstallApp(app, new Consumer() {
                                            
                                            @Override
                                            public void accept(Object result) {
                                                boolean success = (Boolean)result;
                                                // The result is posted through the handler, so
                                                // dialog, toast and list changes run on the
                                                // handler's thread. 1 means removed, 2 means failed.
                                                handler.sendEmptyMessage(success ? 1 : 2);
                                            }
                                        });
                                    } else {
                                        // The outcome of the system screen is not known here, so
                                        // the list is left as it is.
                                        PackageUtils.uninstallByIntent(context, app.getAppName());
                                    }
                                }
                            });
                        }
                    });
                    dialog.setLeftButton(R.string.dialog_button_cancel, new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the dialog: selected stays as it was and nothing
                            // is removed.
                            dialog.dismiss();
                        }
                    });
                    // Nothing else happens until the user picks one of the two buttons.
                    dialog.show();
                } else {
                    // Same flow as the confirm button, without the dialog.
                    selected = app;
                    // A new root check is requested on every tap.
                    RootChecker.checkRootAccess(new Consumer() {
                        
                        @Override
                        public void accept(Object result) {
                            boolean root = (Boolean)result;
                            if (root) {
                                loadingDialog = new IosProgressDialog(context, R.string.app_uninstall_loading);
                                loadingDialog.show();
                                PackageUtils.uninstallApp(app, new Consumer() {
                                    
                                    @Override
                                    public void accept(Object result) {
                                        boolean success = (Boolean)result;
                                        // Uses the same codes as the dialog path: 1 after success,
                                        // 2 after failure.
                                        handler.sendEmptyMessage(success ? 1 : 2);
                                    }
                                });
                            } else {
                                // This path shows a toast when uninstallByIntent returns true. The
                                // dialog path ignores that return value.
                                if (PackageUtils.uninstallByIntent(context, app.getAppName())) {
                                    Toast.makeText(context, R.string.app_uninstall_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    
                }
            }
        });
        return view;
    }
    
    /**
     * Bound to the looper of the thread that builds the adapter. Case 1 removes selected from the
     * list. Case 2 reports failure and opens the system uninstall screen for the same app. Case 3
     * only opens that screen; no code in this class sends 3.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes other than 1, 2 and 3 are ignored.
            switch(msg.what) {
                case 1:
                    // Relies on the root path having shown loadingDialog before sending, which
                    // both senders in this class do.
                    loadingDialog.dismiss();
                    Toast.makeText(context, R.string.app_uninstall_succeed, Toast.LENGTH_SHORT).show();
                    // Removed by equality. A missing item leaves the list unchanged.
                    apps.remove(selected);
                    notifyDataSetChanged();
                    break;
                case 2:
                    loadingDialog.dismiss();
                    Toast.makeText(context, R.string.app_uninstall_failed, Toast.LENGTH_SHORT).show();
                    // After the failure toast, the system screen is tried for the same app; a true
                    // return shows a second toast.
                    if (PackageUtils.uninstallByIntent(context, selected.getAppName())) {
                        Toast.makeText(context, R.string.app_uninstall_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // No loading dialog is touched on this path.
                    if (PackageUtils.uninstallByIntent(context,selected.getAppName())) {
                        Toast.makeText(context, R.string.app_uninstall_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
