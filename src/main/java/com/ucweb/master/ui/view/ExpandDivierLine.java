/*
 * Draws a divider for an expandable list as three bottom-aligned pieces in a frame: a short line
 * on the left, an arrow image, and a line filling the rest of the width. Sizes and colors come
 * from dimension, drawable and color resources, and every constructor builds the same children.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.uclean.R;

/* 
 * expandableList折叠分割线
 * */

public class ExpandDivierLine extends FrameLayout {
    private View leftLine;
    private ImageView arrow;
    private View rightLine;

    public ExpandDivierLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildren(context);
    }

    public ExpandDivierLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildren(context);
    }

    public ExpandDivierLine(Context context) {
        super(context);
        initChildren(context);
    }

    private void initChildren(Context context) {
        Resources resources = getResources();
        int margin = (int) resources.getDimension(R.dimen.expand_arrow_left_margin);
        int subLineHeight = (int) resources.getDimension(R.dimen.sub_divider_line_height);

        // 构造左侧分割线
        leftLine = new View(context);
        // The left line is exactly as wide as the arrow's left margin, so it ends where the arrow
        // begins.
        LayoutParams layout = new LayoutParams(margin, subLineHeight, Gravity.LEFT | Gravity.BOTTOM);
        leftLine.setLayoutParams(layout);
        leftLine.setBackgroundColor(resources.getColor(R.color.divider_bg));

        // 构造箭头
        arrow = new ImageView(context);
        int arrowWidth = (int) resources.getDimension(R.dimen.expand_divider_arrow_width);
        LayoutParams arrowLayout = new LayoutParams(arrowWidth,
                (int) resources.getDimension(R.dimen.expand_divider_line_height), Gravity.LEFT
                | Gravity.BOTTOM);
        arrowLayout.leftMargin = margin;
        arrow.setLayoutParams(arrowLayout);
        arrow.setImageDrawable(resources.getDrawable(R.drawable.divider_arrow));

        // 构造右侧分割线
        rightLine = new View(context);
        // With a margin of 16 and an arrow 12 wide, the left line covers 0 to 16 and the arrow
        // covers 16 to 28. This line then starts at 28 and runs to the right edge.
        LayoutParams rightLineParams = new LayoutParams(-1, subLineHeight, Gravity.LEFT
                | Gravity.BOTTOM);
        rightLineParams.leftMargin = margin + arrowWidth;
        rightLine.setLayoutParams(rightLineParams);
        rightLine.setBackgroundColor(resources.getColor(R.color.divider_bg));

        // All children are added only after their params are set, and the frame draws them in this
        // order.
        addView(leftLine);
        addView(arrow);
        addView(rightLine);
    }
}
