/*
 * Builds one restore-list row entirely in code: an icon on the left, a column with title and
 * summary, and a restore button on the right. RecycleAdapter fills it through the four setters on
 * each bind.
 */
package com.ucweb.master.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

final class RecycleItemView extends LinearLayout {
    private ProImageView iconView;
    private TextView titleView;
    private TextView summaryView;
    private Button restoreButton;
    final RecycleAdapter adapter;

    public RecycleItemView(RecycleAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
        Resources resources = getResources();
        setOrientation(LinearLayout.HORIZONTAL);
        // dpToPx turns density-independent sizes into pixels, so the 5dp padding and the sizes
        // below keep their physical size on any screen density.
        int padding = DensityUtil.dpToPx(5.0F);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        this.iconView = new ProImageView(context);
        addView(this.iconView, new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(40.0F),
                DensityUtil.dpToPx(40.0F)));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 and wrap-content height (-2) make the text column take all the
        // width left between the 40dp icon and the 68dp button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0F);
        params.leftMargin = DensityUtil.dpToPx(5.0F);
        addView(layout, params);
        this.titleView = new TextView(context);
        // setTextSize with one argument uses scaled pixels, so these labels follow the user's font
        // size setting.
        this.titleView.setTextSize(15.0F);
        this.titleView.setTextColor(resources.getColor(R.color.primary_textcolor));
        layout.addView(this.titleView);
        this.summaryView = new TextView(context);
        this.summaryView.setTextSize(12.0F);
        this.summaryView.setTextColor(resources.getColor(R.color.secondary_textcolor));
        layout.addView(this.summaryView);
        this.restoreButton = new Button(context);
        this.restoreButton.setGravity(Gravity.CENTER);
        this.restoreButton.setFocusable(true);
        this.restoreButton.setText(resources.getString(R.string.recyle_restore_app_button));
        this.restoreButton.setTextColor(resources.getColor(R.color.white));
        // Unit 0 is raw pixels, so this 16dp size does not follow the font size setting, unlike
        // the labels above.
        this.restoreButton.setTextSize(0, DensityUtil.dpToPx(16.0F));
        this.restoreButton.setBackgroundColor(
                resources.getColor(R.color.app_recycle_install_button_bg));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(68.0F),
                DensityUtil.dpToPx(36.0F));
        params2.gravity = Gravity.RIGHT;
        addView(this.restoreButton, params2);
    }

    public final void setAppName(String name) {
        this.titleView.setText(name);
    }

    public final void setSummary(String summary) {
        this.summaryView.setText(summary);
    }

    public final void setIcon(Drawable icon) {
        this.iconView.setImage(icon);
    }
    
    public final void setRestoreClickListener(View.OnClickListener listener) {
        this.restoreButton.setOnClickListener(listener);
    }
}
