/*
 * Serves as the frame an owning page configures once with setContentView and setResultPage and
 * then drives through a cycle. resetView clears it, startProgress runs the bar and shrinks the
 * button to 0.6, and collapseToBottomRight or collapseToCenter finishes the bar and grows the
 * button back. The finished collapse fires its event through an ObjectEventSource. slideResultIn
 * then brings the result panel in from the right and hides the button layer. The boost button's
 * translation and scale, and its running animation, are the state carried between these calls.
 */
package com.ucweb.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.master.ui.view.BootsActionButton;
import com.ucweb.master.ui.view.BootsButtonDragLayer;
import com.ucweb.master.ui.view.NavigationBar;
import com.ucweb.master.ui.view.ProgressBar;

import mobi.uclean.R;

/**
 * Shared scan/clean page shell: a navigation bar, a board with a title and a subtitle, a progress
 * bar with a label and a path, the page content with an optional result panel over it, and the
 * round boost button at the bottom right. The listener gets event 1 when the collapse to the
 * bottom right (end of a scan) is done and event 2 when the collapse to the center (end of a
 * clean) is done.
 */
public class ClearPageView extends FrameLayout {
    /**
     * Milliseconds; used for both the button collapse and the result slide.
     */
    private static final int COLLAPSE_DURATION = 300;

    private final NavigationBar navigationBar;
    private final TextView titleView;
    private final TextView subTitleView;
    private final ProgressBar progressBar;
    private final FrameLayout contentContainer;
    private final FrameLayout resultContainer;
    private final BootsButtonDragLayer buttonLayer;
    private final BootsActionButton boostButton;
    /**
     * Events are fired with this view as the source.
     */
    private final ObjectEventSource listener = new ObjectEventSource();

    public ClearPageView(Context context) {
        super(context);
        Resources res = getResources();

        navigationBar = new NavigationBar(context);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.title_text_size_big));
        titleView.setTextColor(res.getColor(R.color.white));
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.page_text_size));
        subTitleView.setTextColor(res.getColor(R.color.white));

        LinearLayout board = new LinearLayout(context);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setGravity(Gravity.CENTER);
        board.setBackgroundColor(res.getColor(R.color.result_page_light_blue));
        board.addView(titleView);
        board.addView(subTitleView);

        progressBar = new ProgressBar(context);

        contentContainer = new FrameLayout(context);
        resultContainer = new FrameLayout(context);
        // Hidden until slideResultIn. Being added after the content, it draws over it when
        // visible.
        resultContainer.setVisibility(View.GONE);
        FrameLayout body = new FrameLayout(context);
        body.addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        body.addView(resultContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(navigationBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.page_top_container_height)));
        column.addView(board, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        column.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.header_layout_height)));
        // Height 0 with weight 1 gives the body all the height under the bar, the board and the
        // progress bar.
        column.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added last and matching the whole frame, so the button layer draws above every part of
        // the column.
        buttonLayer = new BootsButtonDragLayer(context);
        boostButton = buttonLayer.getActionButton();
        addView(buttonLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(res.getColor(R.color.white));
    }

    public final NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public final ObjectEventSource getListener() {
        return listener;
    }

    public final void setBoostButtonListener(View.OnClickListener l) {
        boostButton.setOnClickListener(l);
    }

    public final void setBootsButtonText(String text) {
        boostButton.setButtonText(text);
    }

    public final void setContentView(View view) {
        // Only one content view is held at a time; a new one replaces the old.
        contentContainer.removeAllViews();
        contentContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The panel shown over the content by slideResultIn. */
    public final void setResultPage(View view) {
        resultContainer.removeAllViews();
        resultContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void slideResultIn() {
        resultContainer.setVisibility(View.VISIBLE);
        // The button layer stays hidden until resetView shows it again.
        buttonLayer.setVisibility(View.GONE);
        // Starts one full width to the right and slides to 0. Before layout the width is 0, so the
        // panel just appears.
        resultContainer.setTranslationX(getWidth());
        resultContainer.animate().translationX(0).setDuration(COLLAPSE_DURATION);
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    public final void setTexts(String title, String subTitle) {
        setTitle(title);
        setSubTitle(subTitle);
    }

    /** The label, then the path being worked on; the path may be null. */
    public final void setProgressText(String label, String path) {
        progressBar.setText(label, path);
    }

    public final void setProgressBarDuration(int millis) {
        progressBar.setDuration(millis);
    }

    /**
     * Shows the progress bar and starts it; restart begins a new run from the left. The boost
     * button shrinks while the work runs.
     */
    public final void startProgress(boolean restart) {
        if (restart) {
            progressBar.reset();
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.slideOut();
        // Cancelling a running collapse keeps it from overwriting this scale and keeps its end
        // action, and so its event, from firing.
        boostButton.animate().cancel();
        boostButton.setScaleX(0.6f);
        boostButton.setScaleY(0.6f);
    }

    public final void startProgressDefault() {
        startProgress(false);
    }

    /** Back to the state of a new page: empty texts, no result panel, the button in its corner. */
    public final void resetView() {
        // Translation is zeroed too, so a button moved to the center by collapseToCenter returns
        // to its corner.
        progressBar.reset();
        progressBar.setVisibility(View.VISIBLE);
        setTexts("", "");
        progressBar.setText("", "");
        resultContainer.setVisibility(View.GONE);
        buttonLayer.setVisibility(View.VISIBLE);
        buttonLayer.resetMargins();
        boostButton.animate().cancel();
        boostButton.setScaleX(1f);
        boostButton.setScaleY(1f);
        boostButton.setTranslationX(0);
        boostButton.setTranslationY(0);
    }

    /** The scan is over: the button grows back in its bottom-right corner, then event 1 fires. */
    public final void collapseToBottomRight(boolean immediate) {
        collapse(immediate, 1, 0, 0);
    }

    /** The clean is over: the button grows back at the center, then event 2 fires. */
    public final void collapseToCenter(boolean immediate) {
        // Translation is relative to the button's laid-out position; for example, with a layer
        // 1080 wide, a button 200 wide and left at 840, dx is (1080 − 200) / 2 − 840 = −400.
        float dx = (buttonLayer.getWidth() - boostButton.getWidth()) / 2f - boostButton.getLeft();
        float dy = (buttonLayer.getHeight() - boostButton.getHeight()) / 2f - boostButton.getTop();
        collapse(immediate, 2, dx, dy);
    }

    private void collapse(boolean immediate, final int event, float dx, float dy) {
        // The bar is finished the same way as the button, immediately or animated.
        progressBar.finish(immediate);
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                listener.fire(ClearPageView.this, event, null);
            }
        };
        // Cancelling first means only this collapse's end action can fire its event.
        boostButton.animate().cancel();
        if (immediate) {
            boostButton.setScaleX(1f);
            boostButton.setScaleY(1f);
            boostButton.setTranslationX(dx);
            boostButton.setTranslationY(dy);
            // Runs on the caller's thread, so the event fires before collapse returns.
            done.run();
        } else {
            // The bottom-right collapse passes 0 and 0, which also brings back a button that a
            // centered collapse had moved.
            boostButton.animate().scaleX(1f).scaleY(1f).translationX(dx).translationY(dy)
                    .setDuration(COLLAPSE_DURATION).withEndAction(done);
        }
    }
}
