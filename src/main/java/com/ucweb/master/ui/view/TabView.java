/*
 * Lays out a horizontal row of equal-width tabs inside a vertical column with a thin cursor strip
 * under them. addTab tags each tab view with its position and gives every tab the same click
 * listener. That listener reports the tab to the select listener and slides the cursor under it.
 * The cursor is only built in onAttachedToWindow when more than one tab exists, so tabs must be
 * added before the view is attached.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ucweb.ui.drawable.shape.RectDrawable;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.util.DensityUtil;

import java.util.ArrayList;

import mobi.uclean.R;

public class TabView extends FrameLayout {
  Context context;

  /**
   * A tab's position in this list equals the integer tag set on its view.
   */
  ArrayList<ItemHolder> tabs = new ArrayList<ItemHolder>();

  OnSelectListener selectionListener;

  View cursorView;
  private LinearLayout tabRow;
  private LinearLayout container;

  /**
   * At least one pixel even when 1dp rounds to zero.
   */
  private static final int bottomPadding = Math.max(DensityUtil.dp(1.0F), 1);
  private static final int cursorHeight = DensityUtil.dp(1.5F);

  public TabView(Context context) {
    super(context);
    this.context = context;
    this.context.getResources();
    container = new LinearLayout(this.context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setPadding(0, 0, 0, bottomPadding);

    tabRow = new LinearLayout(this.context);
    tabRow.setOrientation(LinearLayout.HORIZONTAL);
    int t = DensityUtil.dp(5.0F);
    tabRow.setPadding(0, t, 0, t);
    container.addView(tabRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // The AND keeps the color channels and lowers an opaque alpha of 0xff to 0xef, so the strip is
    // slightly translucent.
    container.setBackgroundColor(getResources().getColor(R.color.page_background) & 0xefffffff);
  }

  public final void addTab(ItemHolder tab) {
    if (tab != null) {
      View tabView = tab.view;
    }
    tabs.add(tab);
    // tabs share the width.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
    tabRow.addView(tab.view, lp);
    // The new tab's index is its list position, stored as the view's tag so the click listener can
    // look the tab up again.
    int index = tabs.size() - 1;
    tab.view.setTag(Integer.valueOf(index));
    tab.view.setOnClickListener(tabClickListener);
  }

  private OnClickListener tabClickListener = new OnClickListener() {
    @Override public final void onClick(View v) {
      // Every click reports the tab, even a click on the tab that is already selected.
      int index = ((Integer) v.getTag()).intValue();
      if (selectionListener != null) {
        selectionListener.onSelect(tabs.get(index));
      }
      // slide the cursor under the selected tab.
      if (tabs.size() > 1 && index != selectedIndex) {
        // The cursor animator is built on the first move and reused afterward.
        if (cursorAnimator == null) {
          cursorAnimator = TransitionSet.createWithType(1, new Object[] { cursorView })
            .setEndDelay(0).applyInterpolator(Easings.easeInBack(0.15f)).setLoopDelay(200);
        }
        cursorAnimator.setRepeating().setEndTarget(Integer.valueOf(cursorView.getWidth() * index)).getBaseDuration();
        selectedIndex = index;
      }
    }
  };

  /**
   * Starts at -1 so the first click on any tab, tab 0 included, moves the cursor.
   */
  int selectedIndex = -1;
  TransitionSet cursorAnimator;

  @Override protected void onAttachedToWindow() {
    Resources res = context.getResources();
    if (tabs.size() > 1) {
      // Built once; its width is the display width divided by the tab count at attach time, so
      // tabs added later do not resize it.
      if (cursorView == null) {
        cursorView = new View(context);
        container.addView(cursorView,
          new LinearLayout.LayoutParams(res.getDisplayMetrics().widthPixels / tabs.size(), cursorHeight));
        RectDrawable cursor = new RectDrawable();
        cursor.setCorners(1.0f, 1.0f);
        cursor.setColor(res.getColor(R.color.storage_page_cursor));
        cursorView.setBackgroundDrawable(cursor);
        container.setPadding(0, 0, 0, bottomPadding);
      }
    }
  }

  public void setListener(OnSelectListener onSelectListener) {
    this.selectionListener = onSelectListener;
  }
}
