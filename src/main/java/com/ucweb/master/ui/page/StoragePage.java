/*
 * Shows a storage breakdown: a percent chart over four categories (media, apps, other, available)
 * with per-tab details for the whole device, internal storage and an SD card. The constructor
 * reads partition sizes, builds the view tree and wires tab switching. The first onDismiss call
 * fills the available category at once, then scans media and app sizes on a background thread and
 * posts each result to the main looper through updateCategory. Three percent arrays, one per tab,
 * are shared by updateCategory, the tab listener and the chart's ValueProvider. Four
 * ValueAnimators, one per category, carry chart transitions, and startAnimators must run before
 * any updateCategory call.
 */
package com.ucweb.master.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.master.ui.view.ItemHolder;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.OnSelectListener;
import com.ucweb.master.ui.view.StorageDetailPanel;
import com.ucweb.master.ui.view.StoragePercentView;
import com.ucweb.master.ui.view.TabView;
import com.ucweb.master.ui.view.ValueProvider;
import com.ucweb.master.utils.AppSizeInfo;
import com.ucweb.master.utils.PackageUtils;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.master.utils.StorageUtils;
import com.ucweb.ui.flux.animation.ValueAnimator;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.util.LayoutConstants;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

public class StoragePage extends SceneViewBase {

    /**
     * Pixel sizes converted once from dp, for tab label text and summary text.
     */
    static final int textSize = (int) DensityUtil.dpToPx(20f);
    static final int tipTextSize = (int) DensityUtil.dpToPx(15f);
    /**
     * Fixed height of the tap-to-clean bar at the bottom of the detail area.
     */
    private static final int barHeight = (int) DensityUtil.dpToPx(40f);

    /**
     * Category names in index order: 0 media, 1 apps, 2 other, 3 available. The percent arrays,
     * animators, itemColors and detail panel rows all use this same index.
     */
    ArrayList<String> labels = new ArrayList<String>(4);

    /**
     * Byte counts for the data partition and for external storage; when no usable external figures
     * exist, the external pair copies the internal one, which makes hasSdCard false.
     */
    long internalTotal, internalFree;
    long externalTotal, externalFree;

    /**
     * Per-category percentages for each tab, chosen by percentsFor: totalPercents for tab 0,
     * devicePercents for tab 1 and sdcardPercents for tab 2. Each holds four entries in the labels
     * order.
     */
    float[] devicePercents = new float[4];
    float[] sdcardPercents = new float[4];
    float[] totalPercents = new float[4];

    /**
     * Index of the visible tab: 0 total, 1 device, 2 SD card. With only one tab it stays 0, and
     * without an SD card the total figures equal the device ones.
     */
    int selectedTab = 0;

    List<TextView> tabLabels = new ArrayList<TextView>();

    /**
     * One animator per category, created in startAnimators and used without a null check in
     * updateCategory and the final scan step.
     */
    ValueAnimator[] animators = new ValueAnimator[4];

    public static final int[] itemColors = new int[]{
            R.color.storage_item_media,
            R.color.storage_item_app,
            R.color.storage_item_other,
            R.color.storage_item_available
    };
    StoragePercentView percentView;

    /**
     * Set by the first onDismiss call, so the scan runs once per page instance.
     */
    private boolean started = false;

    StorageDetailPanel detailPanel;
    /**
     * True from construction until the scan thread finishes. While it is true, tab switches only
     * update the panel text and updateCategory skips setDurationZero.
     */
    boolean loading = true;

    private LinearLayout rootLayout;
    private Context context;
    private TextView summaryText;
    private TabView tabView;
    private NavigationBar navBar;
    public StoragePage(Context context) {
        super(context);
        this.context = context;
        internalTotal = StorageUtils.getDataTotalBytes();
        internalFree = StorageUtils.getDataAvailableBytes();
        externalTotal = StorageUtils.getExternalTotalBytes();
        externalFree = StorageUtils.getExternalAvailableBytes();
        // A zero or negative external size falls back to the internal figures. For example, an
        // external total of 0 makes both pairs equal, and the page then shows a single device tab.
        if (externalTotal <= 0 || externalFree <= 0) {
            externalTotal = internalTotal;
            externalFree = internalFree;
        }

        String mainStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        String extraPath = StorageUtils.getSecondaryStoragePath();
        // A secondary volume counts only when its path is set and differs from the primary
        // external directory, and its total is positive and differs from externalTotal.
        if (!TextUtils.isEmpty(extraPath) && !mainStorage.equals(extraPath)) {
            long total = StorageUtils.getTotalBytes(extraPath);
            long free = StorageUtils.getAvailableBytes(extraPath);
            if (total > 0 && total != externalTotal) {
                // If external still mirrors internal, the secondary volume replaces it; otherwise
                // it is added. Example: 16 GB internal with no distinct external and a 32 GB
                // secondary gives externalTotal 32 GB, while a distinct 8 GB external plus that
                // card gives 40 GB.
                if (internalTotal == externalTotal && internalFree == externalFree) {
                    externalTotal = total;
                    externalFree = free;
                } else {
                    externalTotal += total;
                    externalFree += free;
                }
            }
        }

        Resources res = getResources();

        labels.add(res.getString(R.string.storage_media));
        labels.add(res.getString(R.string.storage_apps));
        labels.add(res.getString(R.string.storage_other));
        labels.add(res.getString(R.string.storage_available));

        final Resources resources = getResources();

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        addView(rootLayout, new LayoutParams(-1, -1));

        navBar = new NavigationBar(context);
        navBar.setLeftButtonListener(backListener);
        rootLayout.addView(navBar,
                new LinearLayout.LayoutParams(-1, (int) resources.getDimension(R.dimen.page_top_container_height)));

        percentView = new StoragePercentView(context, percentDataSource);
        // Weights 0.7 and 1.0 with zero heights split the height left under the bar, so the chart
        // gets 0.7/1.7 (about 41%) and the detail area gets the rest.
        rootLayout.addView(percentView, new LinearLayout.LayoutParams(-1, 0, 0.7f));

        LinearLayout detailLayout = new LinearLayout(context);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(detailLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        // The tab view must exist before refreshTitles and updateSummary run, because both read
        // tabLabels and hasSdCard-based tab totals.
        tabView = createTabView();
        detailLayout.addView(tabView, new LinearLayout.LayoutParams(-1, -2));

        summaryText = createLabel(context, tipTextSize, resources.getColor(R.color.storage_types_info_text_color));
        summaryText.setGravity(Gravity.CENTER);
        int padding = (int) DensityUtil.dpToPx(5);
        summaryText.setPadding(0, padding, 0, padding);
        detailLayout.addView(summaryText, new LinearLayout.LayoutParams(-1, -2));

        detailPanel = new StorageDetailPanel(this.context);
        // The detail panel takes whatever height is left in the detail area after the tab row, the
        // summary line and the fixed-height clean bar.
        detailLayout.addView(this.detailPanel, new LinearLayout.LayoutParams(-1, 0, 1));

        final Resources tipResources = getContext().getResources();

        LinearLayout sizeTipLayout = new LinearLayout(getContext());
        sizeTipLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tipsText = new TextView(getContext());
        tipsText.setText(R.string.tip_clean);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) DensityUtil.dpToPx(15f));
        tipsText.setTextColor(tipResources.getColor(R.color.page_text_blue));
        tipsText.setGravity(Gravity.CENTER);
        tipsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        tipsText.setCompoundDrawablePadding((int) DensityUtil.dpToPx(15f));
        View dividerLine = new View(getContext());
        int line_height = (int) getContext().getResources().getDimension(R.dimen.sub_divider_line_height);
        dividerLine.setBackgroundColor(getContext().getResources().getColor(R.color.divider_bg));
        sizeTipLayout.addView(dividerLine, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                line_height));
        LinearLayout sizeTipLayoutParent = new LinearLayout(getContext());
        sizeTipLayoutParent.setOrientation(LinearLayout.HORIZONTAL);
        sizeTipLayoutParent.setGravity(Gravity.CENTER);
        sizeTipLayoutParent.addView(tipsText,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        sizeTipLayout.addView(sizeTipLayoutParent,
                LayoutConstants.DEFAULT_PARAMS
        );
        // Tapping the bar opens page 4 of MainScene through PageFactory and logs a
        // Storage.JumpToClean event.
        sizeTipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InstanceCache.getInstance(PageFactory.class).showPage(InstanceCache.getInstance(MainScene.class), 4);
                Log2.logEvent("Storage.JumpToClean");
            }
        });
        detailLayout.addView(sizeTipLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));

        final Resources r = resources;
        setBackgroundColor(r.getColor(R.color.white));
        navBar.setBackgroundColor(r.getColor(R.color.page_background));
        summaryText.setBackgroundColor(r.getColor(R.color.storage_page_detailbar_bg));

        // Order matters here. Animators must exist before any updateCategory call, titles and the
        // summary need tabLabels, summaryText and detailPanel built above, and the chart measures
        // its labels only after they are set.
        startAnimators();
        refreshTitles();
        percentView.measureLabels();
        tabView.setListener(new OnSelectListener() {
            @Override
            public void onSelect(ItemHolder holder) {
                // The tap is ignored when there is a single tab or when the tapped tab is already
                // selected.
                if (tabLabels.size() <= 1)
                    return;
                int index = holder.position;
                if (selectedTab == index)
                    return;

                float[] newTabPercents = percentsFor(index);
                // Rewrites all four panel rows from the new tab's stored percents as size =
                // percent × tab total / 100, with negatives shown as 0. Example: 25% of a
                // 64,000,000,000-byte total gives 16,000,000,000 bytes.
                for (int i = 0; i < 4; ++i) {
                    long size = (long) ((double) newTabPercents[i] * totalFor(index) / 100.0);
                    if (size <= 0)
                        size = 0;

                    detailPanel.setMemSize(i, SizeFormatter.formatSize(size, true));
                    detailPanel.setPercent(i, new StringBuilder().append(SizeFormatter.roundToOneDecimal(newTabPercents[i] > 0 ? newTabPercents[i] : 0)).append("%").toString());
                }

                // Chart transitions are set up only once the scan has finished; before that, only
                // the panel text changes.
                if (!loading) {
                    // start is the old tab's live array, because selectedTab changes only further
                    // below.
                    float[] start = currentPercents();
                    for (int i = 0; i < 4; ++i) {
                        ValueAnimator animator = animators[i];
                        if (animator != null) {
                            float end = start[i];
                            boolean playing = animator.isPlaying();
                            // A running animation is stopped, and the value it had reached is kept
                            // so it can be written back into the old tab's array.
                            float starting = playing ? (Float) animator.getAnimatedValue() : 0;
                            if (playing)
                                animator.setFinished();
                            // Each animator now runs from the old tab's percent to the new one.
                            // The new tab's array entry is set back to that start value, and since
                            // these are the live arrays, the writes change the stored percents
                            // directly.
                            animator.setStartValue(end).setEndValue(newTabPercents[i]).setDurationZero();
                            newTabPercents[i] = end;
                            if (playing)
                                start[i] = starting;
                        }
                    }
                }

                // Changing selectedTab last makes currentPercents, currentTotal and the summary
                // read the new tab.
                selectedTab = index;
                updateSummary();
            }
        });
    }

    /**
     * Builds one tab without an SD card, or three with one (total, device, SD card). Each holder's
     * position is the tab index used by selectedTab, percentsFor and totalFor.
     */
    private TabView createTabView() {
        final int color = context.getResources().getColor(R.color.white);

        TabView tabView = new TabView(context);

        int count = 1;
        if (hasSdCard())
            count = 3;

        for (int i = 0; i < count; i++) {
            ItemHolder holder = new ItemHolder();
            TextView label = createLabel(context, textSize, color);
            label.setGravity(Gravity.CENTER);
            if (count > 1) {
                // Only multi-tab rows get a transparent background, and the label's padding is
                // kept.
                ViewHelper.setBackgroundKeepPadding(label, ViewHelper.createTransparentDrawable());
            }
            tabLabels.add(label);
            holder.view = label;
            holder.position = i;
            tabView.addTab(holder);
        }

        return tabView;
    }

    private static TextView createLabel(Context context, int textSize, int color) {
        TextView label = new TextView(context);
        // The size is given in pixels, because the callers pass values already converted from dp.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(color);
        label.setSingleLine();
        label.setTypeface( Typeface.create("Roboto-Thin",Typeface.NORMAL));
        return label;
    }


    private void startAnimators() {
        // Only missing animators are created, so repeated calls keep existing ones. Each ends at
        // frame 250 with quadratic ease-in-out and a StorageChartListener bound to its category
        // index.
        for (int i = 0; i < 4; i++) {
            if (animators[i] == null)
                animators[i] = ValueAnimator.ofFloat()
                        .setInterpolatorTwo(Easings.<Float>easeInOutQuadratic())
                        .setEndFrame(250)
                        .setRepeatMode(0)
                        .setListenerTwo(new StorageChartListener(this, i));
        }
    }

    private void refreshTitles() {
        final Resources resources = getResources();
        navBar.setTitle(resources.getString(R.string.external_space_title));

        // Label order must match the tab positions set in createTabView; a single tab is named
        // device storage.
        if (tabLabels.size() == 1) {
            tabLabels.get(0).setText(resources.getString(R.string.storage_device_storage));
        } else {
            tabLabels.get(0).setText(resources.getString(R.string.storage_total));
            tabLabels.get(1).setText(resources.getString(R.string.storage_device_storage));
            tabLabels.get(2).setText(resources.getString(R.string.storage_sdcard));
        }
        updateSummary();

        // Detail rows get the category names in the labels order.
        for (int i = 0; i < labels.size(); ++i) {
            detailPanel.setTitle(i, labels.get(i));
        }
    }

    @SuppressLint("DefaultLocale")
    final void updateSummary() {
        long total = currentTotal();
        long available;
        // Free bytes for the selected tab. Tab 0 adds the SD card only when one is present, and
        // any other index counts nothing as free.
        switch (selectedTab) {
            case 0:
                available = hasSdCard() ? internalFree + externalFree : internalFree;
                break;
            case 1:
                available = internalFree;
                break;
            case 2:
                available = externalFree;
                break;
            default:
                available = 0;
                break;
        }
        Resources resources = getResources();
        // Example: a total of 32,000,000,000 with 8,000,000,000 free gives used 24,000,000,000,
        // and rounding used × 100 / total gives 75%.
        long used = total - available;
        String labelSummary = String.format("%s: %s   %s: %s   %d%%",
                resources.getString(R.string.storage_total), SizeFormatter.formatSize(total, true),
                resources.getString(R.string.storage_used), SizeFormatter.formatSize(used, true),
                Math.round(used * 100D / total));

        summaryText.setText(labelSummary);
    }

    final boolean hasSdCard() {
        // True when the external and internal totals, or the free sizes, differ according to
        // SizeFormatter.isSameDisplaySize. After the constructor's fallback both pairs match, so
        // this returns false.
        return !SizeFormatter.isSameDisplaySize(externalTotal, internalTotal) || !SizeFormatter.isSameDisplaySize(externalFree, internalFree);
    }

    /**
     * Stores one category's percents for every tab, shows the selected tab's size and percent in
     * the panel, and retargets that category's animator. internal and external are byte counts on
     * each storage.
     */
    private void updateCategory(int index, long internal, long external) {
        // The old value is read before any write, because current may be the same array as
        // devicePercents or totalPercents.
        float[] current = currentPercents();
        float start = current[index];
        devicePercents[index] = toPercent(internal, internalTotal);
        float percent;
        // Example with an SD card: 4 GB of 16 GB internal is 25%, 8 GB of 32 GB external is 25%,
        // and 12 GB of 48 GB makes the total 25%. Without a card, the total entry copies the
        // device entry and sdcardPercents is left as it was.
        if (hasSdCard()) {
            sdcardPercents[index] = toPercent(external, externalTotal);
            percent = toPercent(internal + external, internalTotal + externalTotal);
        } else {
            percent = devicePercents[index];
        }
        totalPercents[index] = percent;
		
		long currentSize;
		float tabPercent;
		
        switch (selectedTab) {
            case 0:
                if (hasSdCard())
                    currentSize = internal + external;
                else
                    currentSize = internal;
                tabPercent = totalPercents[index];
                break;
            case 1:
                currentSize = internal;
                tabPercent = devicePercents[index];
                break;
            case 2:
                currentSize = external;
                tabPercent = sdcardPercents[index];
                break;
            // A selectedTab outside 0..2 leaves the panel and the animator untouched.
            default:
                return;
        }

        detailPanel.setMemSize(index,SizeFormatter.formatSize(currentSize,true));
        String percentValue = String.format("%s%%", SizeFormatter.roundToOneDecimal(tabPercent));
        detailPanel.setPercent(index,percentValue);

        // The chart animates towards the combined percentage of this category
        ValueAnimator animator = animators[index];
        // The running animation is stopped before its start and end change; start is the value the
        // selected tab held before this update.
        animator.setFinished();
        animator.setStartValue(start).setEndValue(percent);
        if (!loading)
            animator.setDurationZero();
    }

    /**
     * Returns the live arrays, not copies, so callers that write into the result change the stored
     * percents. An index outside 0..2 gives null.
     */
    final float[] percentsFor(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return totalPercents;
            case 1:
                return devicePercents;
            case 2:
                return sdcardPercents;
        }
        return null;
    }

    final float[] currentPercents() {
        return percentsFor(selectedTab);
    }

    /**
     * Divides in double and then scales; for example, 4,000,000,000 of 16,000,000,000 gives 25.0.
     */
    private static float toPercent(long size, long total) {
        return (float) ((size / (double) total)) * 100f;
    }

    /**
     * Byte total for a tab, or 0 for an index outside 0..2. Tab 0 sums both storages only when
     * hasSdCard is true.
     */
    final long totalFor(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return hasSdCard() ? internalTotal + externalTotal : internalTotal;
            case 1:
                return internalTotal;
            case 2:
                return externalTotal;
        }
        return 0;
    }

    final long currentTotal() {
        return totalFor(selectedTab);
    }

    /**
     * Feeds the chart the category labels, the selected tab's percents and that tab's total bytes.
     */
    private ValueProvider percentDataSource = new ValueProvider() {
        @Override
        public String getLabel(int index) {
            return labels.get(index);
        }

        @Override
        public float[] getPercents() {
            // Returns the selected tab's live array, so the chart sees category updates and tab
            // switches without copying.
            return currentPercents();
        }

        @Override
        public long getTotalSize() {
            return currentTotal();
        }
    };

    @Override
    public final void onDismiss(boolean animated, PooledMap args) {
        // The scan runs only on the first call; later calls do nothing.
        if (!started) {
            // The available category needs no scan, so it is set at once from the free byte
            // counts.
            updateCategory(3, internalFree, externalFree);

            loading = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getMediaSize is called with second argument 0 for the internal figures and 1
                    // for the external ones, and the three first-argument values are summed for
                    // each.
                    long media = FileUtils.getMediaSize(2, 0) + FileUtils.getMediaSize(0, 0);
                    long total = FileUtils.getMediaSize(1, 0) + media;

                    long mediao = FileUtils.getMediaSize(2, 1) + FileUtils.getMediaSize(0, 1);
                    long totalo = FileUtils.getMediaSize(1, 1) + mediao;

                    // Without a separate SD card the external sizes are counted with the internal ones
                    if (!hasSdCard() && total != totalo) {
                        total += totalo;
                        totalo = 0;
                    }

                    final long finalTotal = total;
                    final long finalTotalo = totalo;

                    // Each result is posted to the main looper because updateCategory touches
                    // views. The posts run in order: media, then apps, then other.
                    MainLooperScheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCategory(0, finalTotal, finalTotalo);
                        }
                    });

                    AppSizeInfo appSizeInfo = PackageUtils.getAppSizes();
                    // A null result is replaced by a new AppSizeInfo, so the posted runnables can
                    // still read its fields.
                    if (appSizeInfo == null)
                        appSizeInfo = new AppSizeInfo();
                    final AppSizeInfo info = appSizeInfo;
                    MainLooperScheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCategory(1, info.internalSize, info.otherSize);
                        }
                    });

                    MainLooperScheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Other is used space minus media and apps, per storage. Example: 16
                            // GB internal with 4 GB free is 12 GB used; subtracting 3 GB of media
                            // and 2 GB of apps leaves 7 GB.
                            long internalOther = internalTotal - internalFree - finalTotal - info.internalSize;
                            long externalOther = (externalTotal - externalFree) - finalTotalo - info.otherSize;
                            updateCategory(2, internalOther, externalOther);

                            percentView.stopAnimations();
                            // Turns the chart's angle boundaries into slices: slices 0 to 2 are
                            // differences of consecutive entries, and slice 3 takes what is left
                            // of 360. Example: boundaries 0, 90, 180, 270 give 90° each, which is
                            // 25% each after × 100 / 360.
                            float[] angles = percentView.getPercents();
                            float left = 360f;
                            for (int i = 0; i < 4; i++) {
                                float percent;
                                if (i == 3)
                                    percent = left;
                                else
                                    percent = angles[i + 1] - angles[i];
                                left -= percent;
                                // Each animator's start is set to the slice the chart was showing
                                // when it was stopped.
                                animators[i].setStartValue(percent * 100 / 360f).setDurationZero();
                            }
                        }
                    });

                    // Cleared after the three posts are queued; from then on, tab switches set up
                    // chart transitions.
                    loading = false;
                }
            }).start();

            // The chart's startup animation runs on the main thread while the scan thread works.
            percentView.startAnimations();
            started = true;
        }
    }

    private OnClickListener backListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Returns to the previous page through the shared PageFactory instance.
            InstanceCache.getInstance(PageFactory.class).goBack();

        }
    };
    }
