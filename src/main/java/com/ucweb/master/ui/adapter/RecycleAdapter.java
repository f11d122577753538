/*
 * Lists AppItem entries as RecycleItemView rows, each with a restore button that runs
 * RestoreAppTask once RootChecker calls back. The package-level fields are shared with that task.
 * It removes restored items from items and, when the list becomes empty, uses listView and
 * emptyView to replace the list with an empty message.
 */
package com.ucweb.master.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ucweb.base.collect.Consumer;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.utils.RootChecker;

import java.util.List;

public final class RecycleAdapter extends BaseAdapter {
    ListView listView;
    TextView emptyView;
    Context context;
    /**
     * Must not be null, since getCount and getItem use it directly; RestoreAppTask removes entries
     * from it.
     */
    List<AppItem> items;

    public RecycleAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Optional, but both this and setEmptyView must be set for the empty message to replace the
     * list after the last restore.
     */
    public final void setListView(ListView listView) {
        this.listView = listView;
    }
    
    public final void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RecycleItemView view = (RecycleItemView) convertView;
        if (convertView == null) {
            view = new RecycleItemView(this, this.context);
        }
        final AppItem app = this.items.get(position);
        view.setAppName(app.getPackageName());
        view.setSummary(app.getCategory());
        Drawable icon = app.getIcon();
        // Rows without an icon fall back to a themed drawable.
        if (icon == null) {
            icon = ThemeManager.getTheme().getDrawable(1401593871);
        }
        view.setIcon(icon);
        // A new listener is set on each bind, so a recycled row restores the item now at its
        // position.
        view.setRestoreClickListener(new View.OnClickListener() {
            
            @Override
            public final void onClick(View v) {
                RootChecker.checkRootAccess(new Consumer() {
                    
                    @Override
                    public void accept(Object obj) {
                        // The task is created only inside accept, so nothing is restored unless
                        // RootChecker invokes the consumer.
                        new RestoreAppTask(RecycleAdapter.this, app).execute();
                    }
                });
            }
        });
        return view;
    }
}
