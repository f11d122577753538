/*
 * Renders a group header row for a file list: a dot, a title and an expand arrow in a full-width
 * horizontal strip, with a cache size label laid over it at the right. Data comes either as a
 * FileInfo, whose name and size are shown, or as a title and a raw size. setExpanded swaps the
 * arrow image and the title color. The constructor calls it once, so a new row starts collapsed.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.utils.SizeFormatter;

import mobi.uclean.R;

public class FileGroupView extends FrameLayout {

    // Fields ------------------------------------------------------------------+

    private FileInfo data;

    private ImageView dotView; // 点的View

    private TextView cacheSizeView; // 缓存大小

    private TextView titleView; // 标题

    private LinearLayout headerLayout;

    private ImageView indicatorView;

    // Constructor ------------------------------------------------------------------+

    public FileGroupView(Context context) {
        super(context);

        Resources resource = getResources();
        dotView = new ImageView(context);
        dotView.setClickable(false);
        int dotSize = (int) resource.getDimension(R.dimen.header_dot_size);
        LinearLayout.LayoutParams dotLayout = new LinearLayout.LayoutParams(dotSize, dotSize);
        dotLayout.leftMargin = (int) resource.getDimension(R.dimen.header_dot_margin_left);
        dotView.setLayoutParams(dotLayout);

        // The same header text size is used for both the title and the cache size label.
        float textSize = resource.getDimension(R.dimen.header_text_size);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resource.getDimension(R.dimen.header_text_size));

        LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(-2, -2);
        titleLayout.leftMargin = (int) resource.getDimension(R.dimen.group_text_margin_left);
        titleView.setLayoutParams(titleLayout);

        // 构造右侧折叠箭头
        indicatorView = new ImageView(context);
        int indicatorWidth = (int) resource.getDimension(R.dimen.group_indicator_width);
        LinearLayout.LayoutParams indicatorLayout = new LinearLayout.LayoutParams(indicatorWidth, -2);
        indicatorLayout.leftMargin = (int) resource.getDimension(R.dimen.group_indicator_margin_left);

        indicatorView.setLayoutParams(indicatorLayout);

        // The header strip spans the full width at the header height and is centered in the frame.
        // Its children line up left to right in the order they are added.
        headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams headerLayoutParams = new LayoutParams(-1,
                (int) resource.getDimension(R.dimen.header_layout_height), Gravity.CENTER);
        headerLayout.setLayoutParams(headerLayoutParams);

        headerLayout.addView(dotView);
        headerLayout.addView(titleView);

        headerLayout.addView(indicatorView);

        cacheSizeView = new TextView(context);
        cacheSizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The cache label is a direct child of the frame, not of the strip. It therefore sits at
        // the right edge over the strip rather than after the arrow.
        LayoutParams cacheLayout = new LayoutParams(-2, -2, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        cacheLayout.rightMargin = (int) resource.getDimension(R.dimen.check_box_margin_right);
        cacheSizeView.setLayoutParams(cacheLayout);

        addView(headerLayout);
        addView(cacheSizeView);
        setExpanded(false);

        Resources res = getResources();
        dotView.setImageDrawable(res.getDrawable(R.drawable.thumb_normal));
        cacheSizeView.setTextColor(res.getColor(R.color.secondary_textcolor));
        setBackgroundColor(res.getColor(R.color.group_title_bg));
    }

    // Public Methods ------------------------------------------------------------------+

    public void setData(FileInfo data, boolean expanded) {
        this.data = data;
        // The data argument must not be null, because its fields are read directly.
        titleView.setText(this.data.name);
        cacheSizeView.setText(SizeFormatter.formatSize(this.data.size, true));

        setExpanded(expanded);
    }

    public void setData(String groupTitle, long cacheSize, boolean isExpand) {
        titleView.setText(groupTitle);

        // A negative size means there is no size to show: -1 gives an empty label, while 0 is
        // still formatted.
        String cache = cacheSize >= 0 ? SizeFormatter.formatSize(cacheSize, true) : "";
        cacheSizeView.setText(cache);
        setExpanded(isExpand);
    }

    public void setExpanded(boolean expanded) {
        // If loading the arrow drawable runs out of memory, the old arrow stays and the title
        // color below is still updated.
        try {
            indicatorView.setImageDrawable(getResources().getDrawable(
                    expanded ? R.drawable.indicator_up : R.drawable.indicator_down));
        } catch (OutOfMemoryError ignored) {
        }
        titleView.setTextColor(
                getResources().getColor(expanded ? R.color.group_title_expand : R.color.group_title_normal));
    }

    public void setCacheSize(String text) {
        cacheSizeView.setText(text);
    }

}
