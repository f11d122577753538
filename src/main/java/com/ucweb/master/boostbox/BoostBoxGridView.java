/*
 * Shows a box's shortcuts in a four-column grid whose adapter is created with this view and reads
 * the grid as its source. The setters for items, edit mode, the add button and text colour call
 * notifyDataSetChanged, but only on a real change, so the adapter redraws its cells. loadCategory
 * fills items from ShortcutStore and drops entries whose APK is gone; getItems returns null until
 * loadCategory or setItems has run. ItemView lays out one cell: an icon with an overhanging delete
 * button, and a label with an optional dot. Touches that start and end away from every item go to
 * the empty-area listener.
 */
package com.ucweb.master.boostbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.boostbox.data.AppEntry;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.ui.view.ClickDarkenLinearLayout;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.ui.drawable.shape.CircleDrawable;

import java.util.Iterator;
import java.util.List;

import mobi.uclean.R;

public class BoostBoxGridView extends GridView
{
    /*package*/ boolean editMode;
    /**
     * Null until loaded. removeItem and the controller's delete handler change this list in place,
     * so one of the loading calls must have run first.
     */
    List<AppEntry> items;
    /*package*/ View.OnClickListener deleteListener;
    private View.OnClickListener emptyListener;
    /**
     * Set by a down event that misses every item; cleared only when an up event that also misses
     * every item fires the empty listener.
     */
    private boolean pendingTouch;
    int textColor;
    /**
     * Reused for getLocationOnScreen, so handling a touch allocates no new array.
     */
    private int[] location;
    private BoostBoxGridAdapter adapter;
    /*package*/ boolean hasAddButton;

    public BoostBoxGridView(Context context)
    {
        super(context);
        textColor = -1;
        location = new int[2];
        textColor = getResources().getColor(R.color.primary_textcolor);
        // Four fixed-width columns. Stretch mode 2 (STRETCH_COLUMN_WIDTH) widens the columns to
        // fill the row, and the transparent selector hides the pressed highlight.
        setNumColumns(4);
        setGravity(17);
        setColumnWidth(getResources().getDimensionPixelSize(R.dimen.boost_box_item_width));
        setStretchMode(2);
        setSelector(new ColorDrawable(0));
        setHorizontalSpacing(0);
        setVerticalScrollBarEnabled(true);
        adapter = new BoostBoxGridAdapter(this);
        setAdapter(adapter);
    }

    public void setHasAddButton(boolean flag)
    {
        if (hasAddButton != flag)
        {
            hasAddButton = flag;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Entries whose package has no APK file are removed from both the store and this list. The
     * removal goes through the iterator so the loop stays valid. Remaining entries whose package
     * is among the category's shortcut apps are marked checked, which shows their dot in
     * ItemView.bind. For example, entries A, B and C with B uninstalled and shortcut apps [C]
     * leave items A and C, with C checked.
     */
    public final void loadCategory(int category)
    {
        List<AppEntry> entries = ShortcutStore.getInstance().getAppEntries(category);
        List<String> packageNames = ShortcutStore.getInstance().getShortcutApps(category);
        Iterator iterator = entries.iterator(); 
          
        while(iterator.hasNext()) 
        {
            AppEntry entry = (AppEntry) iterator.next();
            if(!PackageUtils.hasApkFile(entry.packageName))
            {
                ShortcutStore.getInstance().removeApp(category, entry.packageName);
                iterator.remove();
            }
            else
            {
                if (packageNames.contains(entry.packageName))
                    entry.checked = true;
            }
        }
        items = entries;
        adapter.notifyDataSetChanged();
    }

    public final List<AppEntry> getItems()
    {
        return items;
    }

    public final void setItems(List<AppEntry> list)
    {
        // Replaces the list reference without the APK check that loadCategory makes.
        items = list;
        adapter.notifyDataSetChanged();
    }

    public void setEditMode(boolean on)
    {
        if (editMode != on)
        {
            editMode = on;
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnDeleteClickListener(View.OnClickListener onclicklistener)
    {
        deleteListener = onclicklistener;
    }

    public void setOnClickEmptyListener(View.OnClickListener onclicklistener)
    {
        emptyListener = onclicklistener;
    }

    public final void removeItem(AppEntry appentry)
    {
        // Removes the entry by equality from the loaded list; the controller updates the store
        // before calling this.
        items.remove(appentry);
        adapter.notifyDataSetChanged();
    }

    public void setGridItemTextColor(int i)
    {
        if (textColor != i)
        {
            textColor = i;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // For a wrap-content height, a very large AT_MOST bound lets the grid measure tall enough
        // for all of its rows instead of only one.
        super.onMeasure(widthMeasureSpec, getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(0x1fffffff, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    // A touch that goes down and up outside any item counts as a click on the empty area.
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        boolean onTouchEvent;
        // Without an empty listener, touches are handled exactly as by a plain GridView.
        if (emptyListener == null)
        {
            onTouchEvent = super.onTouchEvent(motionevent);
        }
        else
        {
            // Raw screen coordinates minus the view's own screen position give view-local points,
            // which pointToPosition turns into a negative value when no item lies under them.
            getLocationOnScreen(location);
            int i = (int)motionevent.getRawX() - location[0];
            int j = (int)motionevent.getRawY() - location[1];
            // Every event still reaches super, so scrolling and item clicks keep working; the
            // check only adds the empty-area click.
            if (motionevent.getAction() == 0)
            {
                if (pointToPosition(i, j) < 0)
                {
                    pendingTouch = true;
                    onTouchEvent = super.onTouchEvent(motionevent);
                }
                else
                {
                    onTouchEvent = super.onTouchEvent(motionevent);
                }
            }
            else if (motionevent.getAction() == 1) {
                // A click needs both the down point and the up point to miss every item, as with a
                // tap below the last row. A press that starts on an item and ends in empty space
                // does not count.
                if (pendingTouch && pointToPosition(i, j) < 0)
                {
                    pendingTouch = false;
                    emptyListener.onClick(this);
                    onTouchEvent = super.onTouchEvent(motionevent);
                }
                else
                {
                    onTouchEvent = super.onTouchEvent(motionevent);
                }
            }
            else
            {
                onTouchEvent = super.onTouchEvent(motionevent);
            }
        }
        return onTouchEvent;
    }

    /**
     * One grid cell stretched to its column: a frame holding the icon and the delete button, above
     * a row holding the new dot and the label.
     */
    public class ItemView extends ClickDarkenLinearLayout
    {
        ImageView icon;
        TextView label;
        ImageView newDot;
        ImageView deleteButton;

        public ItemView(Context context)
        {
            super(context);
            Resources resources = getResources();

            setOrientation(LinearLayout.VERTICAL);
            setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.boost_box_item_vertical_margin));
            AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(-1, -1);
            setLayoutParams(layoutparams);

            int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            int delSize = resources.getDimensionPixelSize(R.dimen.boost_box_grid_item_delete_size);

            final FrameLayout icoFrameLayout = new FrameLayout(context);
            // The frame is one delete-button width wider and half a button taller than the icon.
            // With the icon at the bottom centre, this leaves room for the button at the top
            // right; a 48px icon and a 20px button give a 68 by 58 frame.
            LinearLayout.LayoutParams layoutFrame = new LinearLayout.LayoutParams(iconSize + delSize, iconSize + (delSize / 2));
            layoutFrame.gravity = Gravity.CENTER_HORIZONTAL; //居中
            icoFrameLayout.setLayoutParams(layoutFrame);

            icon = new ImageView(context);
            FrameLayout.LayoutParams layoutIcon = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            icon.setLayoutParams(layoutIcon);
            setDarkenView(icon);

            deleteButton = new ImageView(context);
            deleteButton.setImageDrawable(resources.getDrawable(R.drawable.remove));
            deleteButton.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutDelBtn = new FrameLayout.LayoutParams(delSize, delSize, Gravity.TOP | Gravity.RIGHT);
            layoutDelBtn.topMargin = resources.getDimensionPixelSize(R.dimen.boost_box_grid_item_delete_margin_top);
            layoutDelBtn.rightMargin = resources.getDimensionPixelSize(R.dimen.boost_box_grid_item_delete_margin_right);
            deleteButton.setLayoutParams(layoutDelBtn);

            icoFrameLayout.addView(icon);
            icoFrameLayout.addView(deleteButton);

            LinearLayout textLayout = new LinearLayout(context); //文本处布局
            textLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutText = new LinearLayout.LayoutParams(-2, -2);
            layoutText.gravity = Gravity.CENTER;
            textLayout.setLayoutParams(layoutText);

            newDot = new ImageView(context);
            int dotSize = resources.getDimensionPixelSize(R.dimen.boost_box_grid_item_dot_size);
            LinearLayout.LayoutParams layoutDot = new LinearLayout.LayoutParams(dotSize, dotSize);
            layoutDot.gravity = Gravity.CENTER_VERTICAL; //居中
            int dotMargin = resources.getDimensionPixelSize(R.dimen.boost_box_grid_item_dot_right_margin);
            layoutDot.rightMargin  = dotMargin;
            layoutDot.topMargin  = dotMargin;
            newDot.setLayoutParams(layoutDot);

            CircleDrawable circleDrawable = new CircleDrawable();
            circleDrawable.setColor(resources.getColor(R.color.new_feature_dot));
            newDot.setImageDrawable(circleDrawable);
            newDot.setVisibility(8);

            label = new TextView(context);
            label.setSingleLine();
            LinearLayout.LayoutParams layoutLabel = new LinearLayout.LayoutParams(-2, -2);
            int textMarginTop = resources.getDimensionPixelSize(R.dimen.boost_box_grid_item_text_margin_top);
            layoutLabel.topMargin = textMarginTop;
            label.setGravity(Gravity.CENTER_HORIZONTAL); //居中
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setLayoutParams(layoutLabel);

            textLayout.addView(newDot);
            textLayout.addView(label);

            addView(icoFrameLayout);
            addView(textLayout);
        }

        public void setEditMode(boolean flag)
        {
            // Only toggles between GONE and VISIBLE; a button left in any other visibility is not
            // changed.
            int delVisibility = deleteButton.getVisibility();
            if (delVisibility == View.GONE && flag)
                deleteButton.setVisibility(View.VISIBLE);
            else if (delVisibility == View.VISIBLE && !flag)
                deleteButton.setVisibility(View.GONE);
        }

        /*package*/ final void bind(AppEntry appentry)
        {
            // Label and icon are loaded before display. The entry tagged on the delete button is
            // what the controller's delete handler reads back, and the dot shows only for checked
            // entries.
            appentry.loadLabelAndIcon();
            setContent(appentry.label, appentry.icon);
            deleteButton.setTag(appentry);
            if(appentry.checked)
                newDot.setVisibility(View.VISIBLE);
            else
                newDot.setVisibility(View.GONE);
        }

        /*package*/ final void setContent(String s, Drawable drawable)
        {
            icon.setImageDrawable(drawable);
            label.setText(s);
        }

    }
}
