/*
 * Lists the APK files found on storage and deletes the ones the user checks. Every show cancels
 * the previous scan, empties the list and starts a new ResidualFileScanner whose callback appends
 * each found item to apkItems. The adapter, the tap handler, the scan callback and deleteChecked
 * all work on that one list in place, so a notifyDataSetChanged call after each change is enough
 * to redraw. An item's pinned flag is its check mark: a tap flips it, and deleteChecked acts on
 * it.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ucweb.base.collect.Consumer;
import com.ucweb.base.collect.Pair;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.appmanager.residual.ResidualFileScanner;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.adapter.ApkListAdapter;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.UcListView;
import com.ucweb.master.utils.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.uclean.R;

/**
 * The APK manager (state 13): the APK files found on storage, each marked installed, newer, older,
 * not installed or broken; a tap checks a file, and the button deletes the checked files.
 */
public class ApkManagePage extends SceneViewBase {
    /**
     * The adapter holds this same instance, so items are only added, removed or cleared in place
     * and the field is never reassigned.
     */
    final List<AppItem> apkItems = new ArrayList<>();
    final ApkListAdapter adapter;
    /**
     * Only the latest scanner is kept, so the next show can cancel it before it is replaced.
     */
    ResidualFileScanner scanner;

    public ApkManagePage(Context context) {
        super(context);
        Resources resources = getResources();
        NavigationBar navBar = new NavigationBar(context);
        navBar.setTitle(resources.getString(R.string.clear_apk));
        navBar.setBackgroundColor(resources.getColor(R.color.page_background));
        navBar.setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });

        adapter = new ApkListAdapter(context, apkItems);
        UcListView listView = new UcListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppItem item = apkItems.get(position);
                // The pinned flag is the only selection state; deleteChecked reads it.
                item.setPinned(!item.isPinned());
                adapter.notifyDataSetChanged();
            }
        });

        TextView deleteButton = new TextView(context);
        deleteButton.setText(resources.getString(R.string.quick_clear_button));
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setTextColor(resources.getColor(R.color.white));
        deleteButton.setBackgroundColor(resources.getColor(R.color.page_background));
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteChecked();
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(navBar, new LinearLayout.LayoutParams(-1,
                (int) resources.getDimension(R.dimen.page_top_container_height)));
        // A height of 0 with weight 1 lets the list take all the height left between the bar and
        // the button.
        content.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
        content.addView(deleteButton, new LinearLayout.LayoutParams(-1,
                (int) resources.getDimension(R.dimen.main_function_listitem_height)));
        addView(content, new LayoutParams(-1, -1));
    }

    /** Each show scans storage again: the download folders first, then the rest. */
    @Override
    public void onShow(boolean reversed, PooledMap args) {
        // When reversed is true, the current list and any running scan are left as they are and
        // nothing is rescanned.
        if (reversed) {
            return;
        }
        // Cancelled before the field is overwritten, so no earlier scanner is left running
        // unreferenced.
        if (scanner != null) {
            scanner.cancel();
        }
        apkItems.clear();
        adapter.notifyDataSetChanged();
        scanner = new ResidualFileScanner();
        scanner.setProgressCallback(new Consumer() {
            @Override
            public void accept(Object obj) {
                // Each progress report is a Pair whose second element is the found AppItem; a
                // report with a null second element adds no row.
                AppItem item = (AppItem) ((Pair) obj).second;
                if (item != null) {
                    apkItems.add(item);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        scanner.execute(true);
    }

    final void deleteChecked() {
        long freed = 0;
        int deleted = 0;
        // An explicit Iterator lets it.remove drop entries during the loop without a
        // ConcurrentModificationException.
        for (Iterator<AppItem> it = apkItems.iterator(); it.hasNext(); ) {
            AppItem item = it.next();
            // The summary is used as the file path. Unchecked items short-circuit before any
            // delete, and an item whose delete fails stays listed and checked and is not counted.
            if (item.isPinned() && new File(item.getSummary()).delete()) {
                freed += item.getSize();
                deleted++;
                it.remove();
            }
        }
        // This message shows both when nothing was checked and when every checked delete failed.
        if (deleted == 0) {
            Toast.makeText(getContext(), R.string.clear_select_null, Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyDataSetChanged();
        // The $CLEAR_SIZE$ placeholder takes the formatted sum of the deleted sizes; for example,
        // deleting files of 3 MB and 2 MB reports 5 MB.
        Toast.makeText(getContext(), getResources().getString(R.string.clear_end_tips)
                .replace("$CLEAR_SIZE$", SizeFormatter.formatSize(freed, true)), Toast.LENGTH_SHORT).show();
    }
}
