/*
 * Runs a tree of Transition nodes along one shared timeline of length range, moving every started
 * node by the elapsed frame time on each tick. start flattens the tree into nodes, lays it out and
 * registers with the per-thread FrameScheduler, which then calls update once per frame. update
 * turns elapsed time into a signed delta and clips it at snap points, and stepNodes clamps each
 * node into its own window and fires crossing callbacks. stop, pause, seek and setReversed move
 * the animator between its three states, while the static helpers shift node values and carry each
 * change up through parent sets after easing or timing edits.
 */
package com.ucweb.ui.flux.animation;

import android.os.SystemClock;

import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;
import com.ucweb.base.model.IntList;
import com.ucweb.base.platform.MathUtils;
import com.ucweb.ui.flux.easing.Easing;
import com.ucweb.ui.flux.easing.Easings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

final class FluxAnimator {

    /**
     * Registered in the static block below; when the app state dispatcher reports state 6, the
     * scheduler of the thread delivering the callback drops every queued animator.
     */
    private final static StateObserver stateObserver = new StateObserver() {
        @Override
        public void onStateChanged(int state) {
            if (state == 6) {
                FrameScheduler.getInstance().clear();
            }
        }
    };

    /**
     * Sorts by endValue ascending, so endValues 300, 0, 100 are visited by layoutNodes as 0, 100,
     * 300.
     */
    private static final Comparator<Transition> offsetComparator;
    /**
     * Nodes with a negative currentValue come first, ordered by endValue descending, then nodes at
     * or above 0, ordered by endValue + startStop ascending; for example (cur -5, end 100), (cur
     * 20, end 0), (cur -1, end 200) sort as end 200, end 100, then the non-negative one.
     */
    private static final Comparator<Transition> orderComparator;
    static {
        App.instance.getStateDispatcher().addObserver(stateObserver);
        offsetComparator = new Comparator<Transition>() {
            @Override
            public int compare(Transition g1, Transition g2) {
                return g1.endValue - g2.endValue;
            }
        };
        orderComparator = new Comparator<Transition>() {
            @Override
            public int compare(Transition g1, Transition g2) {
                final boolean beforeStart = (g1.currentValue >= 0);
                if (beforeStart != (g2.currentValue >= 0)) {
                    return beforeStart ? 1 : -1;
                } else {
                    int dist = beforeStart ?
                            (g1.endValue + g1.startStop - (g2.endValue + g2.startStop)) :
                            g2.endValue - g1.endValue;
                    return dist;
                }
            }
        };
    }

    // fluxAnimator status flags.
    private static final int FLAG_ACTIVE = 1;
    /**
     * While set, update negates the elapsed time and stepNodes and updateSnapTarget mirror their
     * boundary tests.
     */
    private static final int FLAG_REVERSED = 1 << 1;
    private static final int FLAG_STICKY = 1 << 2;
    /**
     * Set by a deferred stop on a sticky animator; the next update sees it and completes the stop.
     */
    private static final int FLAG_SHOULD_STOP = 1 << 3;
    /**
     * Cleared by initIfNeeded once it rebaselines the root and recomputes range; applyOffset and
     * requestLayout set it again.
     */
    private static final int FLAG_RECALC_BASELINE = 1 << 4;
    /**
     * Makes collectNodes rebuild the nodes array.
     */
    private static final int FLAG_RECOLLECT_NODES = 1 << 5;

    // animator state values.
    private final static int UNINITIALIZED = 1;
    /**
     * UNINITIALIZED holds after construction and after stop; start moves to RUNNING, pause to
     * PAUSED, and start from PAUSED resumes.
     */
    private final static int RUNNING = 2;
    private final static int PAUSED = 3;

    // animator parameters.
    private int state = UNINITIALIZED;
    /**
     * A new animator is sticky, with both baseline and node collection pending, so its first start
     * does the full setup.
     */
    private int flags = FLAG_STICKY | FLAG_RECALC_BASELINE | FLAG_RECOLLECT_NODES;
    protected final Transition root;
    /**
     * Flattened tree in breadth-first order, null until the first start; start and stepNodes
     * re-sort it with orderComparator.
     */
    private Transition nodes[];
    /**
     * Ascending positions on the root timeline, searched with Arrays.binarySearch; when null,
     * update never pauses at a snap point. copyTo hands the same array to the target.
     */
    private int[] snapPoints;
    /**
     * Uptime in ms of the last handled frame; -1 means no frame yet, so the next update is an
     * initial step of zero.
     */
    private long startTime = -1;
    /**
     * Next snap point in the travel direction, or 0 or range when no point lies beyond the root
     * position.
     */
    private int snapTarget;
    /**
     * Timeline length, root.startMode + root.startStop as of the last rebaseline; each node moves
     * within [-endValue, range - endValue].
     */
    protected int range = 0;
    /**
     * 1 reverses direction after each completed pass; any other value restarts the pass.
     */
    private int loopMode = 0;
    /**
     * -1 repeats without limit; otherwise it is the number of extra passes after the first, so 0
     * means a single pass.
     */
    private int maxRepeats = 0;
    private int repeatCount = 0;

    /**
     * Binds root, and its whole subtree when it is a set, to this animator; nodes stays null until
     * start collects it.
     */
    public FluxAnimator(Transition root) {
        this.root = root;
        attach(root, this);
    }

    /**
     * Copies the repeat, loop and snap settings plus the sticky and reversed flags, but not state,
     * timing or nodes, and returns the target for chaining.
     */
    public final FluxAnimator copyTo(FluxAnimator fluxAnimator) {
        fluxAnimator.repeatCount = repeatCount;
        fluxAnimator.maxRepeats = maxRepeats;
        fluxAnimator.loopMode = loopMode;
        fluxAnimator.snapPoints = snapPoints;
        fluxAnimator.setFlag(FLAG_STICKY, hasFlag(FLAG_STICKY));
        fluxAnimator.setFlag(FLAG_REVERSED, hasFlag(FLAG_REVERSED));
        return fluxAnimator;
    }

    /**
     * manual true queues the animator for the scheduler's following frame and skips the immediate
     * step; false queues it for the coming frame and steps once at the current time.
     */
    public final void start(boolean manual) {
        switch (state) {
            case RUNNING:
                break;
            // Resuming stamps startTime with now so the paused interval is not counted, and
            // recomputes the snap target since a seek may have moved the root.
            case PAUSED:
                if (state == PAUSED) {
                    state = RUNNING;
                    setActive(true, false);
                    startTime = SystemClock.uptimeMillis();
                    updateSnapTarget();
                    root.notifyResume();
                }
                break;
            // A full start resets repeatCount and rebuilds nodes and the baseline when flagged.
            // resetSnapPoints sets every value to Integer.MIN_VALUE before layoutNodes, so layout
            // keeps no old positions; the sorted nodes are then shifted to 0, or to range when
            // reversed.
            default:
                startTime = -1;
                repeatCount = 0;
                collectNodes();
                initIfNeeded();
                resetSnapPoints();
                root.notifyStart();
                layoutNodes(false);
                Arrays.sort(nodes, orderComparator);
                shiftNodes(hasFlag(FLAG_REVERSED) ? range : 0);
                updateSnapTarget();
                state = RUNNING;
                setActive(true, manual);
                // startTime is -1 here, so this is an initial step with delta 0 that fires
                // boundary callbacks for the starting position.
                if (!manual)
                    update(SystemClock.uptimeMillis());
        }
    }

    /**
     * Groups the nodes whose canStart() is true by equal endValue; for each group it shifts the
     * started nodes to that root position and calls onPrepare on the group. For endValues 0, 0,
     * 200 that is shiftNodes(0) and two onPrepare calls, then shiftNodes(200) and one more. isRoot
     * resets the root first.
     */
    private void layoutNodes(boolean isRoot) {
        if (nodes == null) return;

        if (isRoot)
            root.reset();

        Transition[] temp = null;
        int tempLen = 0;
        for (Transition node : nodes) {
            if (node.canStart()) {
                if (temp == null) {
                    temp = new Transition[nodes.length];
                }
                temp[tempLen++] = node;
            }
        }

        if (tempLen <= 0) return;

        if (tempLen > 1) {
            Arrays.sort(temp, 0, tempLen, offsetComparator);
        }

        // If the root has a position, each candidate's value is saved and reapplied after the
        // prepare passes, so a relayout mid-run keeps positions; otherwise all values go back to
        // Integer.MIN_VALUE.
        int[] tempCur = null;
        if (root.currentValue != Integer.MIN_VALUE) {
            tempCur = new int[tempLen];
            for (int i = 0; i < tempLen; i++) {
                tempCur[i] = temp[i].currentValue;
            }
        }

        int pos = 0;
        while (pos < tempLen) {
            if (!temp[pos].isFinished()) {
                if (!(((TransitionSet)temp[pos]).name == null)) {
                }
            }
            int offset = temp[pos].endValue;

            shiftNodes(offset);
            // Advances pos past every node sharing this endValue, so the outer loop always makes
            // progress.
            for (; pos < tempLen; pos++) {
                if (temp[pos].endValue != offset)
                    break;
                temp[pos].onPrepare();
            }
        }
        if (tempCur != null) {
            for (int i = 0; i < tempLen; i++) {
                temp[i].applyValue(tempCur[i]);
            }
        } else {
            resetSnapPoints();
        }
    }

    /**
     * Integer.MIN_VALUE marks a node as having no position; layoutNodes tests the root for it.
     */
    private void resetSnapPoints() {
        for (Transition node : nodes) {
            node.currentValue = Integer.MIN_VALUE;
        }
    }

    /**
     * Gives each started node its local value for root position offset, offset - endValue; at
     * offset 500 a node with endValue 200 gets 300.
     */
    private void shiftNodes(int offset) {
        for (Transition node : nodes) {
            if (!node.isStarted())
                continue;
            node.applyValue(offset - node.endValue);
        }
    }

    public final void update(long time) {
        // A stop deferred by a sticky animator is completed here, one frame after it was
        // requested.
        if (hasFlag(FLAG_SHOULD_STOP)) {
            stop(root.defaultStopMode, false, false);
            return;
        }

        final boolean reversed = hasFlag(FLAG_REVERSED);

        final boolean initial = (startTime == -1);
        // delta is the time in ms since the previous frame, negated in reverse; startTime moves to
        // time on every call so each frame counts only its own interval.
        int delta = initial ? 0 : (int)(time - startTime);
        if (reversed && !initial) {
            delta = -delta;
        }
        startTime = time;

        boolean pause = false;
        // Clips the step at snapTarget: forward with the root at 100, delta 50 and target 120,
        // endPos is 150, so delta becomes 20 and the animator pauses on 120. Landing exactly on
        // the target also pauses.
        if (snapPoints != null) {
            int endPos = root.currentValue + delta;
            if (endPos != snapTarget) {
                if (endPos > snapTarget ^ reversed) {
                    delta -= endPos - snapTarget;
                    pause = true;
                }
            } else {
                pause = true;
            }
        }

        int moveResult = stepNodes(delta, initial);

        // A step that changed nothing ends the run even if a pause was due.
        if (pause && moveResult != 3) {
            pause();
            return;
        }
        switch (moveResult) {
            case 2:
                if (maxRepeats == -1 || repeatCount < maxRepeats) {
                    if (loopMode == 1) {
                        setReversed(!hasFlag(FLAG_REVERSED));
                    } else {
                        // Values of Integer.MIN_VALUE clamp to the lower bound of each node's
                        // window on the next initial step, so the pass runs again.
                        startTime = -1;
                        resetSnapPoints();
                    }

                    root.notifyCancel();
                    repeatCount++;
                } else {
                    stop(root.defaultStopMode, false, false);
                }
                break;
            case 3:
                // cancel and force bypass the sticky deferral so the stop happens at once.
                stop(root.defaultStopMode, true, true);
                break;
        }
    }

    /**
     * Moves every started node by delta, clamped to [-endValue, range - endValue]; with range 1000
     * a node at endValue 300 stays in [-300, 700]. Returns 3 when no applyValue call reported a
     * change, 2 when every node whose isFinished() is false ended at or past startStop (at or
     * below 0 in reverse), else 1.
     */
    private int stepNodes(final int delta, final boolean initial) {
        if (nodes.length > 1 && updateOrder(delta))
            Arrays.sort(nodes, orderComparator);

        final boolean reversed = hasFlag(FLAG_REVERSED);
        final int range = this.range;
        boolean changed = false;
        boolean allDone = true;
        for (Transition node: nodes) {
            if (!node.isStarted())
                continue;

            final int total = node.startStop;
            final int minValue = -node.endValue;
            final int maxValue = range + minValue;

            final int cur = node.currentValue;

            int result = MathUtils.clamp(cur + delta, minValue, maxValue);
            // Callbacks fire when a value crosses 0 or startStop in the travel direction, or on an
            // initial step merely by lying beyond them; forward, notifyStopped at 0 fires before
            // the value is applied and notifyRestart at startStop after, and reverse mirrors this.
            if (reversed) {
                if ((initial && result <= total) || (!initial && cur > total && result <= total)) {
                    node.notifyRestart();
                }
            } else {
                if ((initial && result >= 0) || (!initial && cur < 0 && result >= 0)) {
                    node.notifyStopped();
                }
            }

            changed |= node.applyValue(result);

            if (reversed) {
                if ((initial && result <= 0) || (!initial && cur > 0 && result <= 0)) {
                    node.notifyStopped();
                }
            } else {
                if ((initial && result >= total) || (!initial && cur < total && result >= total)) {
                    node.notifyRestart();
                }
            }

            if (!node.isFinished()) {
                allDone &= reversed ? (result <= 0) : (result >= total);
            }
        }

        if (!changed)
            return 3;
        else
            return allDone ? 2 : 1;
    }

    /**
     * Returns early on a repeated call, so this path never adds the animator to a scheduler list
     * twice.
     */
    private void setActive(boolean active, boolean fromMainThread) {
        if (hasFlag(FLAG_ACTIVE) == active)
            return;

        setFlag(FLAG_ACTIVE, active);
        if (active) {
            FrameScheduler.getInstance().schedule(this, fromMainThread);
        } else {
            FrameScheduler.getInstance().unschedule(this);
        }
    }

    /**
     * endMode goes to root.updateStartValue and cancel to notifyEnd; either cancel or force skips
     * the sticky deferral.
     */
    public final void stop(int endMode, boolean cancel, boolean force) {
        if (state == UNINITIALIZED) {
            return;
        }

        // a sticky animator defers a plain stop to the next frame
        if (!cancel && !force && hasFlag(FLAG_STICKY) && !hasFlag(FLAG_SHOULD_STOP)) {
            // The next update finds this flag and calls stop again; since the flag is then set,
            // that call falls through and completes the stop.
            setFlag(FLAG_SHOULD_STOP, true);
            return;
        }

        setFlag(FLAG_SHOULD_STOP, false);
        state = UNINITIALIZED;
        setActive(false, false);

        root.updateStartValue(endMode);

        for (Transition node : nodes) {
            if (node.isStarted()) {
                node.applyValue(node.currentValue);
            }
        }

        root.notifyEnd(cancel);
    }

    /**
     * Starts the animator if needed, which takes an initial step, then moves every node by the gap
     * between newValue and the root position and pauses; crossing callbacks fire as for a normal
     * step.
     */
    public final void seek(int newValue) {
        if (state == UNINITIALIZED) {
            start(false);
        }

        stepNodes(newValue - root.currentValue, false);
        pause();
    }

    /**
     * Only a running animator pauses; once unscheduled, update is not called until start resumes
     * it.
     */
    public final void pause() {
        if (state == RUNNING) {
            state = PAUSED;
            setActive(false, false);
            root.notifyPause();
        }
    }

    /**
     * Flips direction. If running with no frame handled yet, a stop is requested instead;
     * otherwise each set node with playSequentially 0 and no child whose isFinished() is true is
     * realigned through computeGroupDelta.
     */
    public final void setReversed(boolean reversed) {
        if (hasFlag(FLAG_REVERSED) == reversed)
            return;

        setFlag(FLAG_REVERSED, reversed);

        boolean canRestart = true;

        if (state == RUNNING) {
            if (startTime == -1) {
                stop(root.defaultStopMode, false, false);
                canRestart = false;
            } else {
                for (Transition node : nodes) {
                    if (!node.isFinished())
                        continue;

                    AnimatorSet set = (AnimatorSet) node;
                    if (set.playSequentially != 0) {
                        continue;
                    }

                    for (Transition child : set.children) {
                        if (!child.isFinished())
                            continue;

                        set = null;
                        break;
                    }

                    if (set == null)
                        continue;

                    int newOffset = computeGroupDelta(set);
                    if (newOffset != 0) {
                        propagateOffset(set, newOffset);
                    }
                }
            }
        }

        // Drops any deferred stop, unless one was requested just above.
        if (canRestart) {
            setFlag(FLAG_SHOULD_STOP, false);
        }

        // Each non-negative endDelay or startDelay and non-null interpolator in a node's options
        // is swapped with the node's stopMode, targetValue or interpolator, so options keep the
        // previous values and the next flip swaps them back.
        collectNodes();
        for (Transition node : nodes) {
            TransitionOptions options = node.options;
            if (options == null)
                continue;

            if (options.endDelay >= 0) {
                int tmp = node.stopMode;
                node.updateStopMode(options.endDelay);
                options.endDelay = tmp;
            }

            if (options.startDelay >= 0) {
                int tmp = node.targetValue;
                node.setStartDelay(options.startDelay, false);
                options.startDelay = tmp;
            }

            if (options.interpolator != null) {
                Easing tmp = node.interpolator;
                node.setInterpolatorValue(options.interpolator, false);
                options.interpolator = tmp;
            }
        }

        // The snap target depends on direction, so it is recomputed before the root is told of the
        // step.
        updateSnapTarget();
        root.notifyStep();
    }

    /**
     * Acts only on a node of a running or paused animator strictly between 0 and startStop: remaps
     * its progress from the old easing to the new one and moves it to round(progress * startStop).
     * With a new progress of 0.3, startStop 1000 and currentValue 500, the node and its parents
     * shift by -200.
     */
    public final static void applyInterpolator(Transition node, Easing interpolator) {
        FluxAnimator animator = node.animator;
        if (animator == null || animator.state == UNINITIALIZED) {
            return;
        }

        if (node.currentValue > 0 && node.currentValue < node.startStop) {
            node.progress = Easings.interpolate(node.progress, interpolator, node.interpolator);
            int newValue = Math.round(node.progress * node.startStop);
            propagateOffset(node, newValue - node.currentValue);
        }
    }

    /**
     * Requests a rebaseline even on an idle animator, so the next start picks up the change; a
     * running or paused one is adjusted now.
     */
    public final static void applyOffset(Transition node, int position, int amount) {
        FluxAnimator animator = node.animator;
        if (animator == null) {
            return;
        }

        animator.setFlag(FLAG_RECALC_BASELINE, true);

        if (animator.state == UNINITIALIZED)
            return;

        // Records each ancestor's startStop from the parent upward before initIfNeeded can
        // rebaseline, so spreadOffset can compare each parallel parent's old and new length level
        // by level.
        IntList startValues = new IntList();
        Transition cur = node;
        while (cur.callback != null) {
            startValues.add(cur.callback.startStop);
            cur = cur.callback;
        }

        animator.initIfNeeded();

        // Case 1 works from the node's start with stopMode - amount: a value in (-amount, 0) below
        // -stopMode is moved to -stopMode. Case 2 works from its end with startStop - amount: a
        // value in (0, amount) is reset to round(progress * startStop). Each case then adjusts the
        // node inside a sequential parent and spreads the change.
        switch (position) {
            case 1: {
                int cur_ = node.currentValue;
                int newValue = node.stopMode - amount;

                if (cur_ > -amount && cur_ < 0 && node.currentValue < -node.stopMode) {
                    propagateOffset(node, -node.stopMode - node.currentValue);
                }

                // check if the siblings of it need to be influenced.
                if (cur_ <= -amount && node.callback != null) {
                    AnimatorSet parent = node.callback;
                    if (parent.playSequentially == 1) {
                        node.currentValue -= newValue;
                    }
                }

                spreadOffset(node, 0, newValue, startValues);
                break;
            }
            case 2: {
                int cur_ = node.currentValue;
                int newVal = node.startStop - amount;

                if (cur_ > 0 && cur_ < amount) {
                    propagateOffset(node, Math.round(node.progress * node.startStop) - node.currentValue);
                }

                if (cur_ >= amount && node.callback != null) {
                    AnimatorSet parent = node.callback;
                    if (parent.playSequentially == 1) {
                        node.currentValue += newVal;
                    }
                }

                spreadOffset(node, node.startStop, newVal, startValues);
                break;
            }
        }
    }

    /**
     * After child moves, a sequential parent's other children and their subtrees move by the same
     * offset, then computeGroupDelta gives the parent's own correction; this repeats upward until
     * the root or a zero correction.
     */
    private static void propagateOffset(Transition child, int offset) {
        // shift the node and carry the change up through its parents.
        ArrayList<Transition> temp = null;
        while (child != null && offset != 0) {
            child.currentValue += offset;

            AnimatorSet parent = child.callback;
            if (parent == null)
                break;

            if (parent.playSequentially == 1) {
                if (temp == null)
                    temp = new ArrayList<>();

                for (Transition node : parent.children) {
                    if (node != child) {
                        temp.add(node);
                    }
                }
                shiftList(temp, offset);
            }
            offset = computeGroupDelta(parent);
            child = parent;
        }
    }

    /**
     * Walks up from node through its parents. In a sequential parent, if node's value is at least
     * start, the siblings before it shift by newValue; otherwise those after it shift by -newValue
     * and the parent is not moved. In a parallel parent, the length change against the recorded
     * startPos entry shifts the children whose isDone() is true, and computeGroupDelta moves the
     * parent.
     */
    private static void spreadOffset(Transition node, int start, int newValue, IntList startPos) {
        // postpone siblings.
        int delta = 0;
        int startIndex = 0;
        ArrayList<Transition> temp = new ArrayList<>();
        while (node != null && (newValue != 0 || delta != 0)) {
            AnimatorSet parent = node.callback;
            if (parent == null)
                return;

            Transition[] children = parent.children;

            int nextValue;
            if (parent.playSequentially == 1) {
                nextValue = newValue;
                if (node.currentValue >= start) {
                    int i = 0;
                    while (children[i] != node) {
                        temp.add(children[i++]);
                    }
                    shiftList(temp, newValue);
                } else {
                    int i = children.length - 1;
                    while (children[i] != node) {
                        temp.add(children[i--]);
                    }
                    shiftList(temp, -newValue);
                    newValue = 0;
                }
            } else {
                nextValue = parent.startStop - startPos.get(startIndex);
                if (nextValue != 0) {
                    for (Transition child : children) {
                        if (child.isDone()) {
                            temp.add(child);
                            int realDelta = Math.max(child.startStop - child.currentValue, nextValue);
                            shiftList(temp, realDelta);
                        }
                    }
                }
                newValue = computeGroupDelta(parent);
            }

            parent.currentValue += newValue;
            // The parent's own startStop and recorded length drive the next level; the walk ends
            // at the root or once newValue and the applied delta are both 0.
            start = parent.startStop;
            startIndex++;
            node = parent;
            delta = newValue;
            newValue = nextValue;
        }
    }

    /**
     * Returns how far the group must move for currentValue + endValue to line up with its
     * children. A sequential group follows its first child while it is at or before 0, its last
     * once it reaches startStop, else the first child within [0, startStop]; a parallel group
     * takes the latest child position when isActive is true, the earliest otherwise. Children at
     * 150 and 400 with the group at 100, endValue 0, give 50 for the earliest.
     */
    private static int computeGroupDelta(AnimatorSet group) {
        if (group.children.length == 0) {
            return 0;
        }

        int offset = 0;
        Transition[] nodes = group.children;
        if (group.playSequentially != 0) {
            if (nodes[0].currentValue <= 0) {
                offset = nodes[0].currentValue + nodes[0].endValue;
            } else if (nodes[nodes.length - 1].currentValue < nodes[nodes.length - 1].startStop) {
                for (Transition node : group.children) {
                    if (node.currentValue >= 0 && node.currentValue <= node.startStop) {
                        offset = node.currentValue + node.endValue;
                        break;
                    }
                }
            } else {
                offset = nodes[nodes.length - 1].currentValue + nodes[nodes.length - 1].endValue;
            }
        } else if (isActive(group)) {
            offset = Integer.MIN_VALUE;
            for (Transition node : nodes) {
                offset = Math.max(offset, node.currentValue + node.endValue);
            }
        } else {
            offset = Integer.MAX_VALUE;
            for (Transition node : nodes) {
                offset = Math.min(offset, node.currentValue + node.endValue);
            }
        }

        offset -= (group.currentValue + group.endValue);
        return offset;
    }

    /**
     * Moves each listed node by distance, descending into the children of nodes whose isFinished()
     * is true so whole subtrees move; for a nonzero distance the list ends up empty, which lets
     * callers reuse it.
     */
    private static void shiftList(ArrayList<Transition> list, int distance) {
        if (distance == 0)
            return;

        while (!list.isEmpty()) {
            Transition n = list.remove(list.size() - 1);
            n.currentValue += distance;
            if (n.isFinished()) {
                for (Transition child : ((AnimatorSet)n).children) {
                    list.add(child);
                }
            }
        }
    }

    // determine if the node order needs to be re-sorted.
    private boolean updateOrder(int delta) {
        boolean changed = false;
        for (Transition node : nodes) {
            if (!node.isStarted()) {
                continue;
            }

            final int cur = node.currentValue;
            final int total = node.startStop;

            changed |= (cur + delta >= 0) ^ (cur < 0);
            changed |= (cur > total) ^ (cur <= total);

            // Scanning stops at the first started node that sets changed.
            if (changed) {
                break;
            }
        }

        return changed;
    }

    /**
     * Picks the next snap point in the travel direction from the root position. With points 200
     * and 500 and the root at 300, binarySearch returns -2: forward gives insertion point 1, so
     * 500; in reverse pos becomes 2, so snapPoints[0], 200. Past the last point forward the target
     * is range; before the first in reverse it is 0.
     */
    private void updateSnapTarget() {
        if (snapPoints == null) return;
        int pos = Arrays.binarySearch(snapPoints, root.currentValue);
        // On an exact hit the target is the next point or range forward, the previous point or 0
        // in reverse; a hit on 0 forward or on range in reverse stays there.
        if (pos >= 0) {
            if (hasFlag(FLAG_REVERSED)) {
                if (snapPoints[pos] == range) {
                    snapTarget = range;
                } else {
                    snapTarget = pos > 0 ? snapPoints[pos - 1] : 0;
                }
            } else {
                if (snapPoints[pos] != 0) {
                    snapTarget = pos + 1 < snapPoints.length ? snapPoints[pos + 1] : range;
                } else {
                    snapTarget = 0;
                }
            }
            return;
        }

        if (hasFlag(FLAG_REVERSED)) {
            pos = -pos;
            snapTarget = pos >= 2 ? snapPoints[pos - 2] : 0;
        } else {
            pos = -pos - 1;
            snapTarget = pos < snapPoints.length ? snapPoints[pos] : range;
        }
    }

    /**
     * Makes the owning animator's next collectNodes and initIfNeeded calls redo their work.
     */
    public final static void requestLayout(Transition set) {
        FluxAnimator animator = set.animator;
        if (animator != null) {
            animator.setFlag(FLAG_RECALC_BASELINE | FLAG_RECOLLECT_NODES, true);
        }
    }

    /**
     * On a running or paused animator, resets the root, lays out all nodes again and reapplies
     * values with a zero, non-initial step.
     */
    public final static void forceUpdate(ValueAnimator vAnimator) {
        FluxAnimator animator = vAnimator.animator;
        if (animator == null || animator.state == UNINITIALIZED)
            return;
        animator.layoutNodes(true);
        animator.stepNodes(0, false);
    }

    public final void setSticky(boolean sticky) {
        setFlag(FLAG_STICKY, sticky);
    }

    /**
     * A node whose isFinished() is false gets the animator directly; otherwise the subtree is
     * walked depth-first through AnimatorSet children.
     */
    public final static void attach(Transition node, FluxAnimator animator) {
        if (!node.isFinished()) {
            node.animator = animator;
            return;
        }

        ArrayList<Transition> temp = new ArrayList<>(4);
        temp.add(node);
        while (!temp.isEmpty()) {
            Transition n = temp.remove(temp.size() - 1);
            n.animator = animator;
            if (n.isFinished()) {
                for (Transition child : ((AnimatorSet)n).children) {
                    temp.add(child);
                }
            }
        }
    }

    /**
     * Reports the reversed flag of the node's animator, false when it has none; computeGroupDelta
     * uses it to pick the latest over the earliest child position.
     */
    public static boolean isActive(Transition node) {
        if (node.animator == null)
            return false;
        else
            return node.animator.hasFlag(FLAG_REVERSED);
    }

    /**
     * True while the node's animator is RUNNING or PAUSED.
     */
    public static boolean isRunning(Transition node) {
        return (node.animator == null ? UNINITIALIZED : node.animator.state) != UNINITIALIZED;
    }

    /**
     * Lists the root, then descendants breadth-first in children order, rebinding each to this
     * animator; the existing array is reused when its length still matches.
     */
    private void collectNodes() {
        // if we don't need to do this, just return.
        if (!hasFlag(FLAG_RECOLLECT_NODES))
            return;

        setFlag(FLAG_RECOLLECT_NODES, false);

        final ArrayList<Transition> temp = new ArrayList<>(16);
        temp.add(root);
        for (int i = 0; i < temp.size(); i++) {
            Transition node = temp.get(i);
            node.animator = this;
            if (node.isFinished()) {
                for (Transition child : ((AnimatorSet)node).children) {
                    temp.add(child);
                }
            }
        }

        if (nodes == null || nodes.length != temp.size()) {
            nodes = new Transition[temp.size()];
        }
        temp.toArray(nodes);
    }

    /**
     * Runs only once per FLAG_RECALC_BASELINE request, so repeated starts without layout changes
     * keep the previous range.
     */
    private boolean initIfNeeded() {
        boolean inited = false;
        if (hasFlag(FLAG_RECALC_BASELINE)) {
            setFlag(FLAG_RECALC_BASELINE, false);
            root.saveBaseline();
            root.applyStartOffset(0);
            range = root.startMode + root.startStop;
            inited = true;
        }

        return inited;
    }

    private void setFlag(int flag, boolean enable) {
        if (enable) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    /**
     * With a mask of several bits, reports whether any of them is set.
     */
    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
