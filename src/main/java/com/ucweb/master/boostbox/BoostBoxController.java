/*
 * Runs the boost box screen: an activity component that builds a folder view with an editable
 * title, an add button and a grid of app shortcuts for the category named by the launching
 * intent's CUSTOM_EXTRA_CATEGORY extra. onPreviousAttached has to run first, because it creates
 * folderView, which the later lifecycle callbacks and every listener dereference. onStart then
 * binds that category to the title and the grid. Edit mode is a flag kept here and mirrored into
 * the grid: a long press sets it, and back, pause, an empty-area tap, the add button, focusing the
 * title or deleting the last shortcut clear it. Removing, renaming and launching go through
 * BoostBoxHelper, and usage is logged through Log2.
 */
package com.ucweb.master.boostbox;

import com.ucweb.base.async.ResultCallback;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ucweb.base.AppContext;
import com.ucweb.base.app.ActivityBase;
import com.ucweb.base.app.ActivityComponent;
import com.ucweb.base.app.ActivityController;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.boostbox.data.AppEntry;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.main.RalrelinProcess;
import com.ucweb.master.main.MainActivity;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.view.ExeclusiveFocusFrameLayout;

import mobi.uclean.R;

public final class BoostBoxController extends ActivityComponent
{
    ActivityBase activity;
    /*package*/ BoostBoxFolderView folderView;
    /*package*/ int category;
    /**
     * Shared with the grid; a long press on any cell turns on edit mode and returns true, so the
     * grid treats the press as handled.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener;
    /*package*/ View.OnClickListener deleteClickListener;
    /**
     * Shared by the grid's empty-area touches and the padding around the title and grid.
     */
    View.OnClickListener emptyClickListener;
    /*package*/ boolean editMode;

    public BoostBoxController(ActivityBase activity)
    {
        super(activity, RalrelinProcess.class);
        // -1 means no category yet. Both intent readers use the same default when the extra is
        // missing, so onIntent rebinds only when the incoming value differs.
        category = -1;
        itemLongClickListener = new AdapterView.OnItemLongClickListener()
        {
            @Override
            public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l)
            {
                enterEditMode();
                return true;
            }

        };
        deleteClickListener = new View.OnClickListener()
        {

            @Override
            public final void onClick(View view)
            {
                // The delete button's tag is the AppEntry set by ItemView.bind, so the tapped view
                // itself identifies the shortcut to remove.
                AppEntry appentry = (AppEntry)view.getTag();
                Log2.logEventWithArgs("BoostBox.info", "BoostBox.RemoveApps", "desktop");
                BoostBoxGridView boostboxgridview = folderView.gridView;
                // The package list is built before removeItem runs, so at the time of this call it
                // still contains the package being removed.
                BoostBoxHelper.removeShortcut(category, appentry.packageName, AppEntry.toPackageNames(boostboxgridview.getItems()));
                boostboxgridview.removeItem(appentry);
                // With the last shortcut gone there is nothing left to edit, so edit mode ends as
                // well.
                if (boostboxgridview.getItems().isEmpty())
                    exitEditMode();
            }
        };
        emptyClickListener = new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // The first tap outside an item only leaves edit mode; only a tap made outside
                // edit mode closes the screen.
                if (editMode)
                    exitEditMode();
                else
                    activity.finish();
            }
        };
        this.activity = activity;
    }

    /*package*/ final void enterEditMode()
    {
        // The flag is checked so the grid is told only on a real change. folderView must already
        // exist, which holds once onPreviousAttached has run.
        if (!editMode)
        {
            editMode = true;
            folderView.gridView.setEditMode(true);
        }
    }

    /*package*/ final void exitEditMode()
    {
        if (editMode)
        {
            editMode = false;
            folderView.gridView.setEditMode(false);
        }
    }

    @Override
    protected final void onDestroy()
    {
        // This is paired with startSession in onPreviousAttached.
        Log2.endSession(activity);
        super.onDestroy();
    }

    @Override
    protected final void onIntent(Intent intent)
    {
        // Handles a new intent for the running screen: the title and grid are rebound only when
        // the category changes, and the entry events are logged again, as on first attach.
        int i = intent.getIntExtra("CUSTOM_EXTRA_CATEGORY", -1);
        if (i != category)
        {
            category = i;
            folderView.bindCategory(i);
        }
        // Unlike onPreviousAttached, entry_from 0 here leads only to the event; no transition
        // override is made.
        if (intent.getIntExtra("entry_from", -1) == 0)
            Log2.logEvent("FloatWidget.EnterBox");
        Log2.logEvent("BoostBox.DTEnterBox");
        super.onIntent(intent);
    }

    @Override
    protected final void onPause()
    {
        // Pausing always drops edit mode, so the screen never comes back with delete buttons
        // showing.
        exitEditMode();
        super.onPause();
    }

    @Override
    protected final void onPreviousAttached(ActivityController activitycontroller)
    {
        super.onPreviousAttached(activitycontroller);
        // This session is ended in onDestroy.
        Log2.startSession(activity);
        folderView = new BoostBoxFolderView(activity);
        activity.setContentView(folderView);
        Intent intent;
        int i;
        intent = activity.getIntent();
        category = intent.getIntExtra("CUSTOM_EXTRA_CATEGORY", -1);
        i = category;
        // The category is written under boost_box_recent_box in the default preferences each time
        // the screen attaches.
        PrefsUtils.putInt("default", "boost_box_recent_box", category);
        folderView.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public final void onItemClick(AdapterView adapterview, View view, int i, long l)
            {
                AppEntry appentry = (AppEntry)view.getTag();
                // A checked entry shows the new dot. Opening it clears both the in-memory flag and
                // the stored record before the app is launched and the box closes.
                if (appentry.checked)
                {
                    appentry.checked = false;
                    BoostBoxHelper.removeRecord(category, appentry.packageName);
                }
                BoostBoxHelper.launchBoostApp(appentry.packageName);
                Log2.logEvent("BoostBox.ClickAppInDTBox");
                activity.finish();
            }

        });
        Log2.logEvent("BoostBox.DTEnterBox");
        boolean flag;
        if (intent.getIntExtra("entry_from", -1) == 0)
            flag = true;
        else
            flag = false;
        if (flag)
        {
            Log2.logEvent("FloatWidget.EnterBox");
            // Passing 0 for both the enter and exit animation opens the box without a window
            // transition when entry_from is 0.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected final void onStart()
    {
        super.onStart();
        Log2.logEventWithArgs("main.info", "session.on.start", "BoostBox");
        // Rebinding on every start reloads the stored name and app list, so changes made in the
        // screen opened by the add button show up on return.
        folderView.bindCategory(category);
    }

    @Override
    protected final void onStop()
    {
        super.onStop();
        folderView.invalidate();
    }

    @Override
    public final boolean onKeyPressed(int i, KeyEvent keyevent)
    {
        boolean flag;
        // Key code 4 is always consumed: in edit mode it only leaves edit mode, and outside edit
        // mode it closes the screen. Other keys go to the base class.
        if (i == 4)
        {
            if (editMode)
                exitEditMode();
            else
                activity.finish();
            flag = true;
        }
        else
        {
            flag = super.onKeyPressed(i, keyevent);
        }
        return flag;
    }

    /**
     * The folder view is created once per attachment by onPreviousAttached. It stacks a title bar,
     * a divider and the grid over the folder background, and it hands the grid the controller's
     * delete, long-press and empty-area listeners, so it needs the enclosing controller.
     */
    public class BoostBoxFolderView extends ExeclusiveFocusFrameLayout
    {
        BoostBoxNameEditText nameEditText;
        private LinearLayout titleBar;

        /*package*/ BoostBoxGridView gridView;

        public BoostBoxFolderView(Context context)
        {
            super(context);
            final Resources res = getResources();
            LinearLayout linearlayout = new LinearLayout(context);
            linearlayout.setOrientation(LinearLayout.VERTICAL);

            int padding = res.getDimensionPixelSize(R.dimen.boost_box_folder_padding_x);
            int paddingTop = res.getDimensionPixelSize(R.dimen.boost_box_folder_padding_top);
            linearlayout.setPadding(padding, paddingTop, padding, 0);

            titleBar = new LinearLayout(context);
            titleBar.setFocusable(true);
            titleBar.setFocusableInTouchMode(true);
            titleBar.setOrientation(LinearLayout.HORIZONTAL);
            titleBar.setGravity(Gravity.CENTER_VERTICAL);
            titleBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            int paddingBottom = res.getDimensionPixelSize(R.dimen.boost_box_folder_title_padding_bottom);
            titleBar.setPadding(0, 0, 0, paddingBottom);
            ImageView folderIconView = new ImageView(context);
            folderIconView.setImageDrawable(res.getDrawable(R.drawable.poster_icon));
            int iconSize = res.getDimensionPixelSize(R.dimen.boost_box_folder_logo_size);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(iconSize, iconSize);
            int paddingRight = res.getDimensionPixelSize(R.dimen.boost_box_folder_logo_margin_right);
            layoutparams.rightMargin = paddingRight;
            folderIconView.setLayoutParams(layoutparams);
            nameEditText = new BoostBoxNameEditText(context);
            nameEditText.setSelectAllOnFocus(true);
            nameEditText.setTextColor(res.getColor(R.color.white));
            int textSize = res.getDimensionPixelSize(R.dimen.boost_box_folder_title_size);
            nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            nameEditText.setSingleLine();
            nameEditText.setBackgroundDrawable(null);
            // Zero width with weight 1 lets the name field take all the space left between the
            // icon and the add button.
            LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(0, -2, 1.0F);
            int topMargin = res.getDimensionPixelSize(R.dimen.boost_box_folder_title_top_margin);
            layoutparams1.topMargin = topMargin;
            nameEditText.setLayoutParams(layoutparams1);
            ImageView folderAddBtn = new ImageView(context);
            int padding2 = res.getDimensionPixelSize(R.dimen.boost_box_folder_add_btn_padding);
            folderAddBtn.setPadding(padding2, padding2, padding2, padding2);
            int btnSize = res.getDimensionPixelSize(R.dimen.boost_box_folder_add_btn_size);
            folderAddBtn.setImageDrawable(res.getDrawable(R.drawable.boostbox_folder_add));
            folderAddBtn.setLayoutParams(new LinearLayout.LayoutParams(btnSize, btnSize));
            folderAddBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    // In edit mode the add button only leaves edit mode. Otherwise it opens
                    // MainActivity with this box's category and the shortcut flag, and the box
                    // itself stays open.
                    if (BoostBoxController.this.editMode)
                    {
                        BoostBoxController.this.exitEditMode();
                    }
                    else
                    {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.setClassName(AppContext.getAppContext(), MainActivity.class.getName());
                        intent.addFlags(805306368);
                        intent.putExtra("entry_from", 2);
                        intent.putExtra("entry_id", 19);
                        intent.putExtra("CUSTOM_EXTRA_CATEGORY", BoostBoxController.this.category);
                        intent.putExtra("CUSTOM_EXTRA_FROM_SHORTCUT", true);
                        BoostBoxController.this.activity.startActivity(intent);
                        Log2.logEventWithArgs("BoostBox.info", "BoostBox.EnterAddApps", "desktop");
                    }
                }
            });

            folderIconView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    // Tapping the folder icon starts renaming. Focus moving to the field also ends
                    // edit mode, through the listener set in bindCategory.
                    nameEditText.requestFocus();
                    ViewHelper.showKeyboard(nameEditText);
                }
            });

            titleBar.addView(folderIconView);
            titleBar.addView(nameEditText);
            titleBar.addView(folderAddBtn);
            View divider = new View(context);
            int dividerHeight = Math.min(1, res.getDimensionPixelSize(R.dimen.boost_box_folder_divider_height));
            divider.setLayoutParams(new LinearLayout.LayoutParams(-1, dividerHeight));
            divider.setBackgroundColor(res.getColor(R.color.boost_box_folder_divider));
            gridView = new BoostBoxGridView(context);
            gridView.setGridItemTextColor(res.getColor(R.color.white));
            gridView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 1.0F));
            int gridViewPaddingTop = res.getDimensionPixelSize(R.dimen.boost_box_folder_gridview_padding_top);
            gridView.setPadding(0, gridViewPaddingTop, 0, 0);
            gridView.setOnDeleteClickListener(BoostBoxController.this.deleteClickListener);
            gridView.setOnItemLongClickListener(BoostBoxController.this.itemLongClickListener);
            gridView.setOnClickEmptyListener(BoostBoxController.this.emptyClickListener);
            // Taps on the padding around the title and the grid count as empty-area taps, the same
            // as taps between grid items.
            linearlayout.setOnClickListener(BoostBoxController.this.emptyClickListener);
            linearlayout.addView(titleBar);
            linearlayout.addView(divider);
            // Zero height with weight 1 makes the grid fill what the title bar and divider leave.
            // Because the height is not wrap-content, the grid's onMeasure passes this height spec
            // through unchanged.
            LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(-1, 0);
            layoutparams2.weight = 1.0F;
            linearlayout.addView(gridView, layoutparams2);
            addView(linearlayout, new FrameLayout.LayoutParams(-1, -1));
            setBackgroundColor(getResources().getColor(R.color.boost_box_folder_bg));
        }

        /**
         * Called from onStart and from onIntent. Each call installs a new focus listener, so the
         * listener always uses the category just bound.
         */
        public final void bindCategory(final int category)
        {
            String name = ShortcutStore.getInstance().getShortcutName(category);
            if(TextUtils.isEmpty(name))
                name = getResources().getString(R.string.boost_box);
            nameEditText.setText(name);

            // Losing focus saves a changed name; gaining focus leaves edit mode.
            nameEditText.setFocusListener(new ResultCallback<Boolean>()
            {
                @Override
                public final void onResult(Boolean flag)
                {
                    if (!flag)
                    {
                        String oldName = ShortcutStore.getInstance().getShortcutName(category);
                        // A box without a stored name shows the default title, as bound above.
                        if (TextUtils.isEmpty(oldName))
                            oldName = getResources().getString(R.string.boost_box);
                        String newName = nameEditText.getText().toString();
                        // If the text still equals the default title, no rename happens, so a box
                        // without a stored name keeps none until the user actually types a new
                        // one.
                        if (!oldName.equals(newName))
                            BoostBoxHelper.renameShortcut(category, newName);
                    }
                    else
                    {
                        BoostBoxController.this.exitEditMode();
                    }
                }
            });
            gridView.loadCategory(category);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
        }
    }
}
