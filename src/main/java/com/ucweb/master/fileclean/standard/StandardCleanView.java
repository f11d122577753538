/*
 * Drives the standard cache-clean page as a state machine kept in the int state. It reacts to page
 * lifecycle calls, to StandardCleaner events, to ClearPageView events and to clicks. A normal run
 * goes NULL to SHOWED in onShow, then to SCANNING in onDismiss and SCAN_COMPLETE when the scan
 * ends. Page event 1 moves it to WAIT_CLEAN, or opens a separate page when nothing was found. The
 * boost button and root check move it to CLEANING, then CLEAN_COMPLETE and RESULT_SHOWN. onCleanup
 * sets END and onHide returns it to NULL. Most handlers act only in the states they name and
 * ignore events in others.
 */
package com.ucweb.master.fileclean.standard;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.ucweb.master.ui.view.ScanBackgroundView;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.master.utils.RootChecker;
import com.ucweb.master.utils.RootListener;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;

import mobi.uclean.R;

public class StandardCleanView extends SceneViewBase {

    private static final String TAG = StandardCleanView.class.getSimpleName();

    /**
     * Holds only the STATE_ constants declared at the end of the class. Every listener and
     * lifecycle method reads or writes it.
     */
    int state = STATE_NULL;
    /**
     * Registered on cleanModel's observer in the constructor. Scan events act only while scanning,
     * and clean events only while cleaning or waiting to clean.
     */
    private EventListener scanListener = new EventListener() {
        @Override
        public void onEvent(Object sender, int eventID, Object data) {
            switch (eventID) {
            //scan progress
            case 2: {
                switch (state) {
                case STATE_SCANNING: {
                    // The path is read from the model at each progress event and shown after the
                    // "scanning" prefix. The title tracks the running total.
                    final String path = cleanModel.currentPath;

                    String progressText = new StringBuilder()
                        .append(getResources().getString(R.string.scanning))
                        .append(": ")
                        .toString();
                    clearPage.setProgressText(progressText, path);
                    refreshTitle();
                }
                break;
                }
                break;
            }

            case 3: {
                switch (state) {
                case STATE_SCANNING: {
                    refreshTitle();
                    refreshSubTitle();
                    // Only the collapse runs here. WAIT_CLEAN is entered later by modelListener's
                    // event 1.
                    clearPage.collapseToBottomRight(false);
                    state = STATE_SCAN_COMPLETE;
                }
                break;
                }
                break;
            }

            case 4: {
               switch (state) {
                case STATE_CLEANING:
                    // During a clean, event 4 rebinds the list to the model's current tree.
                    adapter.setItems(cleanModel.getRootItem());
                    break;
                }
                break;
            }

            case 5: {
                switch (state) {
                case STATE_CLEANING:
                    // Event 5 ends the clean. The result page is shown later by modelListener's
                    // event 2 once the state is CLEAN_COMPLETE.
                    clearPage.collapseToCenter(false);
                    state = STATE_CLEAN_COMPLETE;
                    break;
                }
                break;
            }

            case 6: {
               switch (state) {
                case STATE_WAIT_CLEAN:
                    adapter.setItems(cleanModel.getRootItem());
                    refreshSubTitle();
                    break;
                }
                break;
            }

            case 7: {
                switch (state) {
                case STATE_WAIT_CLEAN:
                    refreshTitle();
                    refreshSubTitle();
                    adapter.setItems(cleanModel.getRootItem());
                    // When the total is zero or less, the empty text and background replace the
                    // list and the boost button reads "go back". NO_ITEM then makes that button
                    // leave the page.
                    if (cleanModel.totalSize <= 0) {
                        ViewPropertyProxy.setVisibility(listView, GONE);
                        ViewPropertyProxy.setVisibility(emptyText, VISIBLE);
                        ViewPropertyProxy.setVisibility(scanBackground, VISIBLE);
                        clearPage.setBootsButtonText(getResources().getString(R.string.go_back));
                        state = STATE_NO_ITEM;
                    }
                    break;
                }
                break;
            }

            case 8: {
                // Event 8 rebinds the list in any state.
                adapter.setItems(cleanModel.getRootItem());
                break;
            }

            default: {
                break;
            }
            }
        }
    };

    //页面返回
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The router gets the first chance to handle a pending action. The page is popped only
            // when the router reports none.
            if (!InstanceCache.getInstance(MainRouter.class).dispatchPending()) {
                InstanceCache.getInstance(PageFactory.class).goBack();
            }
        }
    };

    //执行清除操作
    private View.OnClickListener boostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (state) {
            case STATE_WAIT_CLEAN: {
                getContext();
                // Cleaning starts only from the root-gained callback, and only when something is
                // selected. Otherwise a toast is shown and the state stays WAIT_CLEAN.
                RootChecker.startRootCheck(new RootListener() {
                    @Override
                    public void onRootGained() {
                        Log2.logEvent("StandardClean.Clean");
                        if (cleanModel.selectedSize > 0) {
                            clearPage.setSubTitle("");
                            clearPage.startProgressDefault();
                            String progressText = getResources().getString(R.string.cleaning_dots);
                            clearPage.setProgressText(progressText, null);
                            cleanModel.startClean();
                            // Entering CLEANING lets scanListener's events 4 and 5, and the cancel
                            // in onCleanup, take effect.
                            state = STATE_CLEANING;
                        } else {
                            Toast.makeText(getContext(), R.string.clear_select_null, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            }
            // While scanning, or after an empty result, the boost button just leaves the page.
            case STATE_SCANNING:
            case STATE_NO_ITEM: {
                Log2.logEvent("StandardClean.Back");
                InstanceCache.getInstance(PageFactory.class).goBack();
                break;
            }
            }
        }
    };

    /**
     * Registered on clearPage's listener. Event 1 closes the scan phase and event 2 closes the
     * clean phase.
     */
    private EventListener modelListener = new EventListener() {
        @Override
        public void onEvent(Object sender, int eventId, Object data) {
            switch (eventId) {
            case 1: {
                switch (state) {
                case STATE_SCANNING:
                case STATE_SCAN_COMPLETE:
                case STATE_WAIT_CLEAN: {
                    // With nothing found, page 28 is shown with a title, the value 2 and the
                    // cleaned tip, and the state is left unchanged.
                    if (cleanModel == null || cleanModel.totalSize <= 0) {
                        PageFactory pageFactory = InstanceCache.getInstance(PageFactory.class);
                        pageFactory.showPage(28, PooledMap.obtain()
                            .put(1, getResources().getString(R.string.clear_cache))
                            .put(2, Integer.valueOf(2))
                            .put(3, getResources().getString(R.string.cleaned_tip)));
                        pageFactory.commit();
                        break;
                    }
                    // Otherwise the list replaces the scan background, the boost button reads
                    // "start clean" and the page waits for the user.
                    ViewPropertyProxy.setVisibility(scanBackground, GONE);
                    ViewPropertyProxy.setVisibility(listView, VISIBLE);
                    adapter.setItems(cleanModel.getRootItem());
                    clearPage.setBootsButtonText(getResources().getString(R.string.start_clean));
                    refreshTitle();
                    refreshSubTitle();
                    state = STATE_WAIT_CLEAN;
                    break;
                }
                }
                break;
            }

            case 2: {
                switch (state) {
                case STATE_CLEAN_COMPLETE: {
                    // The state moves first, so a repeated event 2 cannot show the result page
                    // twice.
                    state = STATE_RESULT_SHOWN;
                    Resources res = getContext().getResources();
                    PageFactory pageFactory = InstanceCache.getInstance(PageFactory.class);
                    PooledMap bundle = PooledMap.obtain();
                    // Page 26 receives the cleaned byte count under key 1 and the title under key
                    // 2.
                    bundle.put(1, Long.valueOf(cleanModel.cleanedSize));
                    bundle.put(2, res.getString(R.string.clear_cache));
                    pageFactory.showPage(26, bundle);
                    pageFactory.commit();
                    break;
                }
                }
                break;
            }
            }
        }
    };

    /**
     * CleanListAdapter adds this to each new checkable row. It copies the box's checked flag onto
     * the CleanItem carried under key 1; if key 2 is absent, the item is unchecked.
     */
    final CheckBoxCallback itemCheckListener = new CheckBoxCallback() {
        @Override
        public void onEvent(UcCheckBox sender, int eventID, PooledMap bundle) {
            CleanItem item = PooledMap.takeValue(bundle, 1, null);
            boolean checked = PooledMap.takeValue(bundle, 2, Boolean.valueOf(false)).booleanValue();
            if (item != null) {
                item.setChecked(checked);
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Row taps change selection only while the page waits for the user to start cleaning.
            if (state != STATE_WAIT_CLEAN) {
                return;
            }

            // i indexes the tree's children the same way the adapter's positions do.
            CleanItem item = cleanModel.getRootItem().getChild(i);
            Preconditions.assertThat(item != null, "");
            switch (item.type) {
            case 0:
            case 1: {
                // Types 0 and 1 are toggled on the model directly, while types 3 and 2 go through
                // their row views' toggleCheck.
                item.setChecked(!item.isChecked());
                break;
            }
            case 3: {
                if (view instanceof ItemView) {
                    ((ItemView) view).toggleCheck();
                }
                break;
            }
            case 2: {
                if (view instanceof AppView) {
                    ((AppView) view).toggleCheck();
                }
                break;
            }
            case 4: {
                // A type 4 row opens page 5 instead of toggling.
                PageFactory pageFactory = InstanceCache.getInstance(PageFactory.class);
                pageFactory.showPage(5);
                pageFactory.commit();
                break;
            }
            }
        }
    };

    /**
     * Created with the view and kept for its whole life. onHide calls release on it, and the same
     * instance serves the next show.
     */
    final StandardCleaner cleanModel = new StandardCleaner();
    ListView listView;
    CleanListAdapter adapter;
    TextView emptyText;
    ScanBackgroundView scanBackground;
    private LinearLayout contentLayout;
    ClearPageView clearPage;

    public StandardCleanView(Context context) {
        super(context);

        final Resources res = getResources();

        listView = new ListView(context);
        listView.setDividerHeight(0);
        adapter = new CleanListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimension(R.dimen.device_clean_text_size));
        emptyText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.apk_empty_view_height)));
        emptyText.setVisibility(View.GONE);

        scanBackground = new ScanBackgroundView(context);
        scanBackground.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(listView);
        contentLayout.addView(emptyText);
        // The list, empty text and scan background share the content area, and their visibility
        // decides which one is seen.
        contentLayout.addView(scanBackground);

        clearPage = new ClearPageView(context);
        clearPage.setBoostButtonListener(boostClickListener);
        clearPage.getListener().addListener(modelListener);
        clearPage.setContentView(contentLayout);
        clearPage.getNavigationBar().setLeftButtonListener(backClickListener);
        addView(clearPage);

        // From here on scanListener receives every model event.
        cleanModel.getObserver().add(scanListener);

        applyTheme();
    }

    private void applyTheme() {
        final Resources res = getResources();
        emptyText.setText(res.getString(R.string.boots_null));
        clearPage.getNavigationBar().setTitle(res.getString(R.string.clear_cache));
        listView.setSelector(res.getDrawable(R.drawable.listview_item_selector));
        emptyText.setTextColor(res.getColor(R.color.secondary_textcolor));
    }

    final void refreshTitle() {
        // The title shows the model's total size and the subtitle the selected size, both
        // formatted by SizeFormatter.
        String title = SizeFormatter.formatSize(cleanModel.totalSize, true);
        clearPage.setTitle(title);
    }

    final void refreshSubTitle() {
        final Resources res = getResources();
        String subTitle = res.getString(R.string.x_mb_cleanable, SizeFormatter.formatSize(cleanModel.selectedSize, true));
        clearPage.setSubTitle(subTitle);
    }

    @Override
    public final void onShow(boolean isPushIn, PooledMap args) {
        // Only a view in STATE_NULL is reset, so a show in any other state keeps the current
        // screen.
        switch (state) {
        case STATE_NULL: {
            ViewPropertyProxy.setVisibility(emptyText, GONE);
            ViewPropertyProxy.setVisibility(listView, GONE);
            ViewPropertyProxy.setVisibility(scanBackground, VISIBLE);
            clearPage.resetView();
            state = STATE_SHOWED;
            break;
        }
        }
    }

    @Override
    public final void onDismiss(boolean isRemove, PooledMap args) {
        switch (state) {
        case STATE_SHOWED: {
            // SHOWED passes through WAIT_SCAN straight to SCANNING, starting the scan with a
            // zero-size title and no path yet.
            state = STATE_WAIT_SCAN;
            switch (state) {
            case STATE_WAIT_SCAN: {
                clearPage.startProgress(true);
                String progressText = new StringBuilder()
                    .append(getResources().getString(R.string.scanning))
                    .append(": ")
                    .toString();
                clearPage.setProgressText(progressText, null);
                clearPage.setTexts(SizeFormatter.formatSize(0L, true), "");
                cleanModel.startScan();
                state = STATE_SCANNING;
                break;
            }
            }
            break;
        }
        }
    }

    @Override
    public final void onCleanup() {
        // A running scan or clean is stopped with its collapse animation, and every state ends as
        // END.
        switch (state) {
        case STATE_SCANNING: {
            cleanModel.stopScan();
            clearPage.collapseToBottomRight(true);
            break;
        }
        case STATE_CLEANING: {
            cleanModel.cancel();
            clearPage.collapseToCenter(true);
            break;
        }
        }
        state = STATE_END;
    }

    @Override
    public final void onHide() {
        switch (state) {
        // Only after onCleanup has set END does hiding clear the list and release the model. The
        // return to NULL lets the next onShow start over.
        case STATE_END: {
            adapter.setItems(null);
            cleanModel.release();
            state = STATE_NULL;
            break;
        }
        }
    }

    /**
     * The values are not in flow order: CLEANING is 7 and NO_ITEM is 6, so compare states by name,
     * not by size.
     */
    private static final int STATE_NULL = 0;
    private static final int STATE_SHOWED = 1;
    private static final int STATE_WAIT_SCAN = 2;
    private static final int STATE_SCANNING = 3;
    private static final int STATE_SCAN_COMPLETE = 4;
    private static final int STATE_WAIT_CLEAN = 5;
    private static final int STATE_CLEANING = 7;
    private static final int STATE_NO_ITEM = 6;
    private static final int STATE_CLEAN_COMPLETE = 8;
    private static final int STATE_RESULT_SHOWN = 9;
    private static final int STATE_END = 10;
}
