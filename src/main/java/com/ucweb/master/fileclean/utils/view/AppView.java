/*
 * List row for one CleanItem, inflated from a layout resource, showing an icon, title, formatted
 * size and a check box. bind copies the item's extras into the views and sets which divider is
 * shown. A check change is packed into a pooled map and fired through a CheckBoxHandler that
 * exists only after getCheckHelper has been called.
 */
package com.ucweb.master.fileclean.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.model.PooledMap;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.utils.CheckBoxHandler;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.CheckBoxListener;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.flux.util.compat.FrameLayoutCompat;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

public class AppView extends FrameLayoutCompat {
    private ProImageView iconView;
    private TextView titleView;
    private TextView sizeView;
    private UcCheckBox checkBox;
    private View topDivider;
    private View expandDivider;
    CleanItem item;
    CheckBoxHandler checkHelper;

    public AppView(Context context) {
        super(context);
        // attachToRoot is true, so the inflated children are added to this view and the ids are
        // looked up under it.
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_view, this, true);
        titleView = (TextView) v.findViewById(R.id.item_title);
        sizeView = (TextView) v.findViewById(R.id.item_cachesize);
        int iconSize = (int) v.getResources().getDimension(R.dimen.list_item_icon_size);
        iconView = (ProImageView) v.findViewById(R.id.item_icon);
        // The cast requires the icon's parent in the layout to be a LinearLayout; the size then
        // comes from a dimension resource.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        lp.width = iconSize;
        lp.height = iconSize;
        iconView.setLayoutParams(lp);
        iconView.setFocusable(false);
        iconView.setClickable(false);
        topDivider = v.findViewById(R.id.divider_line);
        expandDivider = v.findViewById(R.id.expand_divider_line);
        checkBox = (UcCheckBox) v.findViewById(R.id.item_checkbox);
        checkBox.setFocusable(false);
        // Keeps the check box and icon from taking focus, so the row itself receives list clicks.
        this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Map keys: 1 is the item, 2 is the new state, and 3 is this listener (inside the anonymous
     * class, this is not the row). Event 1 is fired only if a handler exists. The map is recycled
     * right after, so receivers must not keep it.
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

    /**
     * Exactly one of the two dividers is visible: the expand divider when expanded, the top
     * divider otherwise.
     */
    public void setExpand(boolean expand) {
        topDivider.setVisibility(expand ? View.GONE : View.VISIBLE);
        expandDivider.setVisibility(expand ? View.VISIBLE : View.GONE);
    }

    public final void bind(CleanItem item) {
        this.item = item;
        // The listener is detached while the stored state is applied, so rebinding a reused row
        // does not fire a change event for the previous item.
        checkBox.setOnCheckStateChangedListener(null);
        checkBox.setChecked(this.item.isChecked());
        checkBox.setOnCheckStateChangedListener(checkListener);
        String title = this.item.getExtra(1, "");
        titleView.setText(title);
        String size = SizeFormatter.formatSize(this.item.getExtra(3, 0l), true);
        sizeView.setText(size);
        // When the item has no icon in extra 2, a theme drawable is used instead.
        Drawable drawable = this.item.getExtra(2, ThemeManager.getTheme().getDrawable(1415802917));
        iconView.setImage(drawable);
        setExpand(!this.item.isCollapsed());
        // Only types 0 and 2 show a check box; every other type hides it.
        switch (item.type){
            case 0:
            case 2:
                checkBox.setVisibility(VISIBLE);
                break;
            default:
                checkBox.setVisibility(GONE);
                break;
        }
    }

    /**
     * Toggles even when the check box is hidden; a change still reaches the listener.
     */
    public final void toggleCheck() {
        checkBox.toggle();
    }

    /**
     * Created lazily. Until this is called, check changes fire to nothing.
     */
    public final CheckBoxHandler getCheckHelper() {
        if (null == checkHelper) {
            checkHelper = new CheckBoxHandler();
        }
        return checkHelper;
    }
}
