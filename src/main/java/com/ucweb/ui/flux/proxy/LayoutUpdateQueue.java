/*
 * Batches LegacyViewTransformer updates for one root view and flushes them in two passes: each
 * queued item's beforeDrawing runs before any performDrawing. A flush runs from a front-of-queue
 * post on the ui handler, on every global layout, or at once for immediate enqueues.
 */
package com.ucweb.ui.flux.proxy;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Collects all mutations and flush them into ui pipe.
 */
/* package */final class LayoutUpdateQueue {

    /** The root container. */
    final View rootView;
    final ArrayList<LegacyViewTransformer> pendingViews;

    public LayoutUpdateQueue(View root) {
        this.rootView = root.getRootView();
        this.pendingViews = new ArrayList<LegacyViewTransformer>();
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Keeps later non-immediate enqueues from posting a second flush; it is cleared only after a
     * flush actually runs.
     */
    boolean scheduled = false;
    public final void enqueue(LegacyViewTransformer model, boolean immediate) {
        // Schedule a single asynchronous flush.
        if (!immediate && !scheduled) {
            scheduled = true;
            LegacyViewTransformer.uiHandler.postAtFrontOfQueue(flushTask);
        }

        // append into queue.
        pendingViews.add(model);
        if (immediate)
            flushTask.run();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public final void onGlobalLayout() {
            flushTask.run();
        }
    };

    /** The flush task. */
    final Runnable flushTask = new Runnable() {
        @Override
        public final void run() {
            // Does nothing while the root still has a layout pending; the items stay queued until
            // a later global layout runs the flush again.
            if (!rootView.isLayoutRequested()) {
                // #1 - Invokes beforeDrawing
                final ArrayList<LegacyViewTransformer> pending = pendingViews;
                for (final LegacyViewTransformer m : pending)
                    m.beforeDrawing();

                // #2 - Drawing on ui.
                for (final LegacyViewTransformer m : pending)
                    m.performDrawing();

                pending.clear();
                scheduled = false;
            }
        }
    };
}
