/*
 * Runs one deep-clean session as a state machine driven by the state field. Page lifecycle
 * callbacks, AdvancedCleanController events, page events and clicks each act only in certain
 * states and move it on. A session goes from new, through shown, scanning, scan finished and a
 * list awaiting selection, to cleaning and a result page; cleanup and hide bring it back to new.
 * cleaner owns the scan results, the adapter shows cleaner.getRootItem(), and checkListener asks
 * for confirmation before an item may be checked.
 */
package com.ucweb.master.fileclean.advanced;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.master.fileclean.utils.CheckBoxCallback;
import com.ucweb.master.fileclean.utils.view.AppView;
import com.ucweb.master.fileclean.utils.view.ItemView;
import com.ucweb.master.main.MainRouter;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.page.ClearPageView;
import com.ucweb.master.ui.page.SceneViewBase;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.CheckBoxListener;
import com.ucweb.master.ui.view.CustomDialog;
import com.ucweb.master.ui.view.ScanBackgroundView;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;
import com.ucweb.ui.util.DensityUtil;

import mobi.uclean.R;

public class DepthClearView extends SceneViewBase {
    public DepthClearView(Context context){
        super(context);
        Resources res = getResources();
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        /** list view */
        listView = new ListView(context);
        // The list, empty text and scan background share one vertical layout, and visibility
        // decides which of them is seen.
        listView.setPadding(0, 0, 0, DensityUtil.dpToPx(5.0F));
        listView.setDividerHeight(0);
        adapter = new DepthClearAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        /** empty view */
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.device_clean_text_size));
        emptyText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)res.getDimension(R.dimen.apk_empty_view_height)));

        /** scan view */
        scanBackground = new ScanBackgroundView(context);
        scanBackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        /** core view */
        layout.addView(listView);
        layout.addView(emptyText);
        layout.addView(scanBackground);

        /** page view */
        page = new ClearPageView(context);
        page.setBoostButtonListener(boostListener);
        page.getListener().addListener(pageCallback);
        page.setContentView(layout);
        page.getNavigationBar().setLeftButtonListener(leftButtonListener);
        // This sets the progress duration to 60 × 1000 = 60,000 ms.
        page.setProgressBarDuration(60 * 1000);

        /** add scene */
        addView(page);

        /** init scan task */
        cleaner.getObserver().addListener(scanCallback);

        // Theme Related
        emptyText.setTextColor(getResources().getColor(R.color.secondary_textcolor));

        page.getNavigationBar().setTitle(res.getString(R.string.clear_depth));
        emptyText.setText(res.getString(R.string.boots_null));
    }

    /**
     * Acts only on a fresh view (state 0): it shows the scan background, hides the list and empty
     * text, resets the page and marks it shown (1). Later calls leave everything unchanged.
     */
    @Override
    public final void onShow(boolean animate, PooledMap params) {
        switch (state) {
        case 0:
            ViewPropertyProxy.setVisibility(listView, View.GONE);
            ViewPropertyProxy.setVisibility(emptyText, View.GONE);
            ViewPropertyProxy.setVisibility(scanBackground, View.VISIBLE);
            page.resetView();
            state = 1;
            break;
        default:
            break;
        }
    }

    /**
     * Only a shown view (state 1) starts a scan here, with the progress text and a zero size,
     * moving to scanning (3).
     */
    @Override
    public final void onDismiss(boolean animate, PooledMap params) {
        switch (state) {
        case 1:
            page.startProgress(true);
            page.setProgressText(getResources().getString(R.string.scanning), null);
            page.setTexts(SizeFormatter.formatSize(0, true), "");
            cleaner.startScan();
            state = 3;
            break;
        default:
            break;
        }
    }

    /**
     * Cancels a running scan (3) or stops a running clean (8), then sets 11 in every case, which
     * is the only state onHide acts on.
     */
    @Override
    public final void onCleanup() {
        switch (state) {
        case 3:
            cleaner.cancelScan();
            break;
        case 8:
            cleaner.stopClean();
            break;
        }
        state = 11;
    }

    /**
     * Clears the adapter and resets the controller so the next onShow starts from state 0 with no
     * old results.
     */
    @Override
    public final void onHide() {
        switch (state) {
        case 11: // -> 0
            adapter.setData(null);
            cleaner.reset();
            state = 0;
            break;
        }
    }

    /**
     * The other values used are 1 shown, 4 scan finished, 6 list ready for selection, 7 nothing
     * left to clean, 9 and 10 clean finished, 11 cleaned up.
     */
    int state = 0; // 0 - new, 3 - scanning, 8 - cleaning
    static final String TAG = DepthClearView.class.getSimpleName();

    final AdvancedCleanController cleaner = new AdvancedCleanController();
    private LinearLayout layout;
    DepthClearAdapter adapter;
    ListView listView;
    TextView emptyText;
    ScanBackgroundView scanBackground;
    ClearPageView page;

    /**
     * Event 1 from the page opens the results after a scan; event 2 opens the result page after a
     * clean.
     */
    private EventListener pageCallback = new EventListener() {
        @Override public final void onEvent(Object sender, int eventId, Object eventArgs) {
            switch (eventId) {
                case 1:
                    switch (state) {
                        case 4:
                        case 5:
                            Preconditions.assertThat(cleaner != null, "");
                            updateTitle();
                            updateSubTitle();
                            // With a non-zero total the list replaces the scan background and the
                            // button becomes the clean button; otherwise a result page is shown
                            // and the state stays as it is.
                            if (cleaner.totalSize > 0) {
                                ViewPropertyProxy.setVisibility(scanBackground, View.GONE);
                                ViewPropertyProxy.setVisibility(listView, View.VISIBLE);
                                CleanItem data = cleaner.getRootItem();
                                page.setBootsButtonText(getResources().getString(R.string.start_clean));
                                state = 6;
                                adapter.setData(data);
                            } else {
                                PageFactory pageNG = InstanceCache.getInstance(PageFactory.class);
                                pageNG.showPage(28, PooledMap.obtain()
                                    .put(1, getResources().getString(R.string.clear_depth))
                                    .put(2, 1)
                                    .put(3, getResources().getString(R.string.cleaned_tip)));
                                pageNG.commit();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (state) {
                        // Moving to 10 first means a repeated event 2 cannot open the result page
                        // a second time.
                        case 9: // -> 10
                            state = 10;
                            Context context = getContext();
                            Resources res = context.getResources();
                            PooledMap pageParams = PooledMap.obtain();
                            pageParams.put(1, cleaner.cleanedSize);
                            pageParams.put(2, res.getString(R.string.clear_depth));
                            PageFactory pageNG = InstanceCache.getInstance(PageFactory.class);
                            pageNG.showPage(26, pageParams);
                            pageNG.commit();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Handles controller events: 2 scan progress, 3 end of scan, 4 to 7 data changes and end of
     * clean, 8 a further clean event that moves 8 to 9.
     */
    private EventListener scanCallback = new EventListener() {
        @Override public final void onEvent(Object sender, int eventId, Object eventArgs) {
            switch (eventId) {
                case 2:
                    switch (state) {
                        case 3:
                            // Progress is shown only while scanning, as the running total and the
                            // path being scanned.
                            page.setTexts(SizeFormatter.formatSize(cleaner.totalSize, true), "");
                            page.setProgressText(getResources().getString(R.string.scanning) + ": ", cleaner.currentPath);
                            break;
                    }
                    break;
                case 3:
                    switch (state) {
                        case 3: // -> 4
                            page.collapseToBottomRight(false);
                            state = 4;
                            break;
                        // After cleanup (11) the page is still collapsed, but with true instead of
                        // false and without a state change.
                        case 11:
                        case 5:
                            page.collapseToBottomRight(true);
                            break;
                    }
                    break;
                // This refresh does not check the state, so it runs even before the list is made
                // visible.
                case 4:
                    adapter.setData(cleaner.getRootItem());
                    break;
                case 5:
                    switch (state) {
                        case 6:
                            adapter.setData(cleaner.getRootItem());
                            updateSubTitle();
                            break;
                    }
                    break;
                // In state 8 the title, subtitle and list are updated first; then the state
                // returns to 6 if some size remains, or goes to 7 with the empty text and a back
                // button if nothing is left.
                case 6:
                    switch (state) {
                        case 8:
                            /** perform early update */
                            page.collapseToCenter(false);
                            updateTitle();
                            updateSubTitle();
                            adapter.setData(cleaner.getRootItem());
                            /** rest */
                            if (cleaner.totalSize <= 0) {
                                ViewPropertyProxy.setVisibility(listView, View.GONE);
                                ViewPropertyProxy.setVisibility(emptyText, View.VISIBLE);
                                ViewPropertyProxy.setVisibility(scanBackground, View.VISIBLE);
                                page.setBootsButtonText(getResources().getString(R.string.go_back));
                                state = 7;
                            } else {
                                state = 6;
                            }
                            break;
                    }
                    break;
                case 7:
                    switch (state) {
                        case 8:
                            adapter.setData(cleaner.getRootItem());
                            break;
                    }
                    break;
                // Only a running clean (8) moves to 9; page event 2 then opens the result page.
                case 8:
                    switch (state) {
                        case 8: // -> 9
                            page.collapseToCenter(false);
                            state = 9;
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * One button has three roles by state: clean in 6, and go back in 7 or in 3 while scanning.
     */
    private View.OnClickListener boostListener = new View.OnClickListener() {
        @Override public final void onClick(View view) {
            switch (state) {
            case 6: // -> 8
                Log2.logEvent("AdvancedClean.Clean");
                // With nothing selected a toast is shown and the state stays 6, so no clean
                // starts.
                if (cleaner.selectedSize <= 0){
                    Toast.makeText(getContext(), R.string.clear_select_null, Toast.LENGTH_SHORT).show();
                    break;
                }
                page.setSubTitle("");
                page.setProgressText(getResources().getString(R.string.cleaning_dots), null);
                page.startProgressDefault();
                cleaner.startClean();
                state = 8;
                break;
            case 7:
            case 3:
                goBack();
                break;
            }
        }
    };

    /**
     * The router's pending dispatch takes priority; goBack runs only when dispatchPending returns
     * false.
     */
    private View.OnClickListener leftButtonListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // go back
            if (!InstanceCache.getInstance(MainRouter.class).dispatchPending()) {
                goBack();
            }
        }
    };

    final private void goBack() {
        Log2.logEvent("AdvancedClean.Back");
        InstanceCache.getInstance(PageFactory.class).back();
    }

    /**
     * Called by each checkable row. Args hold the CleanItem at key 1, the new checked state at key
     * 2 and the box's listener at key 3. Unchecking is applied at once, but checking waits for a
     * dialog.
     */
    final CheckBoxCallback checkListener = new CheckBoxCallback() {
        @Override
        public final void onEvent(final UcCheckBox view, int action, PooledMap args) {
            final CleanItem item = (CleanItem) PooledMap.takeValue(args, 1, null);
            final boolean isChecked = PooledMap.takeValue(args,2, false);
            final CheckBoxListener listener = PooledMap.takeValue(args,3,null);
            if (item != null) {
                if (isChecked) {
                    final CustomDialog dialog = new CustomDialog(getContext());
                    dialog.setIcon(ThemeManager.getTheme().getDrawable(1481102489));
                    dialog.setMessage(R.string.file_item_select_tips);
                    dialog.setRightButton(R.string.dialog_button_select, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The item is only marked checked once the user confirms; until then
                            // the box alone shows a tick.
                            item.setChecked(true);
                            Log2.logEvent("AdvancedClean.SelectAlert");
                        }
                    });
                    dialog.setLeftButton(R.string.dialog_button_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The listener is detached while the box is reset to unchecked, so the
                            // reset does not call back into this callback; it is then restored.
                            view.setOnCheckStateChangedListener(null);
                            view.setChecked(false);
                            view.setOnCheckStateChangedListener(listener);
                        }
                    });
                    // Back behaves like the cancel button and returns true so the key is used up;
                    // other keys go on to the dialog.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                view.setOnCheckStateChangedListener(null);
                                view.setChecked(false);
                                view.setOnCheckStateChangedListener(listener);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    dialog.show();
                } else {
                    item.setChecked(isChecked);
                }
            }
        }
    };

    /**
     * Title shows the total found size; the subtitle shows the selected size, both formatted by
     * SizeFormatter.
     */
    final private void updateTitle() {
        page.setTitle(SizeFormatter.formatSize(cleaner.totalSize, true));
    }

    final private void updateSubTitle() {
        page.setSubTitle(getResources().getString(R.string.x_mb_selected, SizeFormatter.formatSize(cleaner.selectedSize, true)));
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks only act while the list is ready for selection (6); during scanning or
            // cleaning they are ignored.
            if (state == 6) {
                // The position is looked up in the same root item that was passed to the adapter
                // in state 6, so it matches the adapter's row.
                CleanItem item = cleaner.getRootItem().getChild(position);
                Preconditions.assertThat(item != null, "");
                switch (item.type) {
                    // Rows of type 0 and 1 toggle expansion, which changes which children are
                    // visible and so the adapter's count.
                    case 0:
                    case 1: {
                        item.setExpanded(!item.isExpanded());
                        break;
                    }
                    // A type 2 row is also an AppView, but here its checkbox is toggled instead of
                    // the row being expanded.
                    case 2: {
                        if (view instanceof AppView) {
                            ((AppView)view).toggleCheck();
                        }
                        break;
                    }
                    case 3: {
                        if (view instanceof ItemView) {
                            ((ItemView)view).toggleCheck();
                        }
                        break;
                    }
                    // The row of type 4 opens page 12 instead of acting on the tree.
                    case 4: {
                        PageFactory pageNG = InstanceCache.getInstance(PageFactory.class);
                        pageNG.showPage(12);
                        pageNG.commit();
                        break;
                    }
                }
            }
        }
    };
}
