/*
 * Drives the memory-boost screen through scanning running processes, listing them for selection
 * and cleaning the selected ones. The view builds its widgets once in the constructor, then moves
 * through the int `state` constants in response to three sources of calls. These are the scene
 * lifecycle callbacks (onShow, onDismiss, onCleanup, onHide), events that `ProcessCleaner` posts
 * to `taskListener`, and events that `ClearPageView` posts to `sceneListener`. Most handlers act
 * only when `state` holds the value they expect, so the same event id is ignored in other phases.
 * The `model` and the `state` field are the shared data that every handler reads and updates.
 */
package com.ucweb.master.memboost.cleaner.running;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.master.base.androidsettings.auto.AutoExecutorClient;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.main.MainRouter;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.model.ActionItem;
import com.ucweb.master.ui.page.ClearPageView;
import com.ucweb.master.ui.page.SceneViewBase;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.QuickActionPopup;
import com.ucweb.master.ui.view.ScanBackgroundView;
import com.ucweb.master.ui.view.UcCheckBox;
import com.ucweb.master.ui.view.UcListView;
import com.ucweb.master.utils.MemoryRedStat;
import com.ucweb.master.utils.RootChecker;
import com.ucweb.master.utils.RootListener;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.ValueAnimator;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.view.ProImageView;
import com.ucweb.ui.vector.VectorDrawable;

import java.util.ArrayList;

import mobi.uclean.R;

/**
 * Screen that scans, lists and cleans running processes. Its behaviour is keyed on `state`, which
 * each handler checks before it acts. Left and right are set with absolute gravity, and the RTL
 * lint warning is suppressed for that.
 */
@SuppressLint("RtlHardcoded")
public class MemoryBoostView extends SceneViewBase {
    /**
     * Phase values for `state`. The usual order is: onShow gives SHOWN; onDismiss gives RUNNING;
     * scan-end events give FINISHED; scene event 1 gives LISTED or NO_RESULT; the boost button
     * gives CLEANING; event 13 gives CLEANED; scene event 2 gives RESULT_SHOWN. onCleanup sets
     * END_CLEAN from any state, and onHide then returns to IDLE. ON_BORDER exists only inside
     * onDismiss, and SHOWN is never read elsewhere.
     */
    private static final int IDLE = 0;
    private static final int SHOWN = 1;
    private static final int ON_BORDER = 2;
    private static final int RUNNING = 3;
    private static final int FINISHED = 4;
    private static final int LISTED = 5;
    private static final int NO_RESULT = 6;
    private static final int CLEANING = 7;
    private static final int CLEANED = 8;
    private static final int RESULT_SHOWN = 9;
    private static final int END_CLEAN = 10;

    FrameLayout guideLayout;
    FrameLayout headerLayout;
    RunningProcessAdapter adapter;
    UcCheckBox selectAllBox;
    ScanBackgroundView scanBackground;
    TextView emptyText;
    UcListView appList;
    ClearPageView clearPage;
    ProImageView whitelistButton;
    ValueAnimator scanTask;
    private ProImageView guideIcon;
    private TextView guideSmallText;
    private TextView guideBigText;
    private TextView headerText;
    private View guideDivider;
    private View headerDivider;
    private ProImageView guideArrow;
    /**
     * Single cleaner that owns the process list, the selection, `totalSize` and `selectedSize`. It
     * posts its progress to `taskListener`, which is registered at the end of the constructor.
     */
    ProcessCleaner model = new ProcessCleaner(1);
    /**
     * Current phase, one of the constants above. It is written only on the UI callbacks and
     * listeners in this class.
     */
    int state = IDLE;
    /**
     * Running sum of the sizes reported by event 12 during one cleaning pass. It is reset to zero
     * when cleaning starts, and a zero value marks the first event of that pass.
     */
    long cleanedSize;
    /**
     * Receives the cleaner's events. The payload is always treated as a PooledMap whose numeric
     * keys carry the values.
     */
    private EventListener taskListener = new EventListener() {

        @Override
        public final void onEvent(Object sender, int eventId, Object data) {
            // The cast runs for every event id, including ids that read nothing from the map.
            final PooledMap params = ((PooledMap) data);
            switch (eventId) {
                // scan progress
                case 2: {
                    // Progress is drawn only while scanning. Late progress events that arrive
                    // after the scan has been stopped or finished are dropped.
                    switch (state) {
                        case RUNNING:
                            clearPage.setTitle(SizeFormatter.formatSize(model.totalSize, true));
                            clearPage.setProgressText(getResources().getString(R.string.scanning)
                                    + ": ", PooledMap.takeValue(params, 1, ""));
                            break;
                    }
                    break;
                }
                // Ids 3 and 4 are both treated as the end of a scan. The handler only fires from
                // RUNNING, so the second of the two, if both arrive, does nothing.
                case 3:
                case 4: {
                    switch (state) {
                        case RUNNING:
                            // The select-all box is synced with the model's selection, and the
                            // boost button text changes to the start-clean label.
                            selectAllBox.setChecked(model.isAllSelected());
                            clearPage.setBootsButtonText(getResources().getString(R.string.start_clean));
                            clearPage.collapseToBottomRight(false);
                            updateTitle();
                            // An empty scan result opens page 28 with a title, the integer flag 1
                            // and a tip text, so the user is shown a result screen instead of an
                            // empty list.
                            if (model.totalSize == 0) {
                                final PageFactory pageFactory = InstanceCache.getInstance(PageFactory.class);
                                pageFactory.showPage(28, PooledMap.obtain()
                                        .put(1, getResources().getString(R.string.memory_boots))
                                        .put(2, Integer.valueOf(1))
                                        .put(3, getResources().getString(R.string.boosted_tip)));
                                pageFactory.commit();
                            }
                            // FINISHED waits for scene event 1, which decides between LISTED and
                            // NO_RESULT once the page has collapsed.
                            state = FINISHED;
                            break;
                    }
                    break;
                }
                // While scanning, the list is swapped in for the scan background and filled from
                // the ArrayList at key 3 of the event map.
                case 5: {
                    switch (state) {
                        case RUNNING:
                            ViewPropertyProxy.setVisibility(headerLayout, View.VISIBLE);
                            ViewPropertyProxy.setVisibility(appList, View.VISIBLE);
                            ViewPropertyProxy.setVisibility(scanBackground, View.GONE);
                            final ArrayList items = PooledMap.takeValue(params, 3, null);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                    break;
                }
                // one process cleaned: animate the remaining size
                case 12: {
                    // Size freed by the process just cleaned. It defaults to 0 when key 2 is
                    // missing.
                    final long totalSize = PooledMap.takeValue(params, 2, Long.valueOf(0L));
                    // The animator is created lazily and then reused for every later clean event.
                    // On each frame it writes its current value into the page title.
                    if (scanTask == null) {
                        scanTask = ValueAnimator.ofInt().setEndFrame(300).setListenerTwo(new TransitionListener() {
                            @Override
                            public final void onUpdate(Transition transition) {
                                clearPage.setTitle(SizeFormatter.formatSizeWithUnit(scanTask.getIntValue()));
                            }
                        });
                    }
                    long startValue;
                    // The first event of a pass starts the count-down from the full scanned total.
                    // Later events start from wherever the running animation currently is, so the
                    // number never jumps back up.
                    if (cleanedSize == 0) {
                        startValue = model.totalSize;
                    } else {
                        startValue = scanTask.getIntValue();
                    }
                    cleanedSize += totalSize;
                    // Remaining size is the total minus everything cleaned so far, clamped at
                    // zero. For example, with a total of 500, events of 200 then 400 give targets
                    // of 300, then -100 clamped to 0.
                    long endValue = model.totalSize - cleanedSize;
                    if (endValue <= 0) {
                        endValue = 0;
                    }
                    // The animator is re-targeted from the computed start value to the computed
                    // end value.
                    scanTask.setFinished().setStartValue(Long.valueOf(startValue)).setEndValue(Long.valueOf(endValue))
                            .setRepeatForever();
                    break;
                }
                // End of cleaning. The list is emptied and the page collapses to the centre, and
                // scene event 2 is expected next to show the result.
                case 13: {
                    switch (state) {
                        case CLEANING:
                            state = CLEANED;
                            adapter.setItems(null);
                            clearPage.collapseToCenter(false);
                            break;
                    }
                    break;
                }
                // selection changed
                case 21: {
                    // The list is redrawn so item checkboxes match the model, and the header box
                    // and subtitle follow the new selection.
                    adapter.notifyDataSetChanged();
                    selectAllBox.setChecked(model.isAllSelected());
                    clearPage.setSubTitle(getResources().getString(R.string.running_apps, model.getSelectedSizeText()));
                    break;
                }
                // item removed
                case 23: {
                    // Removals only refresh the list while it is shown. In every other phase they
                    // are ignored here.
                    switch (state) {
                        case LISTED:
                            adapter.notifyDataSetChanged();
                            updateTitle();
                            selectAllBox.setChecked(model.isAllSelected());
                            // When the last item is removed, the screen shows the empty state and
                            // the boost button becomes "go back", which onBoostButtonClick handles
                            // as a reset.
                            if (model.getItems().size() <= 0) {
                                ViewPropertyProxy.setVisibility(emptyText, View.VISIBLE);
                                ViewPropertyProxy.setVisibility(scanBackground, View.VISIBLE);
                                ViewPropertyProxy.setVisibility(appList, View.GONE);
                                ViewPropertyProxy.setVisibility(headerLayout, View.GONE);
                                clearPage.setBootsButtonText(getResources().getString(R.string.go_back));
                                state = NO_RESULT;
                            }
                            break;
                    }
                    break;
                }
            }
        }
    };
    /**
     * Receives events from the ClearPageView. Event 1 follows the post-scan collapse and event 2
     * follows the post-clean collapse.
     */
    private EventListener sceneListener = new EventListener() {

        @Override
        public final void onEvent(Object source, int eventId, Object data) {
            switch (eventId) {
                // This is accepted from RUNNING as well as FINISHED, so the list can also be shown
                // if the collapse event arrives before the scan-end event.
                case 1: {
                    switch (state) {
                        case RUNNING:
                        case FINISHED: {
                            updateTitle();
                            // With no items left, the screen shows the empty text and a go-back
                            // button and stops here without showing the list.
                            if (model.getItems().size() <= 0) {
                                ViewPropertyProxy.setVisibility(emptyText, View.VISIBLE);
                                clearPage.setBootsButtonText(getResources().getString(R.string.go_back));
                                state = NO_RESULT;
                                break;
                            }
                            ViewPropertyProxy.setVisibility(emptyText, View.GONE);
                            ViewPropertyProxy.setVisibility(scanBackground, View.GONE);
                            ViewPropertyProxy.setVisibility(appList, View.VISIBLE);
                            ViewPropertyProxy.setVisibility(headerLayout, View.VISIBLE);
                            appList.setVisibility(View.VISIBLE);
                            // The adapter is given the model's own item list, which is why later
                            // model changes only need `notifyDataSetChanged`.
                            adapter.setItems(model.getItems());
                            state = LISTED;
                            break;
                        }
                    }
                    break;
                }
                // Result step after cleaning. It runs once per clean because the state moves on to
                // RESULT_SHOWN at once.
                case 2: {
                    switch (state) {
                        case CLEANED: {
                            state = RESULT_SHOWN;
                            final Resources resources = getResources();
                            final int shortCutsSize = ShortcutStore.getInstance().countShortcuts();
                            boolean needTip = false;
                            // The shortcut guide is considered only when no shortcuts exist.
                            // Otherwise the clean counter below is left untouched.
                            if (shortCutsSize <= 0) {
                                final int firstClearTime = PrefsUtils.getInt("default", "memory_first_clean", -1);
                                final int clearTime = PrefsUtils.getInt("default", "memory_clean_count", 0);
                                final int times = 15;
                                final int version = App.getVersionCode();
                                // A missing first-clean preference (-1) marks the very first
                                // clean. The app version code is stored there and the guide is
                                // shown.
                                if (firstClearTime == -1) {
                                    PrefsUtils.putInt("default", "memory_first_clean", version);
                                    needTip = true;
                                } else {
                                    // After the first clean, the guide is shown again only when
                                    // the stored count is a multiple of 15.
                                    if ((clearTime % times == 0)) {
                                        if (shortCutsSize == 0) {
                                            needTip = true;
                                        }
                                    }
                                }
                                // The count wraps after 15. Reading 0 stores 1; readings 1 to 14
                                // store 2 to 15; reading 15 triggers the guide and stores 1. As a
                                // result the guide appears on the 1st, 16th, 31st clean, and so
                                // on.
                                PrefsUtils.putInt("default", "memory_clean_count", (clearTime < 15 ? clearTime : 0) + 1);
                            }
                            // Guide path: page 21 opens on the main scene with the freed size
                            // under key 10003. Otherwise page 26 opens with the freed size and the
                            // screen title.
                            if (needTip) {
                                Log2.logEvent("BoostBox.Guide");
                                final PooledMap params = PooledMap.obtain();
                                params.put(10003, Long.valueOf(model.selectedSize));
                                InstanceCache.getInstance(PageFactory.class).showPage(
                                        InstanceCache.getInstance(MainScene.class), 21, params);
                                InstanceCache.getInstance(PageFactory.class).commit();
                            } else {
                                final PooledMap params = PooledMap.obtain();
                                params.put(1, Long.valueOf(model.selectedSize));
                                params.put(2, resources.getString(R.string.memory_boots));
                                InstanceCache.getInstance(PageFactory.class).showPage(26, params);
                                InstanceCache.getInstance(PageFactory.class).commit();
                                // The whitelist button is hidden only on the plain result path,
                                // and resetToIdle shows it again on the next onShow.
                                whitelistButton.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Builds the view tree, a vertical stack of the optional guide, header, list, empty text and
     * scan background inside the ClearPageView. It then wires every click handler and registers
     * the listeners.
     */
    public MemoryBoostView(Context context) {
        super(context);
        final Resources res = getResources();
        clearPage = new ClearPageView(context);
        // The accessibility/root guide is built only on API 16 and above. Below that,
        // `guideLayout` and the guide widgets stay null, and later code checks for null.
        if (SdkVersion.atLeast(16)) {
            guideLayout = new FrameLayout(context);
            guideLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.guide_view_height)));
            guideLayout.setPadding(0, res.getDimensionPixelSize(R.dimen.memory_super_boost_guide_padding), 0, 0);

            final LinearLayout guideContent = new LinearLayout(context);
            guideContent.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            guideContent.setGravity(Gravity.CENTER);
            guideContent.setOrientation(LinearLayout.HORIZONTAL);
            guideLayout.addView(guideContent);

            final int iconWidth = res.getDimensionPixelSize(R.dimen.super_men_width);
            final int iconHeight = res.getDimensionPixelSize(R.dimen.super_men_height);

            guideIcon = new ProImageView(context);
            guideContent.addView(guideIcon, new LinearLayout.LayoutParams(iconWidth, iconHeight));

            final LinearLayout optionContent = new LinearLayout(context);
            optionContent.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams optionContentParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            optionContentParams.leftMargin = res.getDimensionPixelSize(R.dimen.guide_text_margin_right);
            optionContent.setLayoutParams(optionContentParams);
            guideContent.addView(optionContent);

            guideSmallText = new TextView(context);
            guideSmallText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.memory_guide_small));
            guideSmallText.setSingleLine();
            optionContent.addView(guideSmallText);

            guideBigText = new TextView(context);
            guideBigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.memory_guide_big));
            guideBigText.setSingleLine();
            optionContent.addView(guideBigText);

            guideArrow = new ProImageView(context);
            final int arrowSize = DensityUtil.dpToPx(20.0F);
            final LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize, arrowSize);
            arrowParams.gravity = Gravity.CENTER_VERTICAL;
            arrowParams.leftMargin = res.getDimensionPixelSize(R.dimen.memory_super_boost_arrow_left_margin);
            guideContent.addView(guideArrow, arrowParams);

            guideDivider = new View(context);
            guideDivider.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.divider_line_height), Gravity.BOTTOM));
            guideLayout.addView(guideDivider);
            guideLayout.setVisibility(View.GONE);
            // The `stateListener` field is already set here, because field initializers run before
            // the constructor body even though the field is declared further down.
            App.instance.getStateDispatcher().addObserver(this.stateListener);
        }
        // This call does nothing when `guideLayout` is null, so it is safe on every API level.
        updateGuideVisibility();

        headerText = new TextView(context);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.header_text_size));
        final FrameLayout.LayoutParams headerTextParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        headerTextParams.leftMargin = (int) res.getDimension(R.dimen.header_text_margin_left);
        headerText.setLayoutParams(headerTextParams);

        selectAllBox = new UcCheckBox(context);
        selectAllBox.setFocusable(false);
        selectAllBox.setPadding((int) res.getDimension(R.dimen.checkbox_margin_left), 0,
                (int) res.getDimension(R.dimen.list_item_content_margin_right), 0);
        selectAllBox.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

        headerDivider = new View(context);
        headerDivider.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.divider_line_height), Gravity.BOTTOM));

        headerLayout = new FrameLayout(context);
        headerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.header_layout_height)));
        headerLayout.addView(headerText);
        headerLayout.addView(selectAllBox);
        headerLayout.addView(headerDivider);

        appList = new UcListView(context);
        appList.setDividerHeight(0);
        appList.setDivider(null);
        adapter = new RunningProcessAdapter(context);
        appList.setAdapter(this.adapter);
        final LinearLayout.LayoutParams appListParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);
        appList.setLayoutParams(appListParams);

        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.device_clean_text_size));
        emptyText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) res.getDimension(R.dimen.apk_empty_view_height)));
        emptyText.setVisibility(View.GONE);

        scanBackground = new ScanBackgroundView(context);
        scanBackground.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final LinearLayout allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        // This must match the condition above, because adding a null `guideLayout` would fail.
        if (SdkVersion.atLeast(16)) {
            allLayout.addView(this.guideLayout);
        }
        allLayout.addView(headerLayout);
        allLayout.addView(appList);
        allLayout.addView(emptyText);
        allLayout.addView(scanBackground);

        // The whole stack becomes the page content, and the page itself is added to this view
        // below.
        clearPage.setContentView(allLayout);
        this.whitelistButton = new ProImageView(context);
        whitelistButton.setPadding(0, 0, DensityUtil.dpToPx(20.0F), 0);
        whitelistButton.setDrawable(res.getDrawable(R.drawable.whitelist));
        NavigationBar navigationBar = this.clearPage.getNavigationBar();
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(50.0F),
                DensityUtil.dpToPx(50.0F));
        navigationBar.addRightView(whitelistButton, buttonParams);
        // The navigation-bar whitelist button opens page 8 on the main scene.
        whitelistButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                final PageFactory pageFactory = InstanceCache.getInstance(PageFactory.class);
                pageFactory.showPage(InstanceCache.getInstance(MainScene.class), 8);
            }
        });
        addView(clearPage);

        // Scene events 1 and 2 reach `sceneListener` only after this registration.
        clearPage.getListener().addListener(this.sceneListener);
        this.clearPage.getNavigationBar().setLeftButtonListener(new OnClickListener() {

            public final void onClick(View v) {
                // The router gets the first chance to handle back. Only when it has nothing
                // pending does the screen reset and leave.
                if (!InstanceCache.getInstance(MainRouter.class).dispatchPending()) {
                    reset();
                }
            }
        });
        this.clearPage.setBoostButtonListener(new OnClickListener() {
            public final void onClick(View v) {
                MemoryBoostView.this.onBoostButtonClick();
            }

        });
        // The guide exists only on API 16 and above. Tapping it starts the accessibility watcher.
        if (guideLayout != null) {
            this.guideLayout.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    InstanceCache.getInstance(AccessibilityWatcher.class).startWatching();
                }
            });
        }
        this.selectAllBox.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                toggleSelectAll();
            }
        });
        // Tapping a row only flips that row's checkbox. The cast assumes every row view comes from
        // the adapter as a RunningItemView.
        this.appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final RunningItemView itemView = (RunningItemView) view;
                itemView.toggleCheck();
            }
        });
        // Long-press shows a one-item popup that puts the process on the keep list. It returns
        // true so that a normal click does not also fire.
        this.appList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public final boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {
                final RunningProcess runningProcess = ((RunningItemView) view).getItem();
                final Context context = getContext();
                final QuickActionPopup popup = new QuickActionPopup(view);
                final ActionItem whiteListItem = new ActionItem();
                whiteListItem.setText(context.getString(R.string.add_keep_list));
                whiteListItem.setClickListener(new OnClickListener() {
                    public final void onClick(View v) {
                        popup.hide();
                        // The process is removed through the model rather than the adapter, so the
                        // model stays the single owner of the list.
                        MemoryBoostView.this.model.removeItem(runningProcess);
                    }
                });
                popup.addItem(whiteListItem);
                popup.show();
                return true;
            }
        });
        // The cleaner's events start reaching `taskListener` from here on.
        this.model.getObserver().add(taskListener);
        final Resources resources = getResources();
        headerText.setTextColor(resources.getColor(R.color.primary_textcolor));
        headerDivider.setBackgroundColor(resources.getColor(R.color.divider_bg));
        emptyText.setTextColor(resources.getColor(R.color.secondary_textcolor));
        // Guide colours and icons are applied only when the guide was built. The icons come from
        // the current theme by numeric id.
        if (guideSmallText != null) {
            this.guideLayout.setBackgroundDrawable(ViewHelper.createTransparentDrawable());
            this.guideDivider.setBackgroundColor(resources.getColor(R.color.divider_bg));

            this.guideSmallText.setTextColor(resources.getColor(R.color.primary_textcolor));
            this.guideBigText.setTextColor(resources.getColor(R.color.orange));
            this.guideIcon.setDrawable(ThemeManager.getTheme().getIcon(1559698566));
            this.guideArrow.setDrawable(((VectorDrawable) ThemeManager.getTheme().getIcon(1599503890)).setTintColor(resources.getColor(R.color.orange)));
        }
        final Resources res1 = getResources();
        emptyText.setText(res1.getString(R.string.boots_null));
        clearPage.getNavigationBar().setTitle(res1.getString(R.string.memory_boots));
        headerText.setText(res1.getString(R.string.all_running_apps));
        if (guideBigText != null) {
            this.guideBigText.setText(res1.getString(R.string.super_boots_guide_big));
            this.guideSmallText.setText(res1.getString(R.string.super_boots_guide_small));
        }

    }

    /**
     * Selects everything unless everything is already selected, in which case it clears the
     * selection.
     */
    public final void toggleSelectAll() {
        model.selectAll(!model.isAllSelected());
    }

    /**
     * The boost button's meaning depends on the phase. In any phase other than RUNNING, NO_RESULT
     * or LISTED the click is ignored, for example in FINISHED before the list is shown.
     */
    public final void onBoostButtonClick() {
        switch (state) {
            // Stopping a running scan is logged and then handled exactly like the go-back case.
            case RUNNING:
                Log2.logEvent("memory.stop.scaning");
                //fall through
            case NO_RESULT: {
                reset();
                break;
            }
            // Cleaning may start only after the root check calls back. The work is done in that
            // callback, not here.
            case LISTED: {
                getContext();
                RootChecker.startRootCheck(new RootListener() {
                    public final void onRootGained() {
                        Log2.logEvent("memory.start.clean");
                        // An empty selection shows a toast and leaves the state at LISTED.
                        if (model.getSelectedCount() > 0) {
                            clearPage.startProgressDefault();
                            clearPage.setSubTitle("");
                            clearPage.setProgressText(getResources().getString(R.string.cleaning), null);
                            // The cleaner is told to proceed. From here on, events 12 and 13 drive
                            // the countdown and the result.
                            model.onScanFinished();
                            // The counter is reset so that the first event 12 of this pass starts
                            // its animation from the full total.
                            cleanedSize = 0;
                            state = CLEANING;
                        } else {
                            Toast.makeText(getContext(), R.string.clear_select_null, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Stops and leaves the screen. The cleaner is paused and then resumed, the page is returned to
     * its initial look, and the page stack goes back one step.
     */
    final void reset() {
        model.pause();
        model.resume();
        clearPage.resetView();
        InstanceCache.getInstance(PageFactory.class).goBack();
    }

    /**
     * App-state observer, registered only when the guide exists. App state 2 makes it re-check
     * whether the guide should be shown.
     */
    private StateObserver stateListener = new StateObserver() {

        @Override
        public final void onStateChanged(int state) {
            switch (state) {
                case 2: {
                    MemoryBoostView.this.updateGuideVisibility();
                }
            }
        }
    };

    /**
     * Shows the guide only when accessibility is off and root is not available. With either of
     * them it hides the guide; without the guide it does nothing.
     */
    final void updateGuideVisibility() {
        if (guideLayout != null) {
            final boolean accessibilityEnabled = InstanceCache.getInstance(AutoExecutorClient.class).isAccessibilityEnabled();
            // The accessibility flag is read now, but the root result arrives later through the
            // consumer, where the visibility is finally set.
            RootChecker.checkRootAccess(new Consumer() {

                @Override
                public final void accept(Object object) {
                    boolean isRoot = (Boolean) object;
                    if ((accessibilityEnabled) || (isRoot)) {
                        guideLayout.setVisibility(View.GONE);
                        return;
                    }
                    if ((accessibilityEnabled) || (isRoot)) {
                        return;
                    }
                    guideLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Writes the scanned total as the title and the selected size as the subtitle.
     */
    final void updateTitle() {
        final Resources res = getResources();
        clearPage.setTexts(SizeFormatter.formatSize(model.totalSize, true),
                res.getString(R.string.running_apps, model.getSelectedSizeText()));
    }

    /**
     * Stops the cleaner, restores the page and brings back the whitelist button that the result
     * path may have hidden.
     */
    private void resetToIdle() {
        model.stop();
        clearPage.resetView();
        whitelistButton.setVisibility(View.VISIBLE);
    }

    /**
     * Prepares the screen for a fresh scan by showing only the scan background. Scanning itself
     * does not start here.
     */
    @Override
    public final void onShow(boolean animated, PooledMap params) {
        resetToIdle();
        ViewPropertyProxy.setVisibility(emptyText, View.GONE);
        ViewPropertyProxy.setVisibility(headerLayout, View.GONE);
        ViewPropertyProxy.setVisibility(appList, View.GONE);
        ViewPropertyProxy.setVisibility(scanBackground, View.VISIBLE);
        resetToIdle();
        state = SHOWN;
    }

    @Override
    public final void onDismiss(boolean animated, PooledMap params) {
        // Scanning starts only from SHOWN. Because the state then becomes RUNNING, repeated calls
        // do not start a second scan.
        switch (state) {
            case SHOWN: {
                updateGuideVisibility();
                // ON_BORDER is overwritten by RUNNING before this method returns, so no handler
                // ever sees it.
                state = ON_BORDER;
                model.start();
                clearPage.startProgress(true);
                clearPage.setTexts(SizeFormatter.formatSize(0, true), "");
                clearPage.setProgressText(getResources().getString(R.string.scanning) + ": ", null);
                MemoryRedStat.reportMemoryRedStat();
                state = RUNNING;
                return;
            }
        }
    }

    /**
     * A scan in progress is paused and a clean in progress is resumed, each with its own collapse.
     * END_CLEAN is then set whatever the earlier phase was.
     */
    @Override
    public final void onCleanup() {
        switch (state) {
            case RUNNING: {
                model.pause();
                clearPage.collapseToBottomRight(true);
                break;
            }
            case CLEANING: {
                model.resume();
                clearPage.collapseToCenter(true);
                break;
            }
        }
        // This is the only place END_CLEAN is set, and onHide only resets the screen after it.
        state = END_CLEAN;
    }

    /**
     * The list is emptied and the cleaner stopped only after onCleanup. A hide that arrives in any
     * other phase leaves the state as it is.
     */
    @Override
    public final void onHide() {
        switch (state) {
            case END_CLEAN: {
                adapter.setItems(null);
                model.stop();
                state = IDLE;
                break;
            }
        }
    }
}
