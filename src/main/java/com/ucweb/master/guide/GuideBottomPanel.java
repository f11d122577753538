/*
 * Builds the white lower panel of a guide screen: a checkbox, checked from the start, centred
 * above a row holding a "skip" and a "try" button of equal width. The constructor creates the
 * three children and nests the button row under the checkbox in a vertical layout. It then styles
 * both buttons through styleButton and sets their texts. The getters hand the children out so the
 * owning page can attach its own listeners; the panel itself reacts to no input.
 */
package com.ucweb.master.guide;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.view.PageButton;
import com.ucweb.master.ui.view.SquareCheckBox;
import com.ucweb.ui.drawable.shape.RectDrawable;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

public class GuideBottomPanel
  extends FrameLayout
{
  private Context context;
  private SquareCheckBox joinCheckBox;
  private PageButton skipButton;
  private PageButton tryButton;
  
  public GuideBottomPanel(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    this.joinCheckBox = new SquareCheckBox(this.context);
    // The box is checked before any listener exists, so a change listener that the page attaches
    // later does not see this initial state.
    this.joinCheckBox.setChecked(true);
    this.skipButton = new PageButton(this.context);
    this.tryButton = new PageButton(this.context);
    LinearLayout localLinearLayout1 = new LinearLayout(this.context);
    localLinearLayout1.setOrientation(0);
    // Width 0 with weight 1 on both buttons splits the row evenly; only the skip button gets the
    // 15dp right margin, which forms the gap between them.
    LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(0, -2);
    localLayoutParams1.weight = 1.0F;
    localLayoutParams1.rightMargin = DensityUtil.dpToPx(15.0F);
    localLinearLayout1.addView(this.skipButton, localLayoutParams1);
    LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(0, -2);
    localLayoutParams2.weight = 1.0F;
    localLinearLayout1.addView(this.tryButton, localLayoutParams2);
    LinearLayout localLinearLayout2 = new LinearLayout(this.context);
    localLinearLayout2.setOrientation(1);
    // 20dp of padding on the left and right keeps both the checkbox and the button row off the
    // panel edges.
    localLinearLayout2.setPadding(DensityUtil.dpToPx(20.0F), 0, DensityUtil.dpToPx(20.0F), 0);
    LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-2, -2);
    // Gravity 1 is CENTER_HORIZONTAL, so the wrap-content checkbox sits centred with 25dp above it
    // and 28dp below it.
    localLayoutParams3.gravity = 1;
    localLayoutParams3.topMargin = DensityUtil.dpToPx(25.0F);
    localLayoutParams3.bottomMargin = DensityUtil.dpToPx(28.0F);
    localLinearLayout2.addView(this.joinCheckBox, localLayoutParams3);
    localLinearLayout2.addView(localLinearLayout1, new LinearLayout.LayoutParams(-1, -2));
    addView(localLinearLayout2, -1, -1);
    setBackgroundColor(getResources().getColor(R.color.white));
    // The size is passed already converted from 14dp to pixels.
    this.joinCheckBox.setTextSize(DensityUtil.dpToPx(14.0F));
    styleButton(this.skipButton, false);
    styleButton(this.tryButton, true);
    Resources localResources = getResources();
    this.joinCheckBox.setText(localResources.getString(R.string.join_ux_program));
    // These texts repeat the ones styleButton already set from the same string resources.
    this.skipButton.setText(localResources.getString(R.string.skip));
    this.tryButton.setText(localResources.getString(R.string.try_now));
  }
  
  // The "try" button is filled, the "skip" button only gets an outline.
  private void styleButton(PageButton paramPageButton, boolean paramBoolean)
  {
    // This is the default text colour, which only the skip button keeps; the try branch replaces
    // it with white.
    int j = R.color.page_background;
    Resources localResources = this.context.getResources();
    // The radius is read once as whole pixels and used for both corner radii of the background.
    int k = localResources.getDimensionPixelSize(R.dimen.button_round_corner_small_size);
    int i;
    RectDrawable localRectDrawable;
    if (paramBoolean)
    {
      i = R.string.try_now;
      j = R.color.white;
      // Builds a background that switches between the normal and pressed button colours.
      localRectDrawable = ViewHelper.createPressableDrawable(R.color.button_normal, R.color.button_pressed);
    }
    else
    {
      i = R.string.skip;
      localRectDrawable = ViewHelper.createTransparentDrawable();
      // The outline uses the same page_background colour as the skip text, with a stroke width of
      // 1.
      localRectDrawable.setStrokeColor(localResources.getColor(R.color.page_background));
      localRectDrawable.setStrokeWidth(1.0F);
    }
    paramPageButton.setText(i);
    paramPageButton.setTextColor(localResources.getColor(j));
    localRectDrawable.setCornerRadius(k, k);
    paramPageButton.setBackgroundDrawable(localRectDrawable);
  }
  
  /**
   * The two button getters return PageButton typed as Button; the checkbox keeps its own type so
   * callers can reach its text-click and state listeners.
   */
  public final SquareCheckBox getJoinCheckBox()
  {
    return this.joinCheckBox;
  }
  
  public final Button getSkipButton()
  {
    return this.skipButton;
  }
  
  public final Button getTryButton()
  {
    return this.tryButton;
  }
}
