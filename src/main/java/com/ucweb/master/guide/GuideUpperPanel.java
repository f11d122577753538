/*
 * Lays out the upper part of the toggle guide: a theme-made background image with a white title
 * and a white description drawn over it, both centred horizontally near the top. Every view is
 * created and placed in the constructor, and nothing changes afterwards.
 */
package com.ucweb.master.guide;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.util.LayoutConstants;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class GuideUpperPanel
  extends FrameLayout
{
  private ProImageView backgroundImage;
  private Context context;
  private TextView descView;
  private TextView titleView;
  
  public GuideUpperPanel(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    this.backgroundImage = new ProImageView(this.context);
    this.titleView = new TextView(this.context);
    this.descView = new TextView(this.context);
    Resources localResources = getResources();
    // The drawable comes from the current theme, created with the given colour value and -1 for
    // both remaining arguments.
    this.backgroundImage.setBackgroundDrawable(ThemeManager.getTheme().createBackgroundDrawable(567368052, -1, -1));
    this.titleView.setTextColor(localResources.getColor(R.color.white));
    // Unit 0 is COMPLEX_UNIT_PX, so the pixel value from dpToPx is used as is.
    this.titleView.setTextSize(0, DensityUtil.dpToPx(20.0F));
    this.descView.setTextColor(localResources.getColor(R.color.white));
    Resources localResources2 = getResources();
    this.titleView.setText(localResources2.getString(R.string.settings_notification_toggle));
    this.descView.setText(localResources2.getString(R.string.toggle_guide_desc));
    addView(this.backgroundImage, new FrameLayout.LayoutParams(-1, -2));
    // Gravity 49 is TOP combined with CENTER_HORIZONTAL; the offset passed for the title is 25dp,
    // against 80dp for the description.
    addView(this.titleView, LayoutConstants.createParams(-2, -2, 49, new int[] { 0, DensityUtil.dpToPx(25.0F) }));
    this.descView.setMaxLines(2);
    // A fixed 280dp width, a limit of two lines and centred gravity make longer text wrap into at
    // most two centred lines.
    FrameLayout.LayoutParams localLayoutParams = LayoutConstants.createParams(DensityUtil.dpToPx(280.0F), -2, 49, new int[] { 0, DensityUtil.dpToPx(80.0F) });
    this.descView.setGravity(1);
    addView(this.descView, localLayoutParams);
  }
}
