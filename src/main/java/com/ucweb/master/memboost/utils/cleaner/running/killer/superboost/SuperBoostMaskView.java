/*
 * Builds the full-screen mask shown while apps are force-stopped: a large released-memory counter,
 * a " k/n" progress line, tips, the current app's icon and name, and a button that collapses or
 * expands the mask. setParams loads the list and shows its first item. Each nextItem adds the
 * previous item's memory to releasedBytes and animates the counter toward the new total through
 * one reused ValueAnimator. The toggle button drives a four-state cycle whose transitional states
 * end in the shared animator's onEnd listener.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer.superboost;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.master.base.log.Log2;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.flux.animation.AnimatorSet;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.animation.ValueAnimator;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.util.LayoutConstants;
import com.ucweb.ui.vector.VectorDrawable;
import com.ucweb.ui.view.ProImageView;

import mobi.uclean.R;

import java.util.ArrayList;
import java.util.List;

public class SuperBoostMaskView extends FrameLayout {
    /**
     * Every size except APP_NAME_TEXT_MAX_WIDTH is a pixel value converted from dp in the static
     * block. Each package-visible one is used by toggleMask for animation targets or text size.
     */
    private static final int PADDING_HORIZONTAL;
    private static final int TOP_MARGIN_SMALL;
    private static final int RIGHT_MARGIN;
    private static final int LEFT_MARGIN;
    private static final int TOGGLE_TEXT_SIZE;
    private static final int ICON_SIZE;
    static final int EXPANDED_HEIGHT;
    static final int COLLAPSED_OFFSET_X;
    static final int SUB_OFFSET_X;
    static final int SUB_OFFSET_Y;
    private static final int SMALL_ICON_SIZE;
    private static final int ICON_MARGIN;
    private static final int TIP_TEXT_SIZE;
    private static final int PADDING_SMALL;
    private static final int STATUS_TEXT_SIZE;
    private static final int BOOST_ICON_SIZE;
    private static final int APP_NAME_TEXT_SIZE;
    /**
     * Raw pixels: unlike the other sizes it does not go through dpToPx, so the app name's width
     * cap does not scale with density.
     */
    private static final int APP_NAME_TEXT_MAX_WIDTH = 440;
    private static final int TITLE_TEXT_SIZE;
    static final int SUBTITLE_TEXT_SIZE;
    static final int LARGE_TEXT_SIZE;
    static final int CIRCLE_SIZE;
    static final int CONTAINER_HEIGHT;
    private ProImageView tipsIcon;
    /**
     * Height taken from the last onMeasure; toggleMask reads it only when it first builds the
     * animator.
     */
    int measuredHeight;
    private LinearLayout toggleButton;
    ProImageView toggleIcon;
    TextView toggleText;
    /**
     * subContainerMarginTop and tipsMarginBottom are read from dimension resources in the
     * constructor and reused later as animation offsets.
     */
    int subContainerMarginTop;
    int tipsMarginBottom;
    private int clearSizeMarginTop;
    FrameLayout backgroundLayer;
    FrameLayout rootContainer;
    TextView sizeText;
    /**
     * Counter animator, created lazily by the first showItem and retargeted for each later item.
     */
    ValueAnimator updateTimer;
    TextView countText;
    private TextView progressText;
    LinearLayout progressContainer;
    private ImageView appIcon;
    private TextView appNameText;
    private TextView appStatusText;
    private LinearLayout appInfoContainer;
    private TextView tipsText;
    LinearLayout tipsContainer;
    private LinearLayout bottomBar;
    /**
     * Private copy of the list given to setParams, so later changes to the caller's list do not
     * reach it.
     */
    private List<RunningProcess> processList = new ArrayList();
    /**
     * Sum of the memory of items already passed by nextItem; the item on screen is not included.
     */
    private long releasedBytes = 0L;
    private int currentIndex = 0;
    private int totalCount = 0;
    /**
     * Toggle cycle: a click in 1 collapses and sets 2, the animation end sets 3; a click in 3
     * expands and sets 4, the animation end sets 1. Clicks in 2 or 4 fall to default, so a tap
     * during an animation does nothing.
     */
    int state = 1;
    /**
     * Built by the first toggleMask call and reused for both directions.
     */
    AnimatorSet animator;
    private OnClickListener clickListener = new OnClickListener(){
        @Override
        public final void onClick(View v) {
            switch(state) {
                case 1:
                    Log2.logEventWithArgs("superboot.page", "layout.switch.btn", "shrink");
                    toggleMask(true);
                    state = 2;
                    break;
                case 3:
                    Log2.logEventWithArgs("superboot.page", "layout.switch.btn", "expand");
                    toggleMask(false);
                    state = 4;
                    break;
                default:
                    break;
            }
        }
    };

    static 
    {
        PADDING_HORIZONTAL = DensityUtil.dpToPx(12F);
        TOP_MARGIN_SMALL = DensityUtil.dpToPx(12F);
        RIGHT_MARGIN = DensityUtil.dpToPx(12F);
        LEFT_MARGIN = DensityUtil.dpToPx(8F);
        TOGGLE_TEXT_SIZE = DensityUtil.dpToPx(14F);
        ICON_SIZE = DensityUtil.dpToPx(16F);
        EXPANDED_HEIGHT = DensityUtil.dpToPx(136F);
        COLLAPSED_OFFSET_X = DensityUtil.dpToPx(48F);
        SUB_OFFSET_X = DensityUtil.dpToPx(36F);
        SUB_OFFSET_Y = DensityUtil.dpToPx(36F);
        SMALL_ICON_SIZE = DensityUtil.dpToPx(24F);
        ICON_MARGIN = DensityUtil.dpToPx(8F);
        TITLE_TEXT_SIZE = DensityUtil.dpToPx(56F);
        SUBTITLE_TEXT_SIZE = DensityUtil.dpToPx(18F);
        LARGE_TEXT_SIZE = DensityUtil.dpToPx(28F);
        TIP_TEXT_SIZE = DensityUtil.dpToPx(14F);
        PADDING_SMALL = DensityUtil.dpToPx(4F);
        STATUS_TEXT_SIZE = DensityUtil.dpToPx(16F);
        BOOST_ICON_SIZE = DensityUtil.dpToPx(43F);
        APP_NAME_TEXT_SIZE = DensityUtil.dpToPx(16F);
        CIRCLE_SIZE = DensityUtil.dpToPx(178F);
        CONTAINER_HEIGHT = DensityUtil.dpToPx(178F);
    }

    public SuperBoostMaskView(Context context) {
        super(context);
        Resources resources = getResources();
        // sizeText, progressContainer and tipsContainer take their offsets from these three
        // margins, and toggleMask reuses two of them in its targets.
        clearSizeMarginTop = resources.getDimensionPixelSize(R.dimen.super_mask_clear_size_margin_top);
        subContainerMarginTop = resources.getDimensionPixelSize(R.dimen.super_mask_sub_container_margin_top);
        tipsMarginBottom = resources.getDimensionPixelSize(R.dimen.super_tips_view_margin_bottom);
        // Fills the view and holds the toggle button; toggleMask animates it with the type 101
        // transition.
        backgroundLayer = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams10 = new FrameLayout.LayoutParams(-1, -1, 80);
        backgroundLayer.setLayoutParams(layoutParams10);
        toggleIcon = new ProImageView(context);
        LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
        toggleIcon.setLayoutParams(layoutParams14);
        toggleText = new TextView(context);
        toggleText.setGravity(17);
        toggleText.setTextSize(0, TOGGLE_TEXT_SIZE);
        LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams9.leftMargin = LEFT_MARGIN;
        toggleText.setLayoutParams(layoutParams9);
        // Clicks go to clickListener, which only acts in state 1 or 3.
        toggleButton = new LinearLayout(context);
        toggleButton.setGravity(17);
        toggleButton.setOnClickListener(clickListener);
        FrameLayout.LayoutParams layoutParams11 = new FrameLayout.LayoutParams(-2, -2, 53);
        layoutParams11.topMargin = TOP_MARGIN_SMALL;
        layoutParams11.rightMargin = RIGHT_MARGIN;
        toggleButton.setLayoutParams(layoutParams11);
        toggleButton.addView(toggleIcon);
        toggleButton.addView(toggleText);
        backgroundLayer.addView(toggleButton);
        sizeText = new TextView(context);
        sizeText.setGravity(17);
        sizeText.setTextSize(0, TITLE_TEXT_SIZE);
        FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams(-1, -2, 49);
        layoutParams7.topMargin = clearSizeMarginTop;
        sizeText.setLayoutParams(layoutParams7);
        progressText = new TextView(context);
        progressText.setTextSize(0, SUBTITLE_TEXT_SIZE);
        countText = new TextView(context);
        countText.setTextSize(0, SUBTITLE_TEXT_SIZE);
        // Holds the percent label and the count text; its position inside rootContainer is sampled
        // by toggleMask as the base for its collapse targets.
        progressContainer = new LinearLayout(context);
        progressContainer.setGravity(1);
        FrameLayout.LayoutParams layoutParams8 = new FrameLayout.LayoutParams(-2, -2, 49);
        layoutParams8.topMargin = subContainerMarginTop;
        progressContainer.setLayoutParams(layoutParams8);
        progressContainer.addView(progressText);
        progressContainer.addView(countText);
        tipsIcon = new ProImageView(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(SMALL_ICON_SIZE, SMALL_ICON_SIZE);
        layoutParams3.rightMargin = ICON_MARGIN;
        tipsIcon.setLayoutParams(layoutParams3);
        tipsText = new TextView(context);
        tipsText.setTextSize(0, TIP_TEXT_SIZE);
        tipsContainer = new LinearLayout(context);
        tipsContainer.setGravity(81);
        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(-2, -2, 81);
        layoutParams4.bottomMargin = tipsMarginBottom;
        tipsContainer.setLayoutParams(layoutParams4);
        tipsContainer.addView(tipsIcon);
        tipsContainer.addView(tipsText);
        appIcon = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BOOST_ICON_SIZE, BOOST_ICON_SIZE);
        appIcon.setLayoutParams(layoutParams);
        appNameText = new TextView(context);
        // Long app names stay on one line and are cut with an ellipsis at the end once they pass
        // the width cap.
        appNameText.setSingleLine();
        appNameText.setEllipsize(TextUtils.TruncateAt.END);
        appNameText.setMaxWidth(APP_NAME_TEXT_MAX_WIDTH);
        appNameText.getPaint().setFakeBoldText(true);
        appNameText.setTextSize(0, APP_NAME_TEXT_SIZE);
        appStatusText = new TextView(context);
        appStatusText.setTextSize(0, STATUS_TEXT_SIZE);
        appInfoContainer = new LinearLayout(context);
        appInfoContainer.setOrientation(LinearLayout.VERTICAL);
        appInfoContainer.setPadding(PADDING_SMALL, 0, 0, 0);
        appInfoContainer.setGravity(17);
        appInfoContainer.addView(appNameText);
        appInfoContainer.addView(appStatusText);
        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(17);
        // Has the fixed CONTAINER_HEIGHT, the same value toggleMask subtracts in several targets.
        bottomBar.setLayoutParams(new FrameLayout.LayoutParams(-1, CONTAINER_HEIGHT, 80));
        bottomBar.addView(appIcon);
        bottomBar.addView(appInfoContainer, new LinearLayout.LayoutParams(-2, -2));
        // FrameLayout draws children in the order added, so backgroundLayer is at the back and
        // bottomBar is drawn over the rest.
        rootContainer = new FrameLayout(context);
        rootContainer.addView(backgroundLayer);
        rootContainer.addView(sizeText);
        rootContainer.addView(progressContainer);
        rootContainer.addView(tipsContainer);
        rootContainer.addView(bottomBar);
        addView(rootContainer, new FrameLayout.LayoutParams(-1, -1));
        setFocusableInTouchMode(true);


        Resources resources1 = this.getResources();
        // These labels are set once. Later changes touch only sizeText, countText, the app icon
        // and name, and the toggle text.
        this.countText.setText(resources1.getString(R.string.memory_released));
        this.tipsText.setText(resources1.getString(R.string.memory_tips));
        this.appStatusText.setText(resources1.getString(R.string.pending_force_stop));
        this.progressText.setText(resources1.getString(R.string.cleaning_apps_percent));
        this.toggleText.setText(resources1.getString(R.string.fold_mask));
        Resources resources2 = this.getResources();
        this.bottomBar.setBackgroundColor(-1);
        this.backgroundLayer.setBackgroundColor(resources2.getColor(R.color.page_background));
        this.toggleButton.setBackgroundDrawable(resources2.getDrawable(R.drawable.sub_title_bg));
        this.toggleButton.setPadding(PADDING_HORIZONTAL, 0, PADDING_HORIZONTAL, 0);
        this.toggleText.setTextColor(resources2.getColor(R.color.white));
        // icons are looked up in the theme by numeric key
        this.toggleIcon.setImage(((VectorDrawable) ThemeManager.getTheme().getDrawable(1566718973))
                .setTintColor(-1));
        this.tipsIcon.setImage(((VectorDrawable) ThemeManager.getTheme().getDrawable(1361174163))
                .setTintColor(-1));
        this.appNameText.setTextColor(resources2.getColor(R.color.primary_textcolor));
        this.appStatusText.setTextColor(resources2.getColor(R.color.force_stop_text));
        this.progressText.setTextColor(resources2.getColor(R.color.white));
        this.countText.setTextColor(resources2.getColor(R.color.white));
        this.sizeText.setTextColor(resources2.getColor(R.color.white));
        this.tipsText.setTextColor(resources2.getColor(R.color.white));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height from the spec is kept, taken before the children are measured.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setParams(List<RunningProcess> list) {
        // Index, total and released bytes are all reset, so a second call restarts the display
        // from the new first item.
        processList.clear();
        processList.addAll(list);
        currentIndex = 0;
        totalCount = processList.size();
        releasedBytes = 0L;
        // An empty list skips showItem, leaving the previous screen contents in place.
        if(processList != null && processList.size() > 0) {
            showItem((RunningProcess)processList.get(0));
        }
    }

    /**
     * The index is advanced before the bounds check. Calls past the last item still increment it
     * but change nothing on screen. The memory of the item left behind is added to releasedBytes
     * before the next one is displayed.
     */
    public final void nextItem() {
        // Example with items of 10 MB and 20 MB. setParams shows the first, and the counter runs
        // from 0 to 10 MB. The first nextItem sets currentIndex to 1 and releasedBytes to 10 MB,
        // and the counter runs toward 30 MB. A second call sets it to 2, which exceeds totalCount
        // − 1, so nothing is shown.
        ++currentIndex;
        if(processList != null && currentIndex <= totalCount - 1) {
            RunningProcess runningProcess = processList.get(currentIndex);
            releasedBytes = releasedBytes + processList.get(currentIndex - 1).getMemory();
            showItem(runningProcess);
        }
    }

    private void toggleMask(boolean collapse) {
        // Container positions and measuredHeight are sampled on the first toggle only; later
        // layout changes do not move the targets.
        if (animator == null) {
            // Both positions are relative to rootContainer and are subtracted from the fixed
            // offsets in the collapse targets.
            Point point = LayoutConstants.getRelativePosition(progressContainer, rootContainer);
            Point point2 = LayoutConstants.getRelativePosition(tipsContainer, rootContainer);
            // Four groups run together: rootContainer with sizeText, progressContainer,
            // tipsContainer, and backgroundLayer going from measuredHeight to CIRCLE_SIZE +
            // CONTAINER_HEIGHT. Example at a density of 2, with point.x 200, measuredHeight 1920
            // and subContainerMarginTop 400. The progress targets are 96 − 200 = −104 and 1920 −
            // 400 − 272 − 356 = 892. The tips targets are SUB_OFFSET_X − point2.x and
            // tipsMarginBottom − SUB_OFFSET_Y − CONTAINER_HEIGHT.
            animator = AnimatorSet.of(new Transition[] {
                AnimatorSet.of(new Transition[] {
                    TransitionSet.createWithType(2, new Object[] {
                        rootContainer
                    }).setStartTarget(Integer.valueOf(0))
                        .setEndTarget(Integer.valueOf(CONTAINER_HEIGHT)), 
                    TransitionSet.createWithType(12, new Object[] {
                        sizeText
                    }).setStartTarget(Integer.valueOf(1))
                        .setEndTarget(Integer.valueOf(0))
                    })
                    .setRepeatCount(100)
                    .applyInterpolator(Easings.easeInPower(2.5F)),
                AnimatorSet.of(new Transition[] {
                    TransitionSet.createWithType(1, new Object[0]).applyInterpolator(Easings.easeOutPower(5.5F))
                        .setEndTarget(Integer.valueOf(COLLAPSED_OFFSET_X - point.x))
                        .setStartTarget(Integer.valueOf(0)),
                    TransitionSet.createWithType(2, new Object[0]).applyInterpolator(Easings.easeOutPower(1.5F))
                        .setEndTarget(Integer.valueOf(measuredHeight - subContainerMarginTop - EXPANDED_HEIGHT - CONTAINER_HEIGHT))
                        .setStartTarget(Integer.valueOf(0))
                    })
                    .setRepeatCount(350)
                    .setValues(new Object[] {
                        progressContainer
                    }),
                AnimatorSet.of(new Transition[] {
                    TransitionSet.createWithType(1, new Object[0]).applyInterpolator(Easings.easeOutPower(5.5F))
                        .setEndTarget(Integer.valueOf(SUB_OFFSET_X - point2.x))
                        .setStartTarget(Integer.valueOf(0)),
                    TransitionSet.createWithType(2, new Object[0]).applyInterpolator(Easings.easeOutPower(1.5F))
                        .setEndTarget(Integer.valueOf(tipsMarginBottom - SUB_OFFSET_Y - CONTAINER_HEIGHT))
                        .setStartTarget(Integer.valueOf(0))
                    })
                    .setRepeatCount(350)
                    .setValues(new Object[] {
                        tipsContainer
                    }),
                TransitionSet.createWithType(101, new Object[] {
                    backgroundLayer
                }).setEndTarget(Integer.valueOf(CIRCLE_SIZE + CONTAINER_HEIGHT))
                    .setStartTarget(Integer.valueOf(measuredHeight))
                    .applyInterpolator(Easings.easeOutPower(1.5F))
                    .setLoopDelay(350)
                }).setListener(
                new TransitionListener() {
                @Override
                public final void onEnd(Transition transition, boolean animationEnd) {
                    // Runs when the shared animator ends. It completes state 2 or 4 and swaps the
                    // button label, and it ignores ends in states 1 and 3.
                    switch(state) {
                        case 2:
                            toggleText.setText(getResources().getString(R.string.expand_mask));
                            state = 3;
                            return;
                        case 4:
                            toggleText.setText(getResources().getString(R.string.fold_mask));
                            state = 1;
                            return;
                        default:
                            return;
                    }
                }
            });
        }
        // The icon changes before the animation starts; expanding restores the theme key used in
        // the constructor.
        toggleIcon.setImage(((VectorDrawable) ThemeManager.getTheme().getDrawable(
            collapse ? 1421528382 : 1566718973
            )).setTintColor(-1));
        // The count text grows to LARGE_TEXT_SIZE while collapsed and returns to
        // SUBTITLE_TEXT_SIZE on expand.
        countText.setTextSize(0, collapse ? LARGE_TEXT_SIZE : SUBTITLE_TEXT_SIZE);
        // The single cached animator serves both directions: collapse passes false to
        // setAutoReverse and expand passes true, before reverseChildren is called.
        animator.setAutoReverse(!collapse).reverseChildren();
    }

    private void showItem(RunningProcess process) {
        // A null process skips the icon and label but still updates the count and counter.
        if(process != null) {
            appIcon.setImageDrawable(process.getIcon());
            appNameText.setText(process.getLabel());
        }

        // Created once per view with an end frame of 5000. On each update its listener writes the
        // animated int value to sizeText through formatSizeWithUnit, a different formatter from
        // the immediate text below.
        if(updateTimer == null) {
            updateTimer = ValueAnimator.ofInt().setEndFrame(5000).setListenerTwo(new TransitionListener() {
                @Override
                public final void onUpdate(Transition transition) {
                    sizeText.setText(SizeFormatter.formatSizeWithUnit(updateTimer.getIntValue()));
                }
            });
        }

        // Negative indexes display as the first item; with currentIndex 2 and totalCount 5 the
        // text is " 3/5".
        countText.setText(" " + (1 + (currentIndex < 0?0:currentIndex)) + "/" + totalCount);
        // The total appears at once as releasedBytes, and the timer's updates then overwrite it.
        sizeText.setText(SizeFormatter.formatSize(releasedBytes, true));
        // Only an index inside the list retargets the counter.
        if(processList != null && currentIndex <= -1 + processList.size()) {
            long startValue;
            long endValue;
            // The first item always counts up from zero, whatever value the timer last reached.
            if(currentIndex <= 0) {
                startValue = 0L;
                endValue = processList.get(0).getMemory();
            } else {
                // Later items count on from whatever value the previous animation had reached. The
                // end value is releasedBytes (the items before this one) plus this item's memory.
                startValue = (long)updateTimer.getIntValue();
                endValue = releasedBytes + processList.get(currentIndex).getMemory();
            }

            // The same timer is reused rather than recreated: setFinished comes before the new
            // start and end values, then setRepeatForever.
            updateTimer.setFinished().setStartValue(Long.valueOf(startValue)).setEndValue(Long.valueOf(endValue)).setRepeatForever();
        }

    }
}
