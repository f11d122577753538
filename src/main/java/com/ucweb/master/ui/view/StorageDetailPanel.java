/*
 * Builds a scrollable list of four fixed rows, each with a theme icon, a title label, a
 * memory-size label and a percentage label. All views are created once, from the constructor.
 * Three lists keep each row's labels in row order. setTitle, setMemSize and setPercent use that
 * order to change one row's text by an index from 0 to 3. The memory-size label shows the
 * calculating string until setMemSize replaces it.
 */
package com.ucweb.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ucweb.base.Preconditions;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

public class StorageDetailPanel extends FrameLayout {

    /**
     * Already in pixels from DensityUtil.dp, which is why createLabel applies it with
     * COMPLEX_UNIT_PX rather than as sp.
     */
    static final int textSizeSmall = DensityUtil.dp(15.0F);
    static final int largeSpacing = DensityUtil.dp(20.0F);

    /**
     * Kept so initViews can build child views after the constructor has stored it.
     */
    private Context context;

    /**
     * Entry i in each of these three lists belongs to the row built in loop pass i, so each list
     * holds exactly four labels after construction.
     */
    private List<TextView> titleViews = new ArrayList<>();
    private List<TextView> memSizeViews = new ArrayList<>();
    private List<TextView> percentViews = new ArrayList<>();

    public StorageDetailPanel(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    @SuppressLint("RtlHardcoded")
    private void initViews() {
        Resources resources = getResources();
        Context context = this.context;

        // Outer vertical column; the scroll view below gets height 0 with weight 1, so it takes
        // all height the column has.
        LinearLayout container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollLayout = new ScrollView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0F;
        container.addView(scrollLayout, layoutParams);

        // Inner container.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The inner column wraps its content so the scroll view can scroll when the four rows are
        // taller than the panel.
        scrollLayout.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // One color shared by every label in every row.
        int color = resources.getColor(R.color.storage_types_list_text_color);

        // Theme drawable ids, one per row, passed to ThemeManager for the row icon. Their order
        // follows the row index.
        int[] themeColorIds = {
                1459201092,
                1401593871,
                1545119524,
                1581521273,
        };

        // Four rows, matching the four theme ids above and the 0 to 3 range that the setters
        // check.
        for (int i = 0; i < 4; i++) {
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(LinearLayout.HORIZONTAL);
            int padding = DensityUtil.dp(15.0F);
            // No bottom padding, so rows are separated only by the next row's top padding.
            itemView.setPadding(padding, padding, padding, 0);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // Icon
            ProImageView icon = new ProImageView(context);
            icon.setImage(ThemeManager.getTheme().getDrawable(themeColorIds[i]));
            int size = (int) resources.getDimension(R.dimen.storage_group_icon_size);
            itemView.addView(icon, new LinearLayout.LayoutParams(size, size));

            // Description (icon title)
            TextView title = createLabel(context, textSizeSmall, color);
            // Width 0 with weight 1 makes the title take whatever width is left after the icon and
            // the two fixed-width labels; being single-line, a long title is cut rather than
            // wrapped.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
            lp.leftMargin = DensityUtil.dp(15.0F);
            itemView.addView(title, lp);
            titleViews.add(title);

            // Memory size
            int maxTextWidth = DensityUtil.dp(82.0F);

            TextView memSize = createLabel(context, textSizeSmall, color);
            memSize.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            lp = new LinearLayout.LayoutParams(maxTextWidth, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DensityUtil.dp(30.0F);
            itemView.addView(memSize, lp);
            // Placeholder text until a caller sets the real size through setMemSize.
            memSize.setText(resources.getString(R.string.calculating));
            memSizeViews.add(memSize);

            // Percentage
            TextView percentText = createLabel(context, textSizeSmall, color);
            percentText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Fixed 50dp width at the row's right end, so percentages also line up across rows.
            itemView.addView(percentText, new LinearLayout.LayoutParams(DensityUtil.dp(50.0F), LayoutParams.WRAP_CONTENT));
            percentViews.add(percentText);
        }

        // Only the outer column is added to this frame; every other view hangs below it.
        addView(container);
    }

    /**
     * Builds a single-line label. textSize is taken as raw pixels, so callers pass dp values
     * already converted.
     */
    private static TextView createLabel(Context context, int textSize, int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setTextColor(color);
        text.setSingleLine();
        text.setTypeface(Typeface.create("Roboto-Thin", Typeface.NORMAL));
        return text;
    }

    public void setTitle(int index, String title) {
        // Rejects indexes outside the four rows before the list lookup.
        Preconditions.assertThat(index >= 0 && index <= 3, "");
        titleViews.get(index).setText(title);
    }

    public void setMemSize(int index, String memSize) {
        Preconditions.assertThat(index >= 0 && index <= 3, "");
        memSizeViews.get(index).setText(memSize);
    }

    public void setPercent(int index, String percent) {
        Preconditions.assertThat(index >= 0 && index <= 3, "");
        percentViews.get(index).setText(percent);
    }
}
