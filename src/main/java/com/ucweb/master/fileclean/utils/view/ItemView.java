/*
 * Child row under a group, built in code. A horizontal bar holds an optional icon, a title with an
 * optional subtitle, a size label and an optional check box. bind sets visibility from the item's
 * extras and shows the bottom divider only on the last child of the parent group. Check changes go
 * out as a pooled-map event through a lazily created CheckBoxHandler, and toggleCheck acts only on
 * a check box that is shown.
 */
package com.ucweb.master.fileclean.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.utils.CheckBoxHandler;
import com.ucweb.master.ui.view.CheckBoxListener;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.util.LayoutConstants;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.flux.util.compat.FrameLayoutCompat;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class ItemView extends FrameLayoutCompat {

    private ProImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout textLayout;
    private TextView sizeView;
    private UcCheckBox checkBox;
    private LinearLayout rootLayout;
    private View divider;
    CleanItem item;
    CheckBoxHandler checkHelper;

    public ItemView(Context ctx) {
        super(ctx);

        iconView = new ProImageView(ctx);
        int marginRight = DensityUtil.dpToPx(12);
        // The icon is a 24dp square with a 12dp gap before the text column.
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(24), DensityUtil.dpToPx(24));
        iconLayoutParams.setMargins(0, 0, marginRight, 0);
        iconView.setLayoutParams(iconLayoutParams);
        iconView.setIconMode();

        titleView = new TextView(ctx);
        titleView.setLayoutParams(LayoutConstants.WRAP_CONTENT_PARAMS);
        // Middle ellipsis keeps both the start and the end of long names visible on one line.
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine(true);
        titleView.setTextColor(ctx.getResources().getColor(R.color.primary_textcolor));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        subtitleView = new TextView(ctx);
        subtitleView.setLayoutParams(LayoutConstants.WRAP_CONTENT_PARAMS);
        subtitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        subtitleView.setGravity(Gravity.CENTER_VERTICAL);
        subtitleView.setSingleLine(true);
        subtitleView.setTextColor(ctx.getResources().getColor(R.color.secondary_textcolor));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        textLayout = new LinearLayout(ctx);
        // Width 0 with weight 1 makes the text column fill the remaining width, pushing the size
        // and check box to the right edge.
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(0, 0, DensityUtil.dpToPx(5), 0);
        textLayout.addView(titleView);
        textLayout.addView(subtitleView);

        sizeView = new TextView(ctx);
        sizeView.setLayoutParams(LayoutConstants.WRAP_CONTENT_PARAMS);
        sizeView.setGravity(Gravity.CENTER_VERTICAL);
        sizeView.setSingleLine(true);
        sizeView.setTextColor(ctx.getResources().getColor(R.color.secondary_textcolor));
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        checkBox = new UcCheckBox(ctx);
        LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(20.5f));
        checkBox.setLayoutParams(checkLayoutParams);
        checkBox.setPadding(0, 0, DensityUtil.dpToPx(24), 0);
        checkBox.setGravity(Gravity.CENTER_VERTICAL );
        checkBox.setFocusable(false);

        rootLayout = new LinearLayout(ctx);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setPadding(DensityUtil.dpToPx(24), DensityUtil.dpToPx(10), 0, DensityUtil.dpToPx(10));
        rootLayout.addView(iconView);
        rootLayout.addView(textLayout);
        rootLayout.addView(sizeView);
        rootLayout.addView(checkBox);

        divider = new View(ctx);
        // The divider sits at the bottom of the frame, over the row, and is shown or hidden per
        // item in bind.
        divider.setLayoutParams(LayoutConstants.frameParams(ViewGroup.LayoutParams.MATCH_PARENT, ctx.getResources().getDimensionPixelSize(R.dimen.divider_line_height),  Gravity.BOTTOM, new int[0]));
        divider.setBackgroundColor(ctx.getResources().getColor(R.color.divider_bg));

        addView(rootLayout);
        addView(divider);

        // Children cannot take focus, so taps and focus go to the row.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Item under 1, state under 2, and this anonymous listener under 3. The map is returned to its
     * pool right after firing.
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
        item = data;
        // Extra 10 defaults to true here, so child rows show a check box unless it is set to
        // false. Group rows use the opposite default.
        Boolean item2 = data.getExtra(10, true);
        // The listener is cleared during setChecked, so applying the bound state fires no event.
        checkBox.setOnCheckStateChangedListener(null);
        checkBox.setChecked(this.item.isChecked());
        checkBox.setOnCheckStateChangedListener(checkListener);
        checkBox.setVisibility(item2 ? View.VISIBLE : View.GONE);

        String size = SizeFormatter.formatSize(item.getExtra(3, 0l),true);
        sizeView.setText(size);
        // The size label gets 10dp of right padding next to a visible check box and 30dp when the
        // check box is gone.
        int top = 10;
        if (!item2) {
            top = 30;
        }
        sizeView.setPadding(0, 0, DensityUtil.dpToPx(top), 0);

        String title = this.item.getExtra(1, "");
        titleView.setText(title);
        Drawable icon = this.item.getExtra(2, null);

        // With no icon in extra 2, the icon view is removed from layout and the text moves to the
        // left edge.
        if (icon != null) {
            iconView.setImage(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        String subtitle = item.getExtra(9, "");
        // A blank subtitle hides its line, and the title is centred alone.
        if(StringUtils.isBlank(subtitle)){
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
        // the divider is only shown under the last child of the parent group
        CleanItem tmp = (CleanItem)data.getParent();
        // An identity comparison with the parent's last child. The item must have a CleanItem
        // parent with at least one child.
        if(tmp.getChild(tmp.getChildCount()-1) == data){
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }

    }

    /**
     * isShown is false when the check box or any ancestor is not visible, so rows whose check box
     * is hidden ignore toggles.
     */
    public final void toggleCheck() {
        if(checkBox.isShown())
            checkBox.toggle();
    }

    /**
     * Created on first call. Check events are dropped until then.
     */
    public final CheckBoxHandler getCheckHelper() {
        if (null == checkHelper) {
            checkHelper = new CheckBoxHandler();
        }
        return checkHelper;
    }
}
