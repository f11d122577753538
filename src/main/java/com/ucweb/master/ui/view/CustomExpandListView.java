/*
 * A floating-group expandable list that turns off dividers, the group indicator, the selector,
 * scroll bars and fading edges in every constructor. After setExpanded(true), it measures its
 * height against a huge AT_MOST limit, so it reports the height of all its rows rather than the
 * height its parent offers. Every non-null adapter is wrapped in ExpandableStateAdapter before the
 * base class sees it.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;

public class CustomExpandListView extends FloatingGroupExpandableListView {

    // Fields ------------------------------------------------------------------+

    // 为 true 时按全部内容的高度测量
    private boolean expanded = false;

    // Constructor ------------------------------------------------------------------+

    public CustomExpandListView(Context context) {
        super(context);
        applyDefaultStyle();
    }

    public CustomExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultStyle();
    }

    public CustomExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyDefaultStyle();
    }

    // Private Methods ------------------------------------------------------------------+

    private void applyDefaultStyle() {
        setCacheColorHint(0);
        setSelector(new ColorDrawable(0));
        setGroupIndicator(null);
        setDivider(null);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
    }

    public void setExpanded(boolean e) {
        this.expanded = e;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Integer.MAX_VALUE >> 2 stays inside the size bits of a MeasureSpec, whose top two
            // bits hold the mode.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                            MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // A null adapter is passed to the base class as it is.
        if (adapter != null) {
            adapter = new ExpandableStateAdapter(adapter);
        }

        super.setAdapter(adapter);
    }
}
