/*
 * Shows a scrolling row or column of evenly pitched items from a FlowAdapter. It keeps child views
 * only for indices that meet the window from scrollOffset to scrollOffset + viewportSize. Along
 * the axis each numbered item is laid out adapter.getSpacing() long after a gap of
 * adapter.getItemLength(), so index i starts at L + i*(L + s), matching FlowAdapter.getOffset.
 * onMeasure computes the content length and calls fillRange, and setScrollOffset later refills
 * incrementally. insertRange and removeRange renumber children and move survivors through
 * fillItems and positionView, optionally animating via ViewTracker, while scrap views keep playing
 * transitions until recycleView returns them to the ViewPool.
 */
package com.ucweb.ui.view.flow;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.ucweb.base.platform.MathUtils;
import com.ucweb.ui.util.LayoutConstants;
import com.ucweb.ui.flux.animation.Transition;
import com.ucweb.ui.flux.animation.TransitionSet;
import com.ucweb.ui.flux.proxy.ViewPropertyProxy;
import com.ucweb.ui.flux.util.tracking.AnimatorProvider;
import com.ucweb.ui.flux.util.compat.ViewGroupCompat;
import com.ucweb.ui.flux.util.tracking.TrackerListener;
import com.ucweb.ui.flux.util.tracking.ViewTracker;
import com.ucweb.ui.view.pool.ViewPool;

import java.util.ArrayList;

final class FlowLayout extends ViewGroupCompat implements ContentSized {

    // View type of items that are kept in pinnedItems
    private static final int PINNED_TYPE = -2;
    /**
     * Chooses the flow axis: top/bottom when true, left/right when false; every offset in this
     * class is measured along it.
     */
    private boolean vertical;
    /**
     * Set by the first onLayout; until then setScrollOffset only stores the offset.
     */
    private boolean laidOut;
    /**
     * Forces onMeasure to recompute content length and refill even when the measure specs repeat;
     * set by invalidateMeasure.
     */
    private boolean dirty;
    private FlowAdapter adapter;

    /**
     * Together with viewportSize this is the window along the flow axis that decides which indices
     * get views.
     */
    private int scrollOffset;
    private int viewportSize;

    /**
     * Attached item views for indices firstIndex..lastIndex in order, so slot k holds position
     * firstIndex + k; obtainView and fillItems rely on this.
     */
    private final ArrayList<FlowItemView> visibleItems;
    // Detached items that stay on screen while their transition runs
    final ArrayList<FlowItemView> scrapItems;
    /**
     * Views of PINNED_TYPE; they are renumbered with the others and sized separately in onMeasure.
     */
    private final ArrayList<FlowItemView> pinnedItems;

    /**
     * Adapter indices of the first and last slot of visibleItems; both are -1 before anything is
     * filled.
     */
    private int firstIndex;
    private int lastIndex;

    /**
     * Length of all items plus gaps, recomputed by layoutAdapter on each full measure.
     */
    private int contentLength;

    private final ViewPool<FlowItemView> itemPool;

    private int lastWidthSpec;
    private int lastHeightSpec;
    /**
     * Largest contentLength seen so far; the measured flow-axis size uses it, so that size does
     * not shrink when items are removed.
     */
    private int maxLength;

    /**
     * Per-type trackers looked up by the type argument of insertRange and removeRange; each map is
     * created on first registration.
     */
    private SparseArray<ViewTracker> appearTransitions;
    private SparseArray<ViewTracker> removeTransitions;

    private final com.ucweb.ui.flux.util.tracking.TrackerListener transitionListener;
    /**
     * Shared tracker that animates position changes made by positionView when fillItems passes
     * animating.
     */
    private final ViewTracker transitionHelper;

    /**
     * Starts dirty with no layout, so the first onMeasure takes the full path.
     */
    public FlowLayout(final Context context) {
        super(context);

        vertical = true;
        laidOut = false;
        dirty = true;

        scrollOffset = -1;
        viewportSize = -1;

        visibleItems = new ArrayList<FlowItemView>();
        scrapItems = new ArrayList<FlowItemView>();
        pinnedItems = new ArrayList<FlowItemView>();

        firstIndex = -1;
        lastIndex = -1;

        // Pinned views are plain FlowItemViews, and any other type comes from
        // adapter.createItemView. The adapter must therefore be set before the pool creates such a
        // view.
        itemPool = new ViewPool<FlowItemView>(new ViewPool.Creator<FlowItemView>() {
            @Override
            public FlowItemView onCreate(final int type) {
                if (type == PINNED_TYPE) {
                    final FlowItemView view = new FlowItemView(context);
                    return view;
                } else {
                    final FlowItemView view = adapter.createItemView();
                    return view;
                }
            }
        });

        // When a tracker drops a view, it is recycled only if it was still in scrapItems; views
        // already taken back into visibleItems are left alone.
        transitionListener = new com.ucweb.ui.flux.util.tracking.TrackerListener() {
            @Override
            public void onViewDetached(final View view, final boolean isLocked) {
                if (scrapItems.remove(view))
                    recycleView((FlowItemView) view);
            }
        };
        // Each tracked item slides from the offset that positionView gives it back to 0.
        transitionHelper = new ViewTracker(new AnimatorProvider() {
            @Override
            public Transition getAnimator() {
                return TransitionSet.createWithType(vertical ? 2 : 1).setEndTarget(0);
            }
        });
        // Registering the listener lets views that this tracker stops tracking leave scrapItems.
        transitionHelper.getListeners().add(transitionListener);
        transitionHelper.withDuration();
    }

    public final boolean isVertical() {
        return vertical;
    }

    @Override
    public final int getContentLength() {
        return contentLength;
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (adapter != null) {
            // Fast path: identical specs and nothing dirty keep the previous size. Only children
            // that asked for layout are placed again, and the index range is not touched.
            if (widthMeasureSpec == lastWidthSpec && heightMeasureSpec == lastHeightSpec && !dirty) {
                setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
                for (final FlowItemView childView : visibleItems) {
                    if (childView.isLayoutRequested()) {
                        positionView(childView, getItemStart(childView), false);
                    }
                }
                for (final FlowItemView childView : scrapItems) {
                    if (childView.isLayoutRequested()) {
                        positionView(childView, getItemStart(childView), false);
                    }
                }
            } else {
                // Recording the specs and clearing dirty first lets the next identical measure
                // take the fast path.
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;
                dirty = false;

                final int width = MeasureSpec.getSize(widthMeasureSpec);
                final int height = MeasureSpec.getSize(heightMeasureSpec);
                // contentLength must be current before the size is set. The flow-axis size uses
                // maxLength, and the cross axis takes the size from the spec.
                layoutAdapter(adapter);

                if (vertical) {
                    setMeasuredDimension(width, maxLength);
                } else {
                    setMeasuredDimension(maxLength, height);
                }

                // Filling comes before placing so newly attached items are included. Every visible
                // and scrap child is then laid out again at its current start, which resizes it to
                // the new cross-axis extent.
                fillRange(scrollOffset, viewportSize);
                for (final FlowItemView childView : visibleItems) {
                    positionView(childView, getItemStart(childView), false);
                }
                for (final FlowItemView childView : scrapItems) {
                    positionView(childView, getItemStart(childView), false);
                }
                for (final FlowItemView childView : pinnedItems) {
                    childView.getPosition();
                    final int itemWidth, itemHeight;
                    // Pinned views get the padded cross-axis extent and a thickness of
                    // adapter.getSpacing().
                    if (vertical) {
                        itemWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                        itemHeight = adapter.getSpacing();
                    } else {
                        itemWidth = adapter.getSpacing();
                        itemHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
                    }
                    childView.measure(
                            MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                    childView.layout(getLeft(), getTop(), getLeft() + itemWidth, getTop() + itemHeight);
                }
            }
        } else {
            // Without an adapter there is nothing to fill, so the superclass measure applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected final void onLayout(final boolean isFirst, final int left, final int top, final int right, final int bottom) {
        // Children are already placed during onMeasure; this only records that a layout pass
        // happened, which enables filling in setScrollOffset.
        if (!laidOut) laidOut = true;
    }

    /**
     * Sums one item plus one spacing per index, then adds one more item length. With L=10, s=40
     * and 3 items this is 3*50 + 10 = 160, the last item's end plus L. With no items it is just L.
     */
    private void layoutAdapter(final FlowAdapter adapter) {
        int length = 0;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            length += adapter.getItemLength();
            length += adapter.getSpacing();
        }
        contentLength = length + adapter.getItemLength();
        maxLength = Math.max(maxLength, contentLength);
    }

    /**
     * Makes the next onMeasure skip its cache, so content length and the filled range are
     * recomputed.
     */
    private void invalidateMeasure() {
        dirty = true;
        requestLayout();
    }

    /**
     * Stores the new window start; a repeated offset does nothing. Views are added or dropped only
     * when fill is true and a layout pass has happened; otherwise the next measure's fillRange
     * catches up.
     */
    public final void setScrollOffset(final int scrollOffset, final boolean fill) {
        if (this.scrollOffset != scrollOffset) {
            this.scrollOffset = scrollOffset;

            if (fill && laidOut) fillRange(scrollOffset, viewportSize);
        }
    }

    /**
     * Only stores the size; views are not added or removed until the next fill uses it.
     */
    public final void setViewportSize(final int viewportSize) {
        if (this.viewportSize != viewportSize) {
            this.viewportSize = viewportSize;
        }
    }

    /**
     * Brings visibleItems in line with the window incrementally. Items wholly outside it are
     * dropped at either end, and the contiguous run is extended backward and forward by the
     * uniform pitch. An empty run is rebuilt by fillFrom.
     */
    private void fillRange(final int offsetStart, final int viewportSize) {
        if (adapter == null) return;

        final int offsetEnd = offsetStart + viewportSize;
        final ArrayList<FlowItemView> visibleItems = this.visibleItems;
        if (visibleItems.size() == 0) {
            if (adapter.getCount() > 0) {
                fillFrom(offsetStart, offsetEnd);
            }
            return;
        }

        // Both edges are read before trimming. An edge is trimmed only when it lies beyond the
        // window, and then no extension runs at that edge, so the stale value is not used.
        int start = getItemStart(visibleItems.get(0));
        final int end = getItemEnd(visibleItems.get(visibleItems.size() - 1));
        if (start < offsetStart) {
            // Front items whose end lies before the window start are detached with saveView true,
            // so a tracked one may stay in scrapItems while it animates. firstIndex follows each
            // removal.
            while (visibleItems.size() > 0 && getItemEnd(visibleItems.get(0)) < offsetStart) {
                detachItem(0, true);
                firstIndex++;
            }
        }
        if (end > offsetEnd) {
            // Back items that start after the window end are dropped the same way, scanning from
            // the last slot.
            for (int i = visibleItems.size() - 1; i >= 0 && getItemStart(visibleItems.get(i)) > offsetEnd; i--) {
                detachItem(i, true);
                lastIndex--;
            }
        }

        // If trimming emptied the run, the window moved past every old item, and the run is
        // rebuilt from scratch.
        if (visibleItems.size() == 0) {
            fillFrom(offsetStart, offsetEnd);
            return;
        }

        if (start > offsetStart) {
            // Walks backward: the previous item ends L before the current start and begins s
            // before that. With L=10, s=40 and start 110, the next candidate starts at 60. The
            // walk stops once that end is at or before the window start.
            for (int i = firstIndex - 1; i >= 0; i--) {
                final int viewpointStart = start - adapter.getItemLength();
                if (viewpointStart <= offsetStart) {
                    break;
                }
                start = viewpointStart - adapter.getSpacing();

                // firstIndex is lowered before obtainView, because obtainView inserts at position
                // - firstIndex, which here is slot 0.
                firstIndex--;

                obtainView(i, start);
            }
        }

        if (end < offsetEnd) {
            // Walks forward: the next item starts L after the current end and is added while that
            // start is before the window end. start2 then tracks the end of the item just added.
            final int startIndex = lastIndex + 1;
            final int count = adapter.getCount();
            int start2 = end;
            for (int i = startIndex; i < count; i++) {
                final int offsetStart2 = start2 + adapter.getItemLength();
                if (offsetStart2 >= offsetEnd) {
                    break;
                }
                lastIndex++;

                obtainView(i, offsetStart2);
                start2 = offsetStart2 + adapter.getSpacing();
            }
        }
    }

    /**
     * Rebuilds the run from nothing. All current items are recycled without keeping any for
     * animation. Then the first index whose item ends after offsetStart is found, and items are
     * attached at the pitch until one would start at or past offsetEnd.
     */
    private void fillFrom(final int offsetStart, final int offsetEnd) {
        if (visibleItems.size() > 0) {
            for (int i = visibleItems.size() - 1; i >= 0; i--) {
                detachItem(i, false);
            }
        }

        final FlowAdapter adapter = this.adapter;
        final int count = adapter.getCount();
        int indexStart = -1;
        int offset = 0;
        // offset grows by s + L per index and is then reduced by s to that item's start. With
        // L=10, s=40 and offsetStart=75: index 0 reaches 50, index 1 reaches 100 > 75, so index 1
        // starts at 60.
        for (int i = 0; i < count; i++) {
            final int spacing = adapter.getSpacing();
            offset += spacing;
            offset += adapter.getItemLength();
            if (offset > offsetStart) {
                indexStart = i;
                offset -= spacing;
                break;
            }
        }

        int[] result;
        if (indexStart >= 0) result = new int[]{indexStart, offset};
        else result = null;

        // When every item ends at or before offsetStart, no views are attached, and firstIndex and
        // lastIndex keep their old values.
        if (result == null) return;

        firstIndex = result[0];
        // lastIndex starts one below firstIndex and rises with each attached item, so each new
        // view lands in the next slot.
        lastIndex = firstIndex - 1;

        int start = result[1];
        for (int i = firstIndex, e = adapter.getCount(); i < e && start < offsetEnd; i++) {
            lastIndex++;

            obtainView(i, start);
            start += adapter.getSpacing() + adapter.getItemLength();
        }
    }

    /**
     * Registers the tracker that insertRange uses for inserted views of the given type; null
     * removes it.
     */
    public final void setAppearTransition(final int type, final ViewTracker helper) {
        if (appearTransitions == null) {
            appearTransitions = new SparseArray<ViewTracker>();
        }

        if (helper != null) {
            appearTransitions.append(type, helper);
        } else {
            appearTransitions.remove(type);
        }
    }

    /**
     * Does the same for removeRange, and also adds transitionListener so views this tracker
     * reports detached are recycled from scrapItems.
     */
    public final void setRemoveTransition(final int type, final ViewTracker helper) {
        if (removeTransitions == null) {
            removeTransitions = new SparseArray<ViewTracker>();
        }

        if (helper != null) {
            removeTransitions.append(type, helper);
            helper.getListeners().add(transitionListener);
        } else {
            removeTransitions.remove(type);
        }
    }

    /**
     * Recycles every visible item and rebuilds the run for the current window.
     */
    final void refillViewport() {
        fillFrom(scrollOffset, scrollOffset + viewportSize);
    }

    final void refreshItem(final int index) {
        // Indices outside firstIndex..lastIndex have no visible view and are ignored; inside it,
        // slot index - firstIndex holds the view.
        if (index < 0 || index < firstIndex || index > lastIndex) return;

        FlowItemView view = null;
        final FlowItemView child = visibleItems.get(index - firstIndex);
        if (isPinnedView(child)) {
            final int pinnedIndex = pinnedItems.indexOf(index);
            if (pinnedIndex >= 0) view = pinnedItems.get(pinnedIndex);
        }

        if (view != null) {
            final FlowAdapter adapter = this.adapter;
            view.getPosition();
        }
    }

    /**
     * Handles adapter indices start..end (inclusive) having been inserted. It returns the length
     * added ahead of the window. That is 0 when start > end or when the insert starts at or after
     * firstIndex.
     */
    final int insertRange(final int start, final int end, final int type) {
        if (start > end) {
            return 0;
        }

        final FlowAdapter adapter = this.adapter;
        final ArrayList<FlowItemView> visibleItems = this.visibleItems;
        final int insertLength = end - start + 1;
        // Existing views at or after start are renumbered first, so their positions match the
        // adapter and a gap is left for the new indices.
        shiftIndices(start, insertLength);

        int firstAnimationLength = 0;
        int visibleAnimationLength = 0;
        int shiftIndex = 0;
        // An insert starting before firstIndex pushes every visible item forward by insertLength
        // pitches. For example, 2 items with L=10 and s=40 give 100. Only the indices shift; no
        // new views are made.
        if (start < firstIndex) {

            for (int i = start, e = start + insertLength; i < e; i++) {
                firstAnimationLength += adapter.getItemLength();
                firstAnimationLength += adapter.getSpacing();
            }

            firstIndex += insertLength;
            lastIndex += insertLength;

            // shiftLayout moves them without animation and without adding or dropping views.
            shiftLayout(visibleItems.size() - 1, firstAnimationLength);
        } else if (!visibleItems.isEmpty()) {
            final int lastViewpointStart = getItemEnd(visibleItems.get(visibleItems.size() - 1));
            final int viewpointEnd = scrollOffset + viewportSize;
            // Otherwise new views are needed only if the insert falls inside the run or the run
            // still ends inside the window.
            if (start <= lastIndex || lastViewpointStart <= viewpointEnd) {
                final ViewTracker transitionHelper = appearTransitions != null ? appearTransitions.get(type) : null;

                int afterViewpointStart;
                // Items from start onward move forward by the inserted pitches, animated.
                // fillItems puts those pushed past the window end into scrapItems and returns how
                // many, which shiftScrapItems later skips.
                if (start <= lastIndex) {
                    afterViewpointStart = getItemStart(visibleItems.get(start - firstIndex))
                            + adapter.getItemLength() - adapter.getItemLength();
                    for (int index = start, end0 = start + insertLength; index < end0; index++) {
                        visibleAnimationLength += adapter.getItemLength();
                        visibleAnimationLength += adapter.getSpacing();
                    }

                    final int fillStart = getItemStart(visibleItems.get(0));

                    final int totalAnimationCount = transitionHelper != null ? transitionHelper.getCount() : 0;
                    shiftIndex = fillItems(start - firstIndex,
                            Integer.MAX_VALUE, visibleAnimationLength, fillStart, true, totalAnimationCount);
                } else {
                    afterViewpointStart = lastViewpointStart + adapter.getItemLength();
                }

                // New views fill the gap from the first inserted slot. Filling stops after end or
                // when the next start reaches the window end. Since firstIndex is unchanged,
                // obtainView puts each view at its own slot.
                int index = start;
                while (index <= end && afterViewpointStart < viewpointEnd) {
                    obtainView(index, afterViewpointStart);
                    afterViewpointStart += adapter.getSpacing() + adapter.getItemLength();
                    index++;
                }

                // Only the views actually created extend lastIndex.
                lastIndex += index - start;

                // The appear tracker for this type animates the inserted views that were created.
                if (transitionHelper != null) {
                    transitionHelper.lockOffset(150);
                    for (int i = start - firstIndex, e = Math.min(lastIndex, end) - firstIndex; i <= e; i++) {
                        transitionHelper.attachView(visibleItems.get(i));
                    }
                    transitionHelper.unlockOffset();
                }
            }
        }

        // Scrap items after end, except the ones fillItems just moved, shift by the total length.
        // Measurement is then marked dirty so contentLength grows.
        shiftScrapItems(end, shiftIndex, firstAnimationLength + visibleAnimationLength);
        invalidateMeasure();

        return firstAnimationLength;
    }

    /**
     * Handles adapter indices start..end (inclusive) having been removed; start > end gives null.
     * Otherwise it returns how far the items ahead of the window moved (zero or negative) and a
     * non-positive scroll correction.
     */
    final int[] removeRange(final int start, final int end, final int type) {
        if (start > end) {
            return null;
        }

        final FlowAdapter adapter = this.adapter;
        final ArrayList<FlowItemView> visibleItems = this.visibleItems;

        // Scrap views for removed indices are recycled at once rather than left to finish.
        for (int i = scrapItems.size() - 1; i >= 0; i--) {
            if (MathUtils.inRange(scrapItems.get(i).getPosition(), start, end)) {
                recycleView(scrapItems.remove(i));
            }
        }

        // A negative count, -(end - start + 1), pulls positions after end down. Views of removed
        // indices keep their old positions and are handled below.
        final int removeCount = start - end - 1;
        shiftIndices(end + 1, removeCount);

        int firstRemainingIndex = start;
        int firstAnimationLength = 0;
        // Part of the removal lies before the window. For example, with firstIndex 5, removing
        // 1..2 gives -2, so firstIndex becomes 3. With L=10 and s=40 the run then moves from 260
        // to getOffset(3) = 160, a length of -100.
        if (start < firstIndex) {
            final int firstRemovedIndex = Math.min(firstIndex, end + 1);
            final int removedIndexCount = start - firstRemovedIndex;
            firstIndex += removedIndexCount;
            lastIndex += removedIndexCount;

            firstRemainingIndex += removedIndexCount;
            firstAnimationLength = adapter.getOffset(firstIndex) - getItemStart(visibleItems.get(0));

            shiftLayout(visibleItems.size() - 1, firstAnimationLength);
        }

        final int visibleAnimationLength;
        // remainingFirst..remainingLast are the slots in visibleItems that still hold removed
        // indices; an empty range means none of them was visible.
        final int remainingFirst = Math.max(firstIndex, firstRemainingIndex) - firstIndex;
        final int remainingLast = Math.min(lastIndex, end + firstRemainingIndex - start) - firstIndex;
        final int shiftIndex;
        if (remainingFirst <= remainingLast) {
            final int viewpointStart;
            final int viewpointEnd;
            // The gap opens at the end of the item before the first removed slot. For slot 0 that
            // end is computed from the pitch, or is 0 when nothing precedes.
            if (remainingFirst > 0) {
                viewpointStart = getItemEnd(visibleItems.get(remainingFirst - 1));
            } else {
                if (firstIndex > 0) {
                    viewpointStart = adapter.getOffset(firstIndex - 1) +
                            adapter.getSpacing();
                } else {
                    viewpointStart = 0;
                }
            }
            viewpointEnd = getItemEnd(visibleItems.get(remainingLast));
            // Gap start minus removed-block end gives a negative move, e.g. 100 - 200 = -100,
            // which pulls later items back.
            visibleAnimationLength = viewpointStart - viewpointEnd;

            final ViewTracker transitionHelper = removeTransitions != null ? removeTransitions.get(type) : null;
            final boolean animating = transitionHelper != null;
            // Removed views are attached to the remove tracker before detaching, so detachItem
            // sees them as tracked and can keep on-screen ones in scrapItems.
            if (transitionHelper != null) {
                transitionHelper.lockOffset(0);
                for (int i = remainingLast; i >= remainingFirst; i--) {
                    transitionHelper.attachView(visibleItems.get(i));
                }
                transitionHelper.unlockOffset();
            }
            // The old run end is read before detaching, because fillItems appends new items after
            // it when the gap pulls content back.
            final int fillEnd = getItemEnd(visibleItems.get(visibleItems.size() - 1));
            for (int i = remainingLast; i >= remainingFirst; i--) {
                detachItem(i, animating);
            }
            lastIndex -= remainingLast - remainingFirst + 1;

            final int totalAnimationCount = transitionHelper != null ? transitionHelper.getCount() : 0;
            // Slot remainingFirst now holds the first survivor. It and all later items move by the
            // negative length, animated, and new items fill in at the end.
            shiftIndex = fillItems(remainingFirst, Integer.MAX_VALUE, visibleAnimationLength, fillEnd, true, totalAnimationCount);
        } else {
            visibleAnimationLength = 0;
            shiftIndex = 0;
        }

        // Scrap items after start move by the same total, and measurement is then marked dirty.
        shiftScrapItems(start, shiftIndex, firstAnimationLength + visibleAnimationLength);
        invalidateMeasure();

        // overflow is how far the window end would pass the content end, which is the last item
        // end plus L. With scrollOffset 200, viewport 300, no front shift, last end 400 and L=10:
        // 500 - 410 = 90, giving -90. The correction is capped at scrollOffset, so scroll 50 gives
        // -50.
        final int lastItemEnd = visibleItems.isEmpty() ? 0 : getItemEnd(visibleItems.get(visibleItems.size() - 1));
        final int overflow = scrollOffset + viewportSize + firstAnimationLength -
                (lastItemEnd + adapter.getItemLength());
        return new int[]{
                firstAnimationLength, overflow > 0 ? -Math.min(scrollOffset, overflow) : 0};
    }

    /**
     * Renumbers views in all three lists together so their positions stay aligned with the adapter
     * after an insert or removal.
     */
    private void shiftIndices(final int startIndex, final int shiftCount) {
        shiftItems(scrapItems, startIndex, shiftCount);
        shiftItems(pinnedItems, startIndex, shiftCount);
        shiftItems(visibleItems, startIndex, shiftCount);
    }

    /**
     * Adds shiftCount to each position from startIndex upward; lower positions are unchanged, and
     * a zero shift is skipped.
     */
    private static void shiftItems(final ArrayList<FlowItemView> items, final int startIndex, final int shiftCount) {
        if (shiftCount != 0) {
            for (final FlowItemView item : items) {
                if (MathUtils.inRange(item.getPosition(), startIndex, Integer.MAX_VALUE)) {
                    item.setPosition(item.getPosition() + shiftCount);
                }
            }
        }
    }

    /**
     * Moves visible slots 0..position by offset with no animation. Neither bound is MIN_VALUE or
     * MAX_VALUE, so no views are added or dropped and the result is 0.
     */
    private int shiftLayout(final int position, final int offset) {
        return fillItems(0, position, offset, 0, false, 0);
    }

    // Moves the visible items in [from, to] by layoutMove; the range bounds
    // Integer.MIN_VALUE / Integer.MAX_VALUE also add or drop items at that edge.
    private int fillItems(final int from, final int to, final int layoutMove,
            int startLayoutOffset, final boolean animating, final int completeCount) {
        final ArrayList<FlowItemView> visibleItems = this.visibleItems;
        final FlowAdapter adapter = this.adapter;
        final int count = adapter.getCount();

        // Counts views moved from visibleItems into scrapItems. Callers pass it to shiftScrapItems
        // so those entries, at the end of scrapItems, are not moved twice.
        int shiftNegativeIndex = 0;
        final int forwardOffset = scrollOffset;
        final int backwardOffset = forwardOffset + viewportSize;
        final ArrayList<FlowItemView> viewsToLayout = new ArrayList<FlowItemView>();

        // A forward move lists items from the last slot down. With MAX_VALUE it drops trailing
        // items whose moved start would reach the window end. With MIN_VALUE it adds earlier items
        // whose moved end would still be after the window start.
        if (layoutMove > 0) {

            for (int i = Math.min(to, visibleItems.size() - 1), e = Math.max(from, 0); i >= e; i--) {
                viewsToLayout.add(visibleItems.get(i));
            }

            if (to == Integer.MAX_VALUE) {
                for (int i = visibleItems.size() - 1; i >= from; i--) {

                    final FlowItemView view = visibleItems.get(i);
                    if (getItemStart(view) + layoutMove < backwardOffset) {
                        break;
                    }

                    // Dropped views stay attached and in viewsToLayout, so they are still moved,
                    // and animated, out of the window; lastIndex shrinks with each.
                    visibleItems.remove(i);
                    scrapItems.add(view);
                    shiftNegativeIndex++;

                    lastIndex--;
                }
            }

            if (from == Integer.MIN_VALUE) {
                while (firstIndex > 0) {
                    // New leading views are placed at their pre-move spot and then moved with the
                    // rest below, so they slide in together.
                    final int offset = startLayoutOffset - adapter.getItemLength();
                    if (offset + layoutMove <= forwardOffset) {
                        break;
                    }

                    firstIndex--;
                    startLayoutOffset = offset - adapter.getSpacing();
                    viewsToLayout.add(obtainView(firstIndex, startLayoutOffset));
                }
            }
        } else {

            // A backward move lists items in slot order. With MIN_VALUE it drops leading items
            // that end at or before the window start. With MAX_VALUE it appends items after
            // lastIndex while their moved start stays before the window end.
            for (int i = Math.max(from, 0), e = Math.min(to, visibleItems.size() - 1); i <= e; i++) {
                viewsToLayout.add(visibleItems.get(i));
            }

            if (from == Integer.MIN_VALUE) {
                while (to >= 0) {
                    final FlowItemView view = visibleItems.get(0);
                    if (getItemEnd(view) + layoutMove > forwardOffset) {
                        break;
                    }

                    visibleItems.remove(0);
                    scrapItems.add(view);

                    firstIndex++;
                    shiftNegativeIndex++;
                }
            }

            if (to == Integer.MAX_VALUE) {
                while (lastIndex < count - 1) {
                    // startLayoutOffset is the end of the last item before moving; the next item
                    // starts L after it.
                    final int offset = adapter.getItemLength() + startLayoutOffset;
                    if (offset + layoutMove >= backwardOffset) {
                        break;
                    }

                    lastIndex++;
                    viewsToLayout.add(obtainView(lastIndex, offset));

                    startLayoutOffset = offset + adapter.getSpacing();
                }
            }
        }

        // When animating, all moves in this call are applied between lockOffset and unlockOffset
        // on the shared tracker.
        if (animating) transitionHelper.lockOffset(completeCount);

        // Each view moves by layoutMove from its current start; positionView reads the old start
        // before laying the view out again.
        for (final FlowItemView childView : viewsToLayout) {
            positionView(childView, getItemStart(childView) + layoutMove, animating);
        }

        if (animating) transitionHelper.unlockOffset();

        return shiftNegativeIndex;
    }

    /**
     * Moves scrap views whose position is above shiftStartIndex by offsetMove. The last
     * shiftNegativeIndex entries, just added by fillItems, are skipped. NO_ID views stay put
     * whenever shiftStartIndex is not negative.
     */
    private void shiftScrapItems(final int shiftStartIndex, final int shiftNegativeIndex, final int offsetMove) {
        final int end = scrapItems.size() - 1 - shiftNegativeIndex;
        for (int i = end; i >= 0; i--) {
            final FlowItemView view = scrapItems.get(i);
            if (view.getPosition() > shiftStartIndex) {
                positionView(view, getItemStart(view) + offsetMove, false);
            }
        }
    }

    /**
     * Start and end along the flow axis, in this view's coordinates.
     */
    private int getItemStart(final FlowItemView view) {
        return vertical ? view.getTop() : view.getLeft();
    }

    private int getItemEnd(final FlowItemView view) {
        return vertical ? view.getBottom() : view.getRight();
    }

    private static boolean isPinnedView(final FlowItemView view) {
        return view.viewType == PINNED_TYPE;
    }

    /**
     * Linear scan of pinnedItems by position.
     */
    private boolean isPinnedPosition(final int position) {
        for (final FlowItemView v : pinnedItems) {
            if (v.getPosition() == position) return true;
        }
        return false;
    }

    /**
     * Returns a view for position, laid out at layoutStart and inserted at slot position -
     * firstIndex, so callers must set firstIndex first. A scrap view with the same position is
     * reused first, which lets a view that fillItems pushed out, or one still animating, come
     * back.
     */
    private FlowItemView obtainView(final int position, final int layoutStart) {
        FlowItemView childView = null;
        for (final FlowItemView v : scrapItems) {
            if (v.getPosition() == position) {
                childView = v;
                break;
            }
        }
        if (childView != null) scrapItems.remove(childView);
        if (childView == null) {
            final int type;
            if (isPinnedPosition(position)) type = PINNED_TYPE;
            else type = 0;
            childView = itemPool.acquire(type);
            if (!isPinnedPosition(position)) {
                childView = adapter.createItemView();
            }

            childView.setPosition(position);
            childView.viewType = type;
        }
        // Reused scrap views are usually still attached; only views without a parent are added.
        if (childView.getParent() == null) {
            addView(childView, LayoutConstants.LAYOUT_PARAMS);
        }

        positionView(childView, layoutStart, false);

        visibleItems.add(position - firstIndex, childView);
        return childView;
    }

    /**
     * Removes a slot from visibleItems and returns the removed view. With saveView, a tracked view
     * stays in scrapItems if its bounds still meet the window once the proxy's pivot-X (vertical)
     * or alpha (horizontal) value is added; positionView stores the pending offset there. Every
     * other view is recycled.
     */
    private FlowItemView detachItem(final int index, final boolean saveView) {
        final FlowItemView view = visibleItems.remove(index);
        if (saveView && ViewTracker.isTracked(view)) {
            final ViewPropertyProxy proxy = ViewPropertyProxy.getProxy(view);
            final boolean animatingView;
            if (vertical) {
                animatingView = MathUtils.overlaps(
                        proxy.getTop() + proxy.getPivotX(),
                        proxy.getBottom() + proxy.getPivotX(), scrollOffset,
                        scrollOffset + viewportSize);
            } else {
                animatingView = MathUtils.overlaps(
                        proxy.getLeft() + proxy.getAlpha(),
                        proxy.getRight() + proxy.getAlpha(), scrollOffset,
                        scrollOffset + viewportSize);
            }
            if (animatingView) {
                // NO_ID stops obtainView from matching it and makes positionView size it by its
                // own measured size.
                view.setPosition(NO_ID);
                scrapItems.add(view);
            } else {
                recycleView(view);
            }
        } else {
            recycleView(view);
        }

        return view;
    }

    /**
     * Detaches the view from all trackers and returns it to the pool under its viewType. A
     * viewType of -1 is not pooled; only its layer is reset.
     */
    private void recycleView(final FlowItemView view) {
        final int type = view.viewType;
        if (type != -1) {
            ViewTracker.detachAll(view);
            itemPool.release(view, type);

        } else {
            ViewPropertyProxy.resetLayer(view);
        }
    }

    /**
     * Lays the view out with its start at offset along the flow axis, filling the padded cross
     * axis. When animating or already tracked, and not pinned, the move is first recorded in the
     * proxy so the tracker slides the view from its old place.
     */
    private void positionView(final FlowItemView view, final int offset, final boolean animating) {
        if ((animating || transitionHelper.isTracking(view)) && !isPinnedView(view)) {
            // delta is old start minus new start: old top 260 and new top 160 give 100. It must be
            // read before view.layout changes the top.
            final int deltaOffset;
            if (vertical) {
                deltaOffset = view.getTop() - offset;
            } else {
                deltaOffset = view.getLeft() - offset;
            }

            if (deltaOffset != 0) {
                transitionHelper.attachViewImmediately(view);
                if (vertical) {
                    ViewPropertyProxy.getProxy(view).offsetPivotX(deltaOffset);
                } else {
                    ViewPropertyProxy.getProxy(view).offsetAlpha(deltaOffset);
                }
                transitionHelper.attachView(view);
            }
        }

        final int left, right, top, bottom;
        final int position = view.getPosition();
        final FlowAdapter adapter = this.adapter;
        if (vertical) {
            left = getPaddingLeft();
            top = offset;
            right = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + left;
            // The axis length is adapter.getSpacing() for numbered items and the view's own
            // measured length for NO_ID scrap views.
            bottom = top + (position != NO_ID ? adapter.getSpacing() : view.getMeasuredHeight());
        } else {
            top = getPaddingTop();
            left = offset;
            right = left + (position != NO_ID ? adapter.getSpacing() : view.getMeasuredWidth());
            bottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() + top;
        }

        // Measuring with EXACTLY specs right before layout keeps the child's measured size equal
        // to its bounds.
        view.measure(
                MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        view.layout(left, top, right, bottom);
    }

    /**
     * Only a swap between two non-null adapters refills right away. Setting the first adapter, or
     * null, waits for the next measure, and this method does not mark measurement dirty.
     */
    public final void setAdapter(final FlowAdapter adapter) {
        if (this.adapter != adapter) {
            final boolean fillViewport = this.adapter != null && adapter != null;

            this.adapter = adapter;

            if (fillViewport) refillViewport();
        }
    }
}
