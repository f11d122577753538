/*
 * Builds one tappable cell of the panel row: an icon above a single-line label, both anchored to
 * the bottom. A null entry makes it the Add cell, with a theme icon and the label Add. Otherwise
 * the label is the entry's name, and the icon is left for FloatWidgetGrid.loadIcons to fill.
 * onMeasure derives the label height from the cell height and fits a centered icon above it, and a
 * click starts an activity and sets a FloatWidgetState mode.
 */
package com.ucweb.master.floatwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.boostbox.BoostBoxActivity;
import com.ucweb.master.boostbox.data.ShortcutInfo;
import com.ucweb.master.floatwidget.state.FloatWidgetState;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.flux.util.compat.FrameLayoutCompat;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.util.LayoutConstants;
import com.ucweb.ui.view.ProImageView;
import com.ucweb.ui.vector.VectorDrawable;

import mobi.uclean.R;

/**
 * Item for float widget.
 */
final class FloatWidgetItem extends FrameLayoutCompat {
    final FloatWidgetPanel owner;
    ShortcutInfo entry;
    ProImageView icon;
    private TextView label;

    /** Whether the icon has already been set. */
    boolean iconLoaded = false;

    FloatWidgetItem(FloatWidgetPanel owner, Context context, ShortcutInfo entry) {
        super(context);
        this.owner = owner;
        this.entry = entry;
        // Zero sizes are placeholders; the grid sets this cell's width, height and left margin in
        // its own onMeasure.
        setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM));

        int brightColor = getResources().getColor(R.color.white);

        icon = new ProImageView(context);
        FrameLayout.LayoutParams iconViewLayoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM);
        icon.setLayoutParams(iconViewLayoutParams);
        if (this.entry == null) {
            VectorDrawable vd = (VectorDrawable) ThemeManager.getTheme().getResource(1529807896);
            icon.setImage(vd);
            // Marked as loaded so that FloatWidgetGrid.loadIcons, which needs an entry's category,
            // skips this cell.
            iconLoaded = true;
        }

        label = new TextView(context);
        label.setTextColor(brightColor);
        label.setText(this.entry != null ? this.entry.name : "Add");
        label.setSingleLine();
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTypeface(Typeface.create("sans-serif-light", 0));
        label.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM));

        addView(icon);
        addView(label);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A real entry opens BoostBoxActivity for its category; the Add item opens the box
                // manager (entry 20) instead.
                if (FloatWidgetItem.this.entry != null) {
                    // Open the boost box of this category
                    int catId = FloatWidgetItem.this.entry.category;
                    Intent intent = new Intent (AppContext.getAppContext(), BoostBoxActivity.class);
                    // NEW_TASK allows starting the activity outside an Activity's task, SINGLE_TOP
                    // reuses the activity when it is already on top, and RESET_TASK_IF_NEEDED lets
                    // an existing task be reset when it is brought forward.
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP              |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED    |
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    intent.putExtra("CUSTOM_EXTRA_CATEGORY", catId);
                    intent.putExtra("entry_from", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    owner.context.startActivity(intent);

                    InstanceCache.getInstance(FloatWidgetState.class).setMode(5);

                } else {
                    // Open the box manager
                    FloatWidgetItem.this.owner.openMainActivity(20);

                    InstanceCache.getInstance(FloatWidgetState.class).setMode(4);
                }
            }
        });
    }


    @Override protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize  = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int labelHeight   = DensityUtil.scale(heightSize, 0.13f);
        int iconMaxHeight = heightSize - DensityUtil.scale(labelHeight, iconMarginPercent);
        // The icon box is the smaller of the cell width and the height left after a label-based
        // reserve, and the icon takes 0.68 of that box.
        int iconRadius    = (iconMaxHeight > widthSize ? widthSize : iconMaxHeight);
        int iconDiameter  = DensityUtil.scale(iconRadius, 0.68f);

        // Centers the icon horizontally; for example, a width of 100 and a 68px diameter give a
        // start margin of (100 - 68) / 2 = 16.
        int iconMarginS   = (widthSize - iconDiameter) / 2;
        int iconMarginT   = 0;
        int iconMarginE   = 0;
        // The bottom margin is a multiple of the label height, which lifts the icon above the
        // label.
        int iconMarginB   = DensityUtil.scale(labelHeight, textBoundPercent);

        LayoutConstants.applySize(icon, iconDiameter, iconDiameter, new int[]{iconMarginS, iconMarginT, iconMarginE, iconMarginB});
        int textLabelPadding   = DensityUtil.scale(labelHeight, textPaddingPercent);
        // The label spans the full cell width at the bottom, with no margins.
        LayoutConstants.applyTextLayout(label, labelHeight, widthSize, textLabelPadding, new int[]{0, 0, 0, 0});

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }




    // -----------------------------------------------------------------------------------
    // The constants for the measurement & layout
    // -----------------------------------------------------------------------------------
    private static final float    iconMarginPercent = 0.18f;
    /**
     * These factors scale the label height: iconMarginPercent sets the space reserved when fitting
     * the icon, textBoundPercent sets the icon's bottom margin, and textPaddingPercent sets the
     * padding passed to the label layout.
     */
    private static final float   textBoundPercent   = 1.78f;
    private static final float   textPaddingPercent = 1.80f;
    // -----------------------------------------------------------------------------------

}
