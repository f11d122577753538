/*
 * Builds in code a 50dp-high horizontal list row holding a title, a flexible spacer, a count badge
 * and a right-pointing indicator, in that order. The title is fixed to a string resource.
 * setNumber is the only way to change the row after construction, and it updates only the badge
 * text. AbsListView layout params let the row be added to a list view directly.
 */
package com.ucweb.master.appmanager.uninstall;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class CriticalAppsView extends LinearLayout {
    
    private Context context;
    private TextView titleView;
    private TextView countView;
    private ProImageView indicatorView;

    public CriticalAppsView(Context paramContext)
    {
        super(paramContext);
        this.context = paramContext;
        this.titleView = new TextView(this.context);
        // Gravity 3 is Gravity.LEFT.
        this.titleView.setGravity(3);
        this.countView = new TextView(this.context);
        this.indicatorView = new ProImageView(this.context);
        // Orientation 0 is HORIZONTAL, so the children are laid out left to right.
        setOrientation(0);
        setPadding(DensityUtil.dpToPx(16.0F), DensityUtil.dpToPx(10.0F), DensityUtil.dpToPx(20.0F), DensityUtil.dpToPx(10.0F));
        // -2 is WRAP_CONTENT; gravity 19 is CENTER_VERTICAL (16) combined with LEFT (3).
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
        localLayoutParams1.gravity = 19;
        addView(this.titleView, localLayoutParams1);
        View localView = new View(this.context);
        // Zero width with weight 1 makes this spacer take all leftover width, which pushes the
        // badge and indicator to the right edge.
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(0, -1, 1.0F);
        localLayoutParams2.weight = 1.0F;
        addView(localView, localLayoutParams2);
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        // Gravity 16 centers the badge vertically; the right margin keeps it 10dp from the
        // indicator.
        localLayoutParams3.gravity = 16;
        localLayoutParams3.rightMargin = DensityUtil.dpToPx(10.0F);
        addView(this.countView, localLayoutParams3);
        // Fixed indicator size of about 11.9 by 18.9 dp, converted to pixels.
        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(DensityUtil.dpToPx(11.9F), DensityUtil.dpToPx(18.900000000000002F));
        localLayoutParams4.gravity = 16;
        addView(this.indicatorView, localLayoutParams4);
        Resources localResources = getResources();
        // -1 is MATCH_PARENT, so the row spans the list's full width.
        setLayoutParams(new AbsListView.LayoutParams(-1, DensityUtil.dpToPx(50.0F)));
        this.titleView.setTextColor(localResources.getColor(R.color.primary_textcolor));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, because getDimensionPixelSize already returns
        // pixels.
        this.titleView.setTextSize(0, localResources.getDimensionPixelSize(R.dimen.header_text_size));
        this.countView.setTextColor(localResources.getColor(R.color.white));
        this.countView.setTextSize(0, DensityUtil.dpToPx(14.0F));
        this.countView.setBackgroundDrawable(localResources.getDrawable(R.drawable.text_oval_bg));
        this.indicatorView.setBackgroundDrawable(localResources.getDrawable(R.drawable.right_indicator));
        this.titleView.setText(getResources().getString(R.string.can_not_disable));
    }

    public void setNumber(int number)
    {
        // Concatenation turns the number into its decimal text; passing the int straight to
        // setText would be read as a string resource id.
        this.countView.setText("" + number);
    }
    
    @Override
    protected void onMeasure(int paramInt1, int paramInt2)
    {
      super.onMeasure(paramInt1, paramInt2);
    }
}
