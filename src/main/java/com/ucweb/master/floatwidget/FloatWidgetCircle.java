/*
 * Shows the device's RAM usage as a small round widget: a ring view, an icon and a percentage text
 * stacked in one frame. A repeating main-looper task and a listener on FloatWidgetState's observer
 * both call updateUsage. updateUsage computes the used share of total memory and pushes it into
 * the text and the ring through setPercent. The state field ties layout to refresh: onLayout
 * builds and starts the icon-to-count animation only while the state is created or disabled and
 * then marks it enabled. pauseRefresh cancels the task and marks it disabled, and scheduleRefresh
 * posts the task only when the state is not enabled.
 */
package com.ucweb.master.floatwidget;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.floatwidget.state.FloatWidgetState;
import com.ucweb.master.memboost.onetapboost.OneTapBoostActivity;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.utils.ProcessMemoryUtils;
import com.ucweb.ui.flux.animation.AnimatorSet;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionListener;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.easing.Easings;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;
import com.ucweb.ui.flux.util.compat.FrameLayoutCompat;
import com.ucweb.ui.util.DensityUtil;
import com.ucweb.ui.util.LayoutConstants;
import com.ucweb.ui.view.ProImageView;
import com.ucweb.ui.vector.VectorDrawable;

import mobi.uclean.R;

/**
 * The circle view of the float widget, showing the RAM usage.
 */
public class FloatWidgetCircle extends FrameLayoutCompat {
    /** View states */
    private static final int STATE_CREATED        = 0x0001;
    /**
     * STATE_ENABLED is set once onLayout has started the animation, and STATE_DISABLED is set by
     * pauseRefresh so that the next layout starts the animation again.
     */
    private static final int STATE_ENABLED        = 0x0002;
    private static final int STATE_DISABLED       = 0x0003;

    private int state = STATE_CREATED;

    /** Current context */
    private Context context;

    /** The internal views */
    CircleView ringView;
    ProImageView iconView;
    TextView countView;

    /**
     * Registered on FloatWidgetState's observer at the end of the constructor; only event code 2
     * is acted on and every other code falls through unhandled.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public final void onEvent(Object sender, int what, Object extra) {
            switch (what) {
                case 2:
                    // Manually refresh the RAM usage to make sure the widget is not out of date.
                    updateUsage();
                    break;
            }
        }
    };

    /** Refresh Task */
    Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            updateUsage();
            // The task re-posts itself, so once scheduled the usage refreshes every 60 seconds
            // until pauseRefresh removes the pending callback.
            MainLooperScheduler.postDelayed(refreshTask, 60 * 1000);
        }
    };

    @SuppressWarnings("unused")
    public FloatWidgetCircle(Context context) {
        super(context);
        this.context = context;

        int brightColor = getResources().getColor(R.color.white);

        // Create the ring view
        ringView = new CircleView(this, context);
        // Zero-size params are placeholders; onMeasure gives each child its real size and padding.
        ringView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        // The ring starts at 99 percent and the text at "99" until the first updateUsage replaces
        // both.
        ringView.setPercent(99);

        // Create the icon view, tinted with the bright color
        iconView = new ProImageView(context);
        FrameLayout.LayoutParams iconViewLayoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
        iconView.setLayoutParams(iconViewLayoutParams);
        VectorDrawable icon = (VectorDrawable) ThemeManager.getTheme().getResource(1390771529);
        iconView.setImage(icon.setTintColor(brightColor));


        // Create the count view
        countView = new TextView(context);
        countView.setTextColor(0xd8ffffff);
        countView.setText("99");
        countView.setSingleLine();
        countView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams countViewLayoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
        countView.setLayoutParams(countViewLayoutParams);
        // The count stays hidden until the second animation phase stops, so the icon is what shows
        // first.
        ViewPropertyProxy.setVisibility(countView, View.INVISIBLE);

        // Now add all the views into this view
        // Note :
        // The drawing order is ring, icon, count  (ring is at bottom and count is at top)
        addView(ringView);
        addView(iconView);
        addView(countView);

        // A click opens the panel.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Log2.logEvent("FloatWidget.Click");
                // Stores the time of this click in the float_widget preferences, then asks
                // FloatWidgetState to show the panel.
                PrefsUtils.putLong("float_widget", "float_widget_last_interactive", System.currentTimeMillis());
                InstanceCache.getInstance(FloatWidgetState.class).showPanel();
            }
        });

        // A long press opens the OneTapBoostActivity.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                Log2.logEvent("FloatWidget.LongPress");
                Intent intent = new Intent(AppContext.getAppContext(), OneTapBoostActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getAppContext().startActivity(intent);
                return true;
            }
        });

        // Receive the events
        InstanceCache.getInstance(FloatWidgetState.class).getObserver().addListener(eventListener);
    }

    /**
     * Measure the children
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        @SuppressWarnings("unused") int width  = MeasureSpec.getSize(widthMeasureSpec);
        @SuppressWarnings("unused") int height = MeasureSpec.getSize(heightMeasureSpec);

        // The circle is 32dp in width and height
        int cardWidth     = DensityUtil.dpToPx(    32.0f);
        int ringRadius    = DensityUtil.scale(cardWidth,   0.96f);
        int iconRadius    = DensityUtil.scale(cardWidth,   0.84f);
        int countRadius   = DensityUtil.scale(cardWidth,   0.42f);

        // The paddings if we place it in the center
        int ringPadding  = (cardWidth - ringRadius ) /2;
        // Padding centers each child in the card; for example, a 64px card and a 61px ring give
        // (64 - 61) / 2 = 1 because of integer division.
        int iconPadding  = (cardWidth - iconRadius ) /2;

        // Size and place the child views
        LayoutConstants.applySize(ringView,                ringRadius + 2, ringRadius + 2, new int[]{ringPadding, ringPadding, ringPadding, ringPadding});
        // The ring gets 2px more than its computed size, and the count text reuses the icon's box
        // and padding so it appears exactly where the icon was.
        LayoutConstants.applySize(iconView,                     iconRadius,      iconRadius, new int[]{ iconPadding,  iconPadding,  iconPadding,  iconPadding});
        LayoutConstants.applyTextLayout(countView,  countRadius,  iconRadius,  iconRadius, new int[]{ iconPadding,  iconPadding,  iconPadding,  iconPadding});

        // Children are sized before super.onMeasure so that the frame measures them with the new
        // params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Override this method only for the animation
     */
    @Override protected void onLayout(boolean withAnimation, int left, int top, int right, int bottom) {
        super.onLayout(withAnimation, left, top, right, bottom);
        // onLayout runs on every layout pass; this check limits the animation to the first layout
        // after creation or after pauseRefresh.
        switch (state) {
            case STATE_CREATED :
            case STATE_DISABLED:

                // The layout of this circle view is probably changed. So we setup some animations now
                AnimatorSet animatorSet = AnimatorSet.sequence(new Transition[]{
                        // Phase.1: Rotate the ring and the icon out
                        TransitionSet
                                .createWithType(11, new Object[]{
                                          ringView,
                                          iconView
                                })
                                .setStartTarget(0)
                                .setEndTarget(90)
                                .applyInterpolator(Easings.easeInPower(2.0f))
                                .addSetListener(new TransitionListener() {
                                    @Override
                                    public void onStart(Transition transition) {
                                        // Phase 1 starts by resetting to the icon face with the
                                        // ring off, so the sequence always begins from the icon.
                                        ViewPropertyProxy.setVisibility(iconView , View.VISIBLE);
                                        ViewPropertyProxy.setVisibility(countView, View.INVISIBLE);
                                        ringView.setActive(false);
                                    }
                                }),
                        // Phase.2: Rotate the ring and the count in
                        TransitionSet
                                .createWithType(11, new Object[]{
                                          ringView,
                                          countView
                                })
                                .setStartTarget(-90)
                                .setEndTarget(0)
                                .applyInterpolator(Easings.easeOutPower(2.0f))
                                .addSetListener(new TransitionListener() {
                                    @Override
                                    public void onStop() {
                                        // When phase 2 stops, the icon is hidden, the count is
                                        // shown and the ring is drawn, so the usage appears only
                                        // after the swap.
                                        ViewPropertyProxy.setVisibility(iconView , View.INVISIBLE);
                                        ViewPropertyProxy.setVisibility(countView, View.VISIBLE);
                                        ringView.setActive(true);
                                    }
                                })
                });

                // Animate the sequence as a non-block task
                animatorSet.setRepeatCount(500).hasFlag(500).startFromBeginning();
                // Marking the state enabled stops later layouts from building another sequence and
                // makes scheduleRefresh do nothing until pauseRefresh runs.
                state = STATE_ENABLED;
                break;
        }

    }

    /**
     * Update the shown RAM usage.
     */
    public final void updateUsage() {
        // Update the RAM usage in percent
        long ramTotal = ProcessMemoryUtils.getTotalMemory();
        long ramFree = ProcessMemoryUtils.getAvailableMemory();
        // Example: 4000 total and 1000 available give 3000 used, and 3000 * 100 / 4000 = 75. The
        // product is computed in long, and a total of 0 or less yields 0 instead of a division by
        // zero.
        long ramUsed = ramTotal - ramFree;
        setPercent(ramTotal > 0 ? (int) (ramUsed  * 100 / ramTotal) : 0);
    }

    /**
     * Set percent of RAM usage.
     * @param percent the percent of RAM usage.
     */
    public final void setPercent(int percent) {
        // At 85 or more, both the text and the ring use the urgent color; below 85 both are white.
        int color = getResources().getColor(
                percent >= 85
                    ? R.color.float_widget_circle_urgent
                    : R.color.white
        );

        countView.setTextColor(color);
        countView.setText(percent + "");
        // The ring view caps values of 100 or more at 99, while the text shows the value as given.
        ringView .setPercent(percent);

        // Logs an event on every call, including each timed refresh.
        Log2.logEvent("FloatWidget.RefreshRAM");
    }

    public final void pauseRefresh() {
        switch (state) {
            case STATE_ENABLED :
                // Removes only a pending refresh; the next layout then sees STATE_DISABLED and
                // replays the animation.
                MainLooperScheduler.removeCallbacks(refreshTask);
                state = STATE_DISABLED;
                break;
        }
    }

    public final void scheduleRefresh() {
        switch (state) {
            case STATE_CREATED :
            case STATE_DISABLED:
                // The first refresh comes after 60 seconds, not immediately; updateUsage can be
                // called directly when a fresh value is needed at once.
                MainLooperScheduler.postDelayed(refreshTask, 60 * 1000);
                break;
        }
    }
}
