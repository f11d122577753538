/*
 * Shows a list of apps under a red warning tip and a navigation bar whose left button returns to
 * the previous page. The app list arrives through onDismiss: it is read from the parameter map
 * under pageId and handed to the adapter. Tapping a row opens that app's system details screen,
 * built from the app name of the matching entry.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.appmanager.uninstall.AppListAdapter;
import com.ucweb.master.base.androidsettings.auto.ActivityLaunchpad;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.UcListView;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.ui.util.DensityUtil;

import java.util.List;

import mobi.uclean.R;

public class CriticalAppsPage extends SceneViewBase
{
    /**
     * Derived from the class object's identity hash, so the value is fixed only within the running
     * process. It is the key under which onDismiss looks up the app list.
     */
    public static final int pageId = CriticalAppsPage.class.hashCode() + 1;

    private Context context;

    private UcListView listView;

    private NavigationBar navBar;

    private AppListAdapter adapter;

    /**
     * Null until onDismiss fills it. The row click handler reads it and guards against null.
     */
    List<AppItem> apps;

    public CriticalAppsPage(Context context)
    {
        super(context);
        this.context = context;

        this.adapter = new AppListAdapter(this.context);
        this.navBar = new NavigationBar(this.context);
        this.navBar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        });

        this.listView = new UcListView(this.context);

        LinearLayout headerTips = new LinearLayout(getContext());
        headerTips.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(getContext());
        textView.setText(getResources().getString(R.string.disable_systemapp_tip));
        textView.setTextColor(getResources().getColor(R.color.text_red));
        // Gives the tip text 10dp of horizontal padding and 5dp of vertical padding.
        int p = DensityUtil.dpToPx(10.0f);
        int p1 = DensityUtil.dpToPx(5.0f);
        textView.setPadding(p, p1, p, p1);
        headerTips.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View divideLine = new View(getContext());
        divideLine.setBackgroundColor(getResources().getColor(R.color.divider_bg));
        // A 0.8dp line separates the tip from the rows. It is the only separator, because the
        // list's own dividers are turned off below.
        headerTips.addView(divideLine, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(0.8f));

        this.listView.addHeaderView(headerTips);
        // Header and footer dividers are disabled, and setDivider(null) removes the row dividers,
        // so only the hand-made line under the tip is drawn.
        this.listView.setHeaderDividersEnabled(false);
        this.listView.setFooterDividersEnabled(false);
        this.listView.setAdapter(this.adapter);
        this.listView.setDivider(null);

        LinearLayout container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(this.navBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.page_top_container_height)));
        // A height of 0 with weight 1 lets the list fill whatever space remains below the
        // fixed-height bar.
        container.addView(this.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundColor(getResources().getColor(R.color.white));

        navBar.setTitle(getResources().getString(R.string.can_not_disable));

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<AppItem> arrApps = apps;
                // The row id is used directly as an index into apps, so it is bounds-checked
                // first. A null or empty list, a negative id, or an id equal to or above the size
                // does nothing.
                if ((apps != null) && (apps.size() > 0) && (id >= 0) && (id < apps.size())) {
                    ActivityLaunchpad.launch(PackageUtils.getAppDetailsIntent(apps.get((int) id).getAppName()));
                }
            }
        });
    }

    @Override
    public final void onShow(boolean isResultCame, PooledMap result) {
    }

    @Override
    public final void onDismiss(boolean isNewPageOpaque, PooledMap newPageShowParams) {
        // Expects newPageShowParams to be non-null, because get is called on it directly.
        apps = (List<AppItem>) newPageShowParams.get(CriticalAppsPage.pageId);

        adapter.setItems(this.apps);
    }

}
