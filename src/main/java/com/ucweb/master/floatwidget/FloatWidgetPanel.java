/*
 * Shows a full-screen floating panel that reports memory use and the running-app count, plays a
 * "boosting" animation while a process cleaner runs, then animates the before/after numbers and
 * reveals a paged grid of shortcut apps. The constructor builds every child view, starts the
 * cleaner and wires the click and key handlers. onMeasure sizes each child as a share of one base
 * size, and the first layout pass starts the opening animation. One `stage` field drives a state
 * machine that the transition listeners and the cleaner's event listener advance in turn, and
 * whichever of "animation reached its end" or "data ready" happens second triggers animateReveal.
 * Mode changes are reported through the shared FloatWidgetState instance from InstanceCache.
 */
package com.ucweb.master.floatwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.boostbox.data.ShortcutInfo;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.boostbox.process.ProcessRecord;
import com.ucweb.master.boostbox.process.ProcessScanner;
import com.ucweb.master.floatwidget.state.FloatWidgetState;
import com.ucweb.master.main.MainActivity;
import com.ucweb.master.memboost.cleaner.running.ProcessCleaner;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.ui.view.PositionListener;
import com.ucweb.master.ui.view.ViewFlinger;
import com.ucweb.master.utils.ProcessMemoryUtils;
import com.ucweb.ui.flux.animation.AnimatorSet;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.animation.ValueAnimator;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;
import com.ucweb.ui.flux.util.compat.FrameLayoutCompat;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.util.LayoutConstants;
import com.ucweb.ui.view.ProImageView;
import com.ucweb.ui.vector.VectorDrawable;

import java.util.List;

import mobi.uclean.R;

/**
 * Panel root that hosts the app pager, logo, title and content card as direct children. Each child
 * is created with zero-size bottom-gravity params, and onMeasure gives it its real size and
 * offsets through LayoutConstants.layout.
 */
public class FloatWidgetPanel
        extends FrameLayoutCompat {
    // 浮窗的状态
    private static final int STAGE_INITIAL      = 1;
    private static final int STAGE_OPEN         = 2;
    private static final int STAGE_BOOSTING     = 3;
    private static final int STAGE_ANIMATION    = 4;
    private static final int STAGE_DATA_READY   = 5;
    private static final int STAGE_ACTIVE       = 6;
    private static final int STAGE_COMPLETE     = 7;

    // 浮窗的移动方向 从右到左 从左到右
    private static final int DIRECTION_RIGHT = 0;
    /**
     * DIRECTION_DOWN makes onLayout negate both slide-in start offsets, so the content enters from
     * the opposite side.
     */
    private static final int DIRECTION_DOWN  = 1;

    /**
     * Lifecycle: INITIAL goes to OPEN on first layout, or to DATA_READY if the data already
     * arrived. OPEN goes to BOOSTING when the opening numbers animation ends, and BOOSTING goes to
     * ANIMATION when the boost step stops. OPEN or ANIMATION goes to DATA_READY on the data event.
     * DATA_READY or BOOSTING goes to ACTIVE when animateReveal starts, and ACTIVE goes to COMPLETE
     * when the pager's reveal transition ends. Only COMPLETE enables the arrow, content and
     * page-preload handlers.
     */
    int stage = STAGE_INITIAL;
    /**
     * Set when the cleaner's data event arrives before the first layout, because at that point
     * there is no animation to wait for. onLayout reads it to jump straight to STAGE_DATA_READY.
     */
    private boolean dataPending;
    private int direction = DIRECTION_RIGHT;

    /**
     * Kept for creating child views and for starting MainActivity from openMainActivity.
     */
    Context context;

    // 浮窗的内容面板
    FrameLayout contentLayout;
    // 主页的数据
    int memPercent;
    /**
     * Running-process count taken at construction. animateReveal compares it with a fresh count
     * and animates the displayed number down from it.
     */
    int appCount;

    // 进程清理器
    private ProcessCleaner cleaner;
    /**
     * Holds FloatWidgetGrid pages of four shortcuts each. Only the first page loads icons at once,
     * and the others load when the previous page is selected.
     */
    ViewFlinger appPager;

    // 浮窗的图标
    ProImageView iconView;
    TextView titleView;

    // 浮窗的上半部分
    FloatWidgetBackground background;
    /**
     * boostingText and speedText are laid out at the same spot. boostingText slides away during
     * the reveal, and speedText slides in with the result message.
     */
    TextView boostingText;
    TextView speedText;
    TextView percentText;
    private ProImageView arrowButton;
    private TextView percentSignText;
    View ramDivider;
    private TextView ramLabel;

    // 浮窗的底部
    TextView appCountText;
    TextView plusText;
    View appsDivider;
    private TextView appsLabel;

    /**
     * Built once in mainListener and restarted by collapseListener, so the boost and fade steps
     * alternate until the cleaner reports data.
     */
    AnimatorSet boostAnimator;
    AnimatorSet fadeAnimator;
    /**
     * Time of the last recordBackTime call. A back key pressed within 500 ms of it does not close
     * the panel.
     */
    long backTime;

    /**
     * Everything is created invisible or at its start state here. The animations are only started
     * from onLayout, once sizes are known.
     */
    public FloatWidgetPanel(Context hostContext) {
        super(hostContext);
        // 允许获取焦点
        setFocusableInTouchMode(true);

        // 获取Context
        this.context = hostContext;

        // 设置浮窗的移动方向
        direction = DIRECTION_RIGHT;
        // 设置app的总数
        appCount = countApps();
        //设置内存的占比
        memPercent = usedMemoryPercent();

        // 扫描清理的进行中否 并实时监听cleaner
        cleaner = new ProcessCleaner(2);
        // The listener is added before start(), so any event the cleaner emits once running
        // reaches memoryListener.
        cleaner.getObserver().addListener(memoryListener);
        cleaner.start();

        // 设置浮窗的背景
        setBackgroundColor(getResources().getColor(R.color.screen_mask));

        // 加载常用应用的主页
        appPager = new ViewFlinger(hostContext);
        appPager.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Stays hidden until the logo animation in animateReveal stops and makes it visible.
        ViewPropertyProxy.setVisibility(appPager, View.INVISIBLE);
        loadAppPages(hostContext);

        // 主页UCLEAN主题的图标
        final int color = getResources().getColor(R.color.white);
        iconView = new ProImageView(hostContext);
        // Zero size is a placeholder; onMeasure supplies the real width and height on every pass.
        iconView.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM));
        iconView.setImage(((VectorDrawable) ThemeManager
                .getTheme().getDrawable(1390771529))
                .setTintColor(color));
        ViewPropertyProxy.setVisibility(iconView, View.INVISIBLE);

        // 主页UCLEAN主题的Title
        titleView = new TextView(hostContext);
        titleView.setTextColor(color);
        titleView.setText("UClean");
        titleView.setSingleLine();
        titleView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        titleView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ViewPropertyProxy.setVisibility(titleView, View.INVISIBLE);

        // 正文部分
        contentLayout = new FrameLayout(context);
        contentLayout.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM));
        contentLayout.setBackgroundColor(0xff4c5b68);
        // 背景控件
        background = new FloatWidgetBackground(this, hostContext);
        background.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM));
        ViewPropertyProxy.setVisibility(background, View.INVISIBLE);

        // 上方部分
        final int textColor = getResources().getColor(R.color.white);
        boostingText = createTitleView(hostContext, textColor, "Boosting...");
        speedText = createTitleView(hostContext, textColor, "Speed up 12% for you!");
        // Hidden until the reveal animation's stop listeners show it, so it does not overlap
        // boostingText during the boost.
        ViewPropertyProxy.setVisibility(speedText, View.INVISIBLE);
        arrowButton = new ProImageView(hostContext);
        arrowButton.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM));
        arrowButton.setImage(((VectorDrawable) ThemeManager
                .getTheme().getDrawable(1549594609))
                .setTintColor(textColor));

        // 中间部分
        percentText = createValueView(hostContext, textColor, memPercent);
        percentSignText = createUnitView(hostContext, textColor, "%");
        ramDivider = createDividerView(hostContext, textColor);
        ramLabel = createLabelView(hostContext, textColor, "RAM");

        // 下方部分
        appCountText = createValueView(hostContext, textColor, appCount <= 99 ? appCount : 99);
        plusText = createUnitView(hostContext, textColor, "+");
        appsDivider = createDividerView(hostContext, textColor);
        appsLabel = createLabelView(hostContext, textColor, "APPs");

        // 隐藏APP数目的+号
        if (appCount <= 99) {
            ViewPropertyProxy.setVisibility(plusText, View.INVISIBLE);
        }

        // 添加源控件
        contentLayout.addView(background);
        contentLayout.addView(boostingText);
        contentLayout.addView(speedText);
        contentLayout.addView(arrowButton);
        contentLayout.addView(percentText);
        contentLayout.addView(percentSignText);
        contentLayout.addView(ramLabel);
        contentLayout.addView(ramDivider);
        contentLayout.addView(appCountText);
        contentLayout.addView(plusText);
        contentLayout.addView(appsDivider);
        contentLayout.addView(appsLabel);
        // 添加常用应用的主页控件
        addView(appPager);
        // 添加logo
        addView(iconView);
        // 添加标签
        addView(titleView);
        // 添加内容页
        addView(contentLayout);

        // 切换到第几个主页
        appPager.setOnScreenChangeListener(new PositionListener() {
            @Override
            public void onPositionSelected(int position) {
                // Icons of the next page are loaded just before it can be swiped in. With three
                // screens, selecting position 0 loads screen 1, and selecting the last screen
                // loads nothing because position + 1 reaches the screen count.
                switch (stage) {
                    case STAGE_COMPLETE: {
                        if (position + 1 >= appPager.getScreenCount()) {
                            break;
                        }
                        // 加载下一页的应用图标
                        FloatWidgetGrid grid = (FloatWidgetGrid) appPager
                                .getScreenAt(position + 1);
                        if (grid != null) {
                            grid.loadIcons();
                        }
                        break;
                    }
                }
            }
        });

        // 从浮窗转到主页面
        arrowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (stage) {
                    case STAGE_COMPLETE: {
                        // This path passes entry id 7 and sets mode 3. It differs from a content
                        // tap, which passes no entry id and sets mode 2.
                        openMainActivity(7);
                        InstanceCache.getInstance(FloatWidgetState.class).setMode(3);
                        break;
                    }
                }
            }
        });

        // 进入UClean主页
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (stage) {
                    case STAGE_COMPLETE: {
                        openMainActivity(-1);
                        InstanceCache.getInstance(FloatWidgetState.class).setMode(2);
                        break;
                    }
                }
            }
        });

        // 关闭浮窗
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that reach the panel itself, outside any child that consumes the click, set
                // mode 0. This handler does not check the stage.
                InstanceCache.getInstance(FloatWidgetState.class).setMode(0);
            }
        });

        // 返回键关闭浮窗
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // Android delivers both the key-down and key-up events here, and each is
                    // consumed by returning true. A press within 500 ms of backTime is swallowed
                    // without closing the panel.
                    case KeyEvent.KEYCODE_BACK: {
                        String s = "mBacktime = " + backTime;
                        long now = System.currentTimeMillis();
                        if (now - backTime > 500L) {
                            InstanceCache.getInstance(FloatWidgetState.class).setMode(0);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * A bold single-line text used for the boosting and speed messages. Its size is left at zero
     * for onMeasure to fill in.
     */
    private static TextView createTitleView(Context context, int color, final String text) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setText(text);
        view.setSingleLine();
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM));
        return view;
    }

    /**
     * Right-aligned so the digits stay against the unit sign that follows them, whatever their
     * count.
     */
    private static TextView createValueView(Context context, int color, int value) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setText(String.valueOf(value));
        view.setSingleLine();
        view.setGravity(Gravity.RIGHT);
        view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        view.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM));
        return view;
    }

    private static TextView createUnitView(Context context, int color, final String text) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setText(text);
        view.setSingleLine();
        view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        view.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM));
        return view;
    }

    /**
     * A plain coloured bar. animateReveal later gives it an end target equal to the ratio of the
     * new value to the old value.
     */
    private static View createDividerView(Context context, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        ViewPropertyProxy.getProxy(view).setTranslationZ(0.0f);
        view.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM));
        return view;
    }

    private static TextView createLabelView(Context context, int color, String text) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setText(text);
        view.setSingleLine();
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM));
        return view;
    }

    /**
     * All sizes derive from pickBaseSize, so the layout keeps the same proportions on any screen.
     * The pager, logo and title are placed relative to the whole panel, and the card's children
     * are placed relative to contentWidth.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 浮窗的大小
        final int totalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int totalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // 常用应用主页的大小

        int base, pageWidth, pageHeight, pageLeft, pageBottom;
        // The pager is sized at 1.05 of the base width and 0.3 of the base height.
        base = pickBaseSize(totalWidth, totalHeight);
        pageWidth = DensityUtil.scale(base, 1.05f);
        pageHeight = DensityUtil.scale(base, 0.3f);

        // pageLeft takes half of the width left beside the pager, which centres it horizontally.
        pageLeft = DensityUtil.scale(totalWidth - pageWidth, 0.5f);
        pageBottom = DensityUtil.scale(totalHeight, 0.04f);

        LayoutConstants.layout(appPager, pageWidth, pageHeight, new int[] {
                pageLeft, 0, 0, pageBottom
        });

        // logo和text
        final int textSize = DensityUtil.scale(pickBaseSize(totalWidth, totalHeight), 0.05f);
        final int labelHeight = textSize;
        final int logoSize = textSize;
        final int offsetBottom = DensityUtil.scale(totalHeight, 0.21f);
        // The logo starts 2.3 logo sizes left of the centre line, so the logo and the title to its
        // right form a group around the centre.
        final int offsetLeft = (int) (totalWidth / 2 - logoSize * 2.3f);
        final int labelSize = DensityUtil.scale(textSize, 1.2f);
        final int labelLeft = offsetLeft + DensityUtil.scale(labelHeight, 1.5f);

        LayoutConstants.layout(iconView, logoSize, logoSize, new int[] {
                offsetLeft, 0, 0, offsetBottom
        });
        LayoutConstants.layout(titleView, labelHeight, -2, labelSize, new int[] {
                labelLeft, 0, 0, offsetBottom
        });

        // 整个浮窗的主体内容
        final int contentWidth = pickBaseSize(totalWidth, totalHeight);
        final int contentHeight = DensityUtil.scale(contentWidth, 0.65f);
        // Explicit halving of the leftover width centres the content card horizontally.
        final int contentLeft = (totalWidth - contentWidth) / 2;
        final int contentBottom = DensityUtil.scale(totalHeight, 0.38f);

        LayoutConstants.layout(contentLayout, contentWidth, contentHeight, new int[]{
                contentLeft, contentLeft, contentLeft, contentBottom
        });

        // 背景控件
        final int bgSize = DensityUtil.scale(contentWidth, 0.15f);
        // The background's offsets are fractions of its own size, so it keeps its place inside the
        // card as the card scales.
        final int bgLeft = DensityUtil.scale(bgSize, 1.5f);
        final int bgBottom = DensityUtil.scale(bgSize, 0.8f);

        LayoutConstants.layout(background, bgSize, bgSize, new int[]{
                bgLeft, 0, 0, bgBottom
        });

        // 上部分的控件
        final int upperHeight = DensityUtil.scale(contentWidth, 0.16f);
        // Every upper-row size is a chain of fractions starting from contentWidth, through
        // upperHeight, half and arrowSize.
        final int half = upperHeight / 2;
        final int arrowSize = DensityUtil.scale(half, 0.8f);
        final int upperBottom = DensityUtil.scale(arrowSize, 1.5f);

        final int textHeight = DensityUtil.scale(half, 1.72f);
        final int boostingSize = DensityUtil.scale(textHeight, 0.4f);
        final int speedSize = DensityUtil.scale(textHeight, 0.25f);
        final int textSize2 = DensityUtil.scale(textHeight, 0.38f);

        final int iconSize = DensityUtil.scale(textSize2, 1.2f);
        final int iconPadding = iconSize / 2;
        // The text width leaves room for the left margin, the arrow icon and its padding, so the
        // boosting and speed messages stop short of the arrow button.
        final int textWidth = contentWidth - DensityUtil.scale(arrowSize, 1.3f) - iconSize - iconPadding
                - DensityUtil.scale(arrowSize, 1.35f);
        final int textLeft = DensityUtil.scale(arrowSize, 1.35f);
        final int textBottom = upperBottom - DensityUtil.scale(textSize2, 0.3f);

        LayoutConstants.layout(boostingText, textSize2, textWidth, DensityUtil.scale(textSize2, 1.5f), new int[]{
                textLeft, 0, 0, textBottom
        });

        LayoutConstants.layout(speedText, textSize2, textWidth, DensityUtil.scale(textSize2, 1.5f), new int[]{
                textLeft, 0, 0, textBottom
        });

        // The arrow's box is its icon plus iconPadding on both sides, matching the setPadding call
        // below and giving a larger touch area than the icon alone.
        final int arrowPadding = iconPadding * 2 + iconSize;
        final int arrowLeft = contentWidth - DensityUtil.scale(arrowSize, 1.3f) - iconSize - iconPadding;
        final int arrowBottom = upperBottom - iconPadding;

        arrowButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        LayoutConstants.layout(arrowButton, arrowPadding, arrowPadding, new int[]{
                arrowLeft, 0, 0, arrowBottom
        });

        // 中间部分的控件
        final int offsetLeft2 = arrowSize + DensityUtil.scale(upperHeight, 1.5f) + DensityUtil.scale(arrowSize, 0.2f);
        // The RAM row and the APPs row share widths and left offsets. Only their bottom offsets
        // differ, by textHeight plus 0.4 of upperBottom, so both rows use the same column layout.
        final int offsetBottom2 = textSize2 + upperBottom * 2;
        final int dividerWidth = contentWidth - offsetLeft2 - DensityUtil.scale(arrowSize, 1.3f);
        final int dividerHeight = DensityUtil.scale(5.0f);
        final int offsetBottom3 = offsetBottom2 + DensityUtil.scale(textHeight, 0.35f);

        final int textWidth2 = DensityUtil.scale(textHeight, 1.09f);
        final int textSignWidth = DensityUtil.scale(upperHeight, 0.5f);
        final int textSignLeft = DensityUtil.scale(boostingSize, 1.1f);
        // The percent sign and the plus sign share this left offset, which comes just after the
        // value column.
        final int dividerLeft2 = arrowSize + upperHeight + 3;
        final int textWidth3 = DensityUtil.scale(speedSize, 1.2f);

        LayoutConstants.layout(percentText, textHeight, upperHeight, textWidth2, new int[]{
                arrowSize, 0, 0, offsetBottom2
        });

        LayoutConstants.layout(percentSignText, boostingSize, textSignWidth, textSignLeft, new int[]{
                dividerLeft2, 0, 0, offsetBottom2
        });

        LayoutConstants.layout(ramLabel, speedSize, upperHeight, textWidth3, new int[]{
                offsetLeft2, 0, 0, offsetBottom2
        });

        LayoutConstants.layout(ramDivider, dividerWidth, dividerHeight, new int[]{
                offsetLeft2, 0, 0, offsetBottom3
        });

        // 下方的布局
        final int offsetBottom4 = offsetBottom2
                + textHeight
                + DensityUtil.scale(upperBottom, 0.4f);
        final int offsetBottom5 = offsetBottom4
                + DensityUtil.scale(textHeight, 0.35f);

        LayoutConstants.layout(appCountText, textHeight, upperHeight, textWidth2, new int[]{
                arrowSize, 0, 0, offsetBottom4
        });

        LayoutConstants.layout(plusText, boostingSize, textSignWidth, textSignLeft, new int[]{
                dividerLeft2, 0, 0, offsetBottom4
        });

        LayoutConstants.layout(appsLabel, speedSize, upperHeight, textWidth3, new int[]{
                offsetLeft2, 0, 0, offsetBottom4
        });

        LayoutConstants.layout(appsDivider, dividerWidth, dividerHeight, new int[]{
                offsetLeft2, 0, 0, offsetBottom5
        });

        // This runs after every child has been given its size, so the frame measures them with the
        // values just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The shorter side picks the base. A 1080 by 1920 portrait panel uses the width with factor
     * 0.9, while a 1920 by 1080 landscape panel uses the height with factor 0.7.
     */
    private static int pickBaseSize(int width, int height) {
        return (width < height
                ? DensityUtil.scale(width, 0.9f)
                : DensityUtil.scale(height, 0.7f));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout runs on every pass, but only STAGE_INITIAL starts the opening animation and moves
        // the stage on. Later passes only reset the mode to 1.
        super.onLayout(changed, left, top, right, bottom);
        AnimatorSet mainAnimator = null;
        switch (stage) {
            case STAGE_INITIAL: {
                // The number views start 0.13 of the card width out of place, and the card starts
                // at the panel's right edge. Both ease to 0.
                int offsetX = DensityUtil.scale(contentLayout.getWidth(), 0.13f);
                if (direction == DIRECTION_DOWN) {
                    right = -right;
                    offsetX = -offsetX;
                }
                mainAnimator = AnimatorSet.of(new Transition[] {
                        TransitionSet.createWithType(1, contentLayout)
                                .setStartTarget(right)
                                .setEndTarget(0)
                                .setLoopDelay(800),
                        TransitionSet.createWithType(1, appCountText, plusText, appsLabel, percentText, percentSignText, ramLabel)
                                .setStartTarget(offsetX)
                                .setEndTarget(0)
                                .setLoopDelay(900)
                                .setRepeatCount(100)
                                .addSetListener(mainListener)
                }).applyInterpolator(Easings.easeOutPower(4.0f));
                mainAnimator.startFromBeginning();
                // If the data came in before this first layout, the stage skips OPEN and BOOSTING,
                // and mainListener reveals the result when the opening animation ends.
                stage = dataPending ? STAGE_DATA_READY : STAGE_OPEN;
                break;
            }
        }
        InstanceCache.getInstance(FloatWidgetState.class).setMode(1);
    }

    // 浮窗的整个变化过程
    private void animateReveal(int delay) {
        // 上部分的移动动画
        AnimatorSet textAnimator = AnimatorSet.sequence(new Transition[]{
                TransitionSet.createWithType(2, boostingText)
                        .setEndTarget((int) (contentLayout.getHeight() - boostingText.getBottom() + boostingText.getHeight() * 2.8f))
                        .applyInterpolator(Easings.easeInExponential())
                        .setLoopDelay(533),
                AnimatorSet.of(new Transition[]{
                        //背景控件的动画
                        AnimatorSet.of(new Transition[]{
                                TransitionSet.createWithType(6)
                                        .setEndTarget(10.5f)
                                        .addSetListener(new TransitionListener() {
                                            @Override
                                            public void onStop () {
                                                ViewPropertyProxy.setVisibility(background, View.VISIBLE);
                                                ViewPropertyProxy.setVisibility(speedText, View.VISIBLE);
                                            }
                                        }),
                                TransitionSet.createWithType(1)
                                        .setEndTarget((int) (contentLayout.getWidth() * 0.2f)),
                                TransitionSet.createWithType(2)
                                        .setEndTarget(-(int) (contentLayout.getHeight() * 0.2f))
                        }).setValues(background).setRepeatCount(400),
                        // 下来
                        TransitionSet.createWithType(2, speedText)
                                .setStartTarget((int) (contentLayout.getHeight() - speedText.getBottom() + speedText.getHeight() * 1.5f))
                                .setLoopDelay(867).applyInterpolator(Easings.easeOutExponential(10.0f))
                                .addSetListener(new TransitionListener() {
                                    @Override
                                    public void onStop() {
                                        ViewPropertyProxy.setVisibility(speedText, View.VISIBLE);
                                    }
                                })
                })
        }).hasFlag(delay).applyInterpolator(Easings.easeOutExponential(6.0f));
        textAnimator.startFromBeginning();

        // 设置加速结果的文字
        final int newPercent = usedMemoryPercent();
        final int prevPercent = memPercent;
        String speedupText;
        // For example, a drop from 80 to 60 gives round(20 * 100 / 80) = 25, which is formatted
        // into the speed-up string. If usage did not fall, the "already optimized" text is used
        // and memPercent keeps its old value.
        if (newPercent >= memPercent) {
            speedupText = getResources().getString(R.string.float_detail_already_optimized);
        } else {
            long speedup = Math.round((memPercent - newPercent) * 100.0/ memPercent);
            if (speedup != 0) {
                String t = getResources().getString(R.string.float_detail_speedup_percent);
                speedupText = String.format(t, speedup);
            } else {
                speedupText = getResources().getString(R.string.float_detail_already_optimized);
            }
            // memPercent is overwritten here; the ramDivider and percent animators below read prevPercent.
            memPercent = newPercent;
        }
        speedText.setText(speedupText);

        // 设置+号的可见性
        final int newCount = countApps();
        ViewPropertyProxy.setVisibility(plusText, newCount <= 99 ? View.INVISIBLE : View.VISIBLE);
        // The new count is capped at 99 and never above the starting count. With appCount 40, a
        // new count of 35 gives 35, while 45 gives 40, so the number only counts down or stays.
        int oldCount = (newCount > 99 ? 99 : newCount);
        if (oldCount >= appCount) {
            oldCount = appCount;
        }
        // Because memPercent now equals newPercent whenever usage fell, this never exceeds
        // prevPercent. For example, 80 to 60 gives 60, while 70 to 75 stays at 70.
        final int oldPercent = (newPercent > memPercent ? memPercent : newPercent);

        // 横线和下面数字的动画
        AnimatorSet deckAnimator = AnimatorSet.of(new Transition[]{
                TransitionSet.createWithType(7, appsDivider)
                        .setEndTarget((float) oldCount / appCount)
                        .applyInterpolator(Easings.easeOutWobble(3.0f)),
                ValueAnimator.ofInt()
                        .setStartValue(appCount)
                        .setEndValue(oldCount)
                        .setInterpolatorTwo(Easings.easeOutExponential(6.0f))
                        .setListenerTwo(new TransitionListener() {
                            @Override
                            public void onUpdate(final Transition transition) {
                                final int newValue = ((ValueAnimator) transition).getIntValue();
                                appCountText.setText(String.valueOf(newValue));
                            }
                        }),
                TransitionSet.createWithType(7, ramDivider)
                        .setEndTarget((float) oldPercent / prevPercent)
                        .setRepeatCount(66)
                        .applyInterpolator(Easings.easeOutWobble(3.0f)),
                ValueAnimator.ofInt()
                        .setStartValue(prevPercent)
                        .setEndValue(oldPercent)
                        .setStartFrame(66)
                        .setInterpolatorTwo(Easings.easeOutExponential(6.0f))
                        .setListenerTwo(new TransitionListener() {
                            @Override
                            public void onUpdate(final Transition transition) {
                                final int newValue = ((ValueAnimator) transition).getIntValue();
                                percentText.setText(String.valueOf(newValue));
                            }
                        })
        }).setRepeatCount(633);
        // Delayed by 533 beyond the text set, so the numbers start changing once boostingText has
        // begun moving out.
        deckAnimator.hasFlag(delay + 533);
        deckAnimator.startFromBeginning();

        // 主页的动画
        final int offsetY = (int) (getHeight() - iconView.getBottom() + iconView.getHeight() * 1.5f);
        AnimatorSet logoAnimator = AnimatorSet.of(new Transition[]{
                TransitionSet.createWithType(2, iconView, titleView)
                        .setStartTarget(offsetY),
                TransitionSet.createWithType(2, appPager)
                        .setStartTarget(offsetY + appPager.getTop() - iconView.getTop())
                        .setRepeatCount(100)
                        .addSetListener(revealListener)
        }).setListener(new TransitionListener() {
            @Override
            public void onStop() {
                ViewPropertyProxy.setVisibility(iconView, View.VISIBLE);
                ViewPropertyProxy.setVisibility(titleView, View.VISIBLE);
                ViewPropertyProxy.setVisibility(appPager, View.VISIBLE);
            }
        }).setRepeatCount(667);
        logoAnimator.hasFlag(delay + 730 + 67);
        logoAnimator.applyInterpolator(Easings.easeOutExponential(6.0f));
        logoAnimator.startFromBeginning();
    }

    /**
     * Fills the pager with grids of four shortcuts each, then appends a null entry to the last,
     * partly filled grid. Six shortcuts give one full page and a second page holding two shortcuts
     * plus the null entry. Four shortcuts give a full page and a page with only the null entry. No
     * shortcuts give one page with only the null entry.
     */
    private void loadAppPages(Context context) {
        List<ShortcutInfo> list = ShortcutStore.getInstance().getShortcuts();
        int off = 0;
        int size = list.size();

        FloatWidgetGrid firstPage = new FloatWidgetGrid(this, context);
        // Only the first grid has spacing enabled.
        firstPage.enableSpacing();
        FloatWidgetGrid pages = firstPage;

        for (int i = 0; i < size; i++) {
            pages.addEntry(context, list.get(i));
            off++;
            if (off >= 4) {
                appPager.addView(pages);
                pages = new FloatWidgetGrid(this, context);
                off = 0;
            }
        }

        pages.addEntry(context, null);
        appPager.addView(pages);
        // Only the first page's icons load here; onPositionSelected loads each later page as its
        // predecessor is selected.
        firstPage.loadIcons();
    }

    // 记录返回键的时间
    public final void recordBackTime() {
        backTime = System.currentTimeMillis();
        String s = "reset back time to " + backTime;
        InstanceCache.getInstance(FloatWidgetState.class).setMode(1);
    }

    // 打开UClean主页面
    void openMainActivity(int entryId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(805371904);
        intent.putExtra("entry_from", 0);
        if (entryId != -1) {
            intent.putExtra("entry_id", entryId);
        }
        context.startActivity(intent);
    }

    /**
     * Attached to the opening numbers transition. At its end it either starts the boost loop, or,
     * if the data is already here, reveals the result after 200.
     */
    TransitionListener mainListener = new TransitionListener () {
        @Override
        public void onEnd (Transition paramTransition, boolean paramBoolean) {
            switch(stage) {
                case STAGE_OPEN: {
                    // Start the boost & collapse animation.
                    boostAnimator = AnimatorSet.sequence(new Transition[] {
                            TransitionSet.createWithType(2)
                                    .setEndTarget((int) (-boostingText.getHeight() * 1.0f))
                                    .applyInterpolator(Easings.easeOutDefault())
                                    .setLoopDelay(200)
                                    .addSetListener(boostingListener)
                    }).setValues(boostingText);
                    fadeAnimator = AnimatorSet.sequence(new Transition[] {
                            TransitionSet.createWithType(2)
                                    .setEndTarget(0)
                                    .applyInterpolator(Easings.easeOutBounce())
                                    .setLoopDelay(667)
                                    .addSetListener(collapseListener),
                    }).setValues(boostingText);
                    // Start the boosting animation
                    boostAnimator.hasFlag(1000);
                    boostAnimator.startFromBeginning();
                    // Update stage
                    stage = STAGE_BOOSTING;
                    break;
                }
                case STAGE_DATA_READY: {
                    // Play the result if data has already been prepared.
                    animateReveal(200);
                    stage = STAGE_ACTIVE;
                    break;
                }
            }
        }
    };

    /**
     * onStop marks the boost step as played, and onEnd then either starts the fade or reveals the
     * result if the data arrived meanwhile.
     */
    TransitionListener boostingListener = new TransitionListener() {
        @Override
        public void onStop() {
            switch(stage) {
                case STAGE_BOOSTING: {
                    stage = STAGE_ANIMATION;
                    break;
                }
            }
        }

        @Override
        public void onEnd(Transition transition, boolean finished) {

            switch(stage) {
                case STAGE_ANIMATION: {
                    fadeAnimator.startFromBeginning();
                    break;
                }
                case STAGE_DATA_READY: {
                    animateReveal(0);
                    stage = STAGE_ACTIVE;
                    break;
                }

            }
        }
    };

    /**
     * Closes the loop by restarting the boost while still in STAGE_ANIMATION. If the data arrived
     * during the fade, the result is revealed instead.
     */
    TransitionListener collapseListener = new TransitionListener() {
        @Override
        public void onEnd(Transition transition, boolean finished) {
            switch (stage) {
                case STAGE_ANIMATION: {
                    boostAnimator.hasFlag(500);
                    boostAnimator.startFromBeginning();
                    break;
                }
                case STAGE_DATA_READY: {
                    animateReveal(0);
                    stage = STAGE_ACTIVE;
                    break;
                }
            }

        }
    };

    /**
     * Fires when the pager's rise ends and unlocks the STAGE_COMPLETE handlers for clicks and page
     * preloading.
     */
    TransitionListener revealListener = new TransitionListener() {
        @Override
        public void onEnd(Transition transition, boolean finished) {
            switch (stage) {
                case STAGE_ACTIVE: {
                    stage = STAGE_COMPLETE;
                    break;
                }
            }
        }
    };

    /**
     * Handles only event id 13, which the code's comment marks as memory data being ready. In
     * ACTIVE, COMPLETE or DATA_READY the event changes nothing.
     */
    private EventListener memoryListener = new EventListener() {
        @Override
        public void onEvent(Object sender, int id, Object args) {
            switch(id) {
                case 13: {
                    // the memory data is ready.
                    switch (stage) {
                        // There is nothing to interrupt before the first layout, so the arrival is
                        // only recorded for onLayout.
                        case STAGE_INITIAL: {
                            dataPending = true;
                            break;
                        }
                        case STAGE_OPEN:
                        // An animation is mid-step, so the stage is only flagged, and the next
                        // listener end calls animateReveal.
                        case STAGE_ANIMATION: {
                            // Wait for the main animation be finished.
                            stage = STAGE_DATA_READY;
                            break;
                        }
                        case STAGE_BOOSTING: {
                            // Finish boosting current.
                            boostAnimator.finishChildren();
                            // Play the result if data has already been prepared.
                            animateReveal(0);
                            stage = STAGE_ACTIVE;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Runs a fresh process scan on the calling thread and returns how many records it found.
     */
    static int countApps() {
        return new ProcessScanner<ProcessRecord>(ProcessRecord.class).scan().size();
    }

    /**
     * For example, a total of 4000 with 1000 available gives round(3000 * 100 / 4000) = 75.
     */
    static int usedMemoryPercent() {
        final long total = ProcessMemoryUtils.getTotalMemory();
        final long available = ProcessMemoryUtils.getAvailableMemory();
        return (int) Math.round((total - available) * 100.0 / total);
    }

    /**
     * Returns the construction-time share, or the lower value once a reveal has recorded a drop.
     */
    public final int getPercent() {
        return memPercent;
    }
}
