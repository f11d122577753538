/*
 * Builds a horizontal row holding a 20 dp icon followed by a title, and fills both from a
 * PageIndex when bindPage is called. The constructor lays out the child views once, and bindPage
 * only swaps the text and icon, so one row can be reused for different pages.
 */
package com.ucweb.master.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.ui.page.PageIndex;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

final class SortItemView extends LinearLayout {

    public SortItemView(Context context) {

        super(context);

        Resources resource = getResources();
        // Only the left side is padded, using a dimension resource, which sets how far the icon
        // sits from the row's start edge.
        int padding = (int)resource.getDimension(R.dimen.app_manage_rank_list_padding);

        // layout
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, 0, 0, 0);

        icon = new ProImageView(context);
        int iconSize = DensityUtil.dpToPx(20);
        LayoutParams iconParmas = new LayoutParams(iconSize, iconSize);
        addView(icon, iconParmas);

        this.title = new TextView(context);
        this.title.setGravity(Gravity.CENTER_VERTICAL);
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        this.title.setTextColor(getResources().getColor(R.color.secondary_textcolor));
        // The title gets a fixed height from a dimension resource, which gives the row its height,
        // and its left margin spaces it away from the icon.
        final int height = (int)resource.getDimension(R.dimen.app_manage_group_item_height);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.leftMargin = (int)resource.getDimension(R.dimen.app_manage_rank_list_item_text_left);
        addView(this.title, params);
    }

    private TextView title;
    private ProImageView icon;
    private PageIndex page;

    public void bindPage(PageIndex page) {
        this.page = page;
        // Indexes 1, 2 and 3 each pick a string and a themed icon; any other index leaves the
        // title and icon as they were, which on a reused row means the values from the page bound
        // before.
        switch (this.page.getIndex()) {
            case 1: // by battery
                title.setText(this.getResources().getString(R.string.by_battery_usage));
                icon.setDrawable(ThemeManager.getTheme().getValue(1478541007));
                break;
            case 2: // by storage
                title.setText(this.getResources().getString(R.string.by_storage));
                icon.setDrawable(ThemeManager.getTheme().getValue(1503845355));
                break;
            case 3: // by usage date
                title.setText(this.getResources().getString(R.string.by_date_usage));
                icon.setDrawable(ThemeManager.getTheme().getValue(1458638175));
                break;
            default:
                break;
        }
    }
}
