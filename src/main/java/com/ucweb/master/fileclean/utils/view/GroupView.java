/*
 * Group header row for an expandable list, built in code rather than inflated. A horizontal bar
 * holds the title, an expand indicator, a size label and a check box, with a divider drawn over
 * the bottom edge. bind reads the group's CleanItem extras to fill the text, decide whether the
 * size label and check box are visible, and set the indicator direction. Check changes are sent
 * through the same pooled-map event as the item rows, and only once getCheckHelper has created a
 * handler.
 */
package com.ucweb.master.fileclean.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.model.PooledMap;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.utils.CheckBoxHandler;
import com.ucweb.master.ui.view.CheckBoxListener;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.flux.util.compat.FrameLayoutCompat;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class GroupView extends FrameLayoutCompat{
    private TextView titleView;
    private ProImageView indicatorView;
    protected TextView countView;
    protected UcCheckBox checkBox;
    private LinearLayout headerLayout;
    private View divider;
    CleanItem item;
    CheckBoxHandler checkHelper;

    public GroupView(Context ctx) {
        super(ctx);
        Resources resources = getResources();
        // The size label uses the same text-size dimension as the title.
        float countTextSize = resources.getDimension(R.dimen.header_text_size);

        titleView = new TextView(ctx);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.header_text_size));
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.leftMargin = (int) resources.getDimension(R.dimen.group_text_margin_left);
        titleView.setLayoutParams(titleLayoutParams);

        indicatorView = new ProImageView(ctx);
        LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams((int) resources.getDimension(R.dimen.group_indicator_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.leftMargin = (int) resources.getDimension(R.dimen.group_indicator_margin_left);
        indicatorView.setLayoutParams(indicatorLayoutParams);

        countView = new TextView(ctx);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
        // Width 0 with weight 1 makes the size label take all leftover space. Right alignment then
        // places its text just before the check box.
        LinearLayout.LayoutParams countLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        countView.setLayoutParams(countLayoutParams);
        countView.setPadding(0, 0, DensityUtil.dpToPx(10), 0);
        countView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        checkBox = new UcCheckBox(ctx);
        checkBox.setFocusable(false);
        LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBox.setPadding(0, 0, DensityUtil.dpToPx(24), 0);
        checkBox.setLayoutParams(checkLayoutParams);

        headerLayout = new LinearLayout(ctx);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The header is centred in the frame at a fixed height, and the divider below is a sibling
        // with bottom gravity, so it overlays the header's lower edge.
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.header_layout_height), Gravity.CENTER);
        headerLayout.setLayoutParams(rootLayoutParams);
        headerLayout.addView(titleView);
        headerLayout.addView(indicatorView);
        headerLayout.addView(countView);
        headerLayout.addView(checkBox);

        divider = new View(ctx);
        divider.setBackgroundColor(resources.getColor(R.color.divider_bg));
        FrameLayout.LayoutParams dividerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.divider_line_height), Gravity.BOTTOM);
        divider.setLayoutParams(dividerLayoutParams);

        addView(headerLayout);
        addView(divider);

        resources = getResources();
        countView.setTextColor(resources.getColor(R.color.secondary_textcolor));

        setBackgroundColor(resources.getColor(R.color.group_title_bg));
    }

    /**
     * The indicator points up when expanded and down when collapsed. If loading the drawable runs
     * out of memory, the error is swallowed and the previous image stays. The title colour
     * switches in the same call.
     */
    public void setExpanded(boolean expanded){
        try {
            indicatorView.setImage(getResources().getDrawable(expanded?R.drawable.indicator_up:R.drawable.indicator_down));
        } catch (OutOfMemoryError e) {
        }
        titleView.setTextColor(getResources().getColor(expanded?R.color.group_title_expand:R.color.group_title_normal));
    }

    /**
     * Same payload as the other rows: item under 1, new state under 2, and the anonymous listener
     * itself under 3. The map is recycled once fireIfPresent returns.
     */
    private CheckBoxListener checkListener = new CheckBoxListener() {
        @Override
        public final void onCheckedChanged(final UcCheckBox view, final boolean state) {
            PooledMap extra = PooledMap.obtain()
                    .put(1, item)
                    .put(2, state)
                    .put(3, this);
            CheckBoxHandler.fireIfPresent(checkHelper, view, 1, extra);
            extra.recycle();
        }
    };

    public final void bind(CleanItem data) {
        int type = data.type;
        item = data;
        // The listener is removed before setChecked, so restoring the bound state is not reported
        // as a user change.
        checkBox.setOnCheckStateChangedListener(null);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckStateChangedListener(checkListener);
        String title = item.getExtra(1, "");
        titleView.setText(title);
        // -1 marks "no size": a missing extra 3 hides the label. Zero shows the label with empty
        // text, and a positive value is formatted, so 0 gives "" and 2048 gives the formatter's
        // text.
        long size = item.getExtra(3, -1L);
        if (size < 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            String str = "" ;
            if(size > 0L){
                str = SizeFormatter.formatSize(size,true);
            }
            countView.setText(  str );
        }
        // A group that is not collapsed is drawn as expanded.
        setExpanded(!item.isCollapsed());
        // The check box shows only when extra 10 is true. The default is false here, so groups
        // without the flag have no check box.
        Boolean item2 = data.getExtra(10, false);
        checkBox.setVisibility(item2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Lazily created. Listeners must be added through this before any check changes are delivered.
     */
    public final CheckBoxHandler getCheckHelper() {
        if (null == checkHelper) {
            checkHelper = new CheckBoxHandler();
        }
        return checkHelper;
    }
}
