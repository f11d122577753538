/*
 * Two-phase scan model driven by an integer state machine. start enters STATE_INVOKED, and advance
 * then runs the steps in order: wait for the rule cache to load, collect level-1 app rules with
 * CollectTypeOneTask, scan them with a FileCleaner, collect level-0/1 global rules with
 * CollectTypeUpToOneTask, and scan those. Each asynchronous step returns EXECUTION_RESULT_CONTINUE
 * to pause the loop; the collect tasks and the listeners set the next state and call advance to
 * resume. Scan progress reaches observers as event 1 with a PooledMap payload. Both normal
 * completion and stop end in STATE_COMMIT_DATASOURCE_MODIFICATION, which clears running and fires
 * the finished event.
 */
package com.ucweb.master.fileclean.model.clean;

import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.fileclean.cleaner.CleanTarget;
import com.ucweb.master.fileclean.cleaner.FileCleaner;
import com.ucweb.master.fileclean.model.RuleCache;

import java.util.ArrayList;
import java.util.Collection;

public final class FullCleanTask extends CleanModelBase {

    @Override
    public final void start() {
        // A second start while a run is in progress is ignored.
        if (!running) {
            state = STATE_INVOKED;
            advance(EXECUTION_RESULT_DEFAULT);
        }
    }

    @Override
    public final void stop() {
        // Stop acts only while running. STATE_STOPPED_ACTIVE either cancels the active scan and
        // waits for cancelListener, or finishes at once.
        if (running) {
            state = STATE_STOPPED_ACTIVE;
            advance(EXECUTION_RESULT_DEFAULT);
        }
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    // 推进状态机，直到需要等待异步回调或回到初始状态
    final int advance(int executionResult) {
        // The loop keeps stepping until a step returns CONTINUE, meaning it waits for a callback,
        // or until it leaves state at INIT, meaning nothing follows. The last continuity value is
        // returned.
        int continuity = executionResult;
        do {
            int toAdvance = state;
            // State is reset before dispatch so that a step which sets no next state ends the
            // loop. For example, the commit step sets none, so the loop exits right after
            // notifying.
            state = STATE_INIT;
            switch (toAdvance) {
                case STATE_INVOKED:
                    running = true;
                    // items and secondItems are not reset here. A later run therefore finds them
                    // non-null and skips both collection steps.
                    cleaner = null;
                    state = STATE_START_PREPARE_DATASOURCE;
                    continuity = EXECUTION_RESULT_DEFAULT;
                    break;
                case STATE_START_PREPARE_DATASOURCE:
                    if (dataSource == null) {
                        dataSource = InstanceCache.getInstance(RuleCache.class);
                    }
                    // If the cache is not loaded yet, prepareListener is registered and the loop
                    // pauses. prepareListener later resumes at the collect state.
                    if (!dataSource.isLoaded()) {
                        dataSource.getTimeListener().add(prepareListener);
                        continuity = EXECUTION_RESULT_CONTINUE;
                        break;
                    }
                    state = STATE_START_PREPARE_COLLECT;
                    continuity = EXECUTION_RESULT_DEFAULT;
                    break;
                case STATE_START_PREPARE_COLLECT:
                    // A null items list means collection has not run. The empty list is created
                    // before the task starts because the task adds into it. The loop then pauses
                    // until the task's onPostExecute calls advance.
                    if (items == null) {
                        items = new ArrayList<>();
                        new CollectTypeOneTask(this).execute();
                        continuity = EXECUTION_RESULT_CONTINUE;
                        break;
                    }
                    state = STATE_START_IO;
                    continuity = EXECUTION_RESULT_DEFAULT;
                    break;
                case STATE_START_IO:
                    {
                        FileCleaner activeCleaner = cleaner;
                        cleaner = new FileCleaner();
                        cleaner.getCallback().add(progressListener);
                        // When startScan returns false, phase one is treated as done and the loop
                        // moves to phase-two collection in the same run. When it returns true, the
                        // loop waits for progressListener's finish event.
                        if (!cleaner.startScan(dataSource.getTimestamp(), items)) {
                            state = STATE_DOING_PHASE2_PREPARE_COLLECT;
                            continuity = EXECUTION_RESULT_DEFAULT;
                            break;
                        }
                        continuity = EXECUTION_RESULT_CONTINUE;
                    }
                    break;
                case STATE_DOING_PHASE2_PREPARE_COLLECT:
                    if (secondItems == null) {
                        secondItems = new ArrayList<>();
                        new CollectTypeUpToOneTask(this).execute();
                        continuity = EXECUTION_RESULT_CONTINUE;
                        break;
                    }
                    state = STATE_DOING_PHASE2_IO;
                    continuity = EXECUTION_RESULT_DEFAULT;
                    break;
                case STATE_DOING_PHASE2_IO:
                    {
                        FileCleaner activeCleaner = cleaner;
                        cleaner = new FileCleaner();
                        cleaner.getCallback().add(secondProgressListener);
                        // As in phase one, a false return skips waiting and leads straight to
                        // finishing.
                        if (!cleaner.startScan(dataSource.getTimestamp(), secondItems)) {
                            state = STATE_PHASE2_FINISH_WAIT_UPLOAD_COMMITTED;
                            continuity = EXECUTION_RESULT_DEFAULT;
                            break;
                        }
                        continuity = EXECUTION_RESULT_CONTINUE;
                    }
                    break;
                case STATE_PHASE2_FINISH_WAIT_UPLOAD_COMMITTED:
                    // Pass-through step. continuity is not CONTINUE here, so the loop goes on to
                    // commit within the same call.
                    state = STATE_COMMIT_DATASOURCE_MODIFICATION;
                    break;
                case STATE_COMMIT_DATASOURCE_MODIFICATION:
                    // Clearing running makes any later prepareListener call a no-op, and it makes
                    // the collect tasks route to commit. Listeners still attached to the cleaner
                    // are dropped before observers hear event 2.
                    running = false;
                    if (cleaner != null) {
                        cleaner.getCallback().clear();
                        cleaner = null;
                    }
                    notifyFinished();
                    break;
                case STATE_STOPPED_ACTIVE:
                    // With a scan pending, the cleaner's listeners are swapped for cancelListener,
                    // a cancel is requested and the loop pauses. With no cleaner, for example
                    // during loading or collection, the run finishes at once.
                    if (cleaner != null) {
                        cleaner.getCallback().clear();
                        cleaner.getCallback().add(cancelListener);
                        cleaner.cancelScan();
                        continuity = EXECUTION_RESULT_CONTINUE;
                        break;
                    }
                    state = STATE_PHASE2_FINISH_WAIT_UPLOAD_COMMITTED;
                    continuity = EXECUTION_RESULT_DEFAULT;
                    break;
                case STATE_INIT:
                default:
                    // Reaching INIT, or any unknown state, breaks the precondition that every step
                    // is entered with a real state set.
                    Preconditions.assertThat(false, "");
                    break;
            }
        } while (continuity != EXECUTION_RESULT_CONTINUE && state != STATE_INIT);
        return continuity;
    }

    /**
     * A normal run visits states 1 through 8 in order. State 9 is entered only by stop.
     */
    static final int STATE_INIT = 0;
    static final int STATE_INVOKED = 1;
    static final int STATE_START_PREPARE_DATASOURCE = 2;
    static final int STATE_START_PREPARE_COLLECT = 3;
    static final int STATE_START_IO = 4;
    static final int STATE_DOING_PHASE2_PREPARE_COLLECT = 5;
    static final int STATE_DOING_PHASE2_IO = 6;
    static final int STATE_PHASE2_FINISH_WAIT_UPLOAD_COMMITTED = 7;
    static final int STATE_COMMIT_DATASOURCE_MODIFICATION = 8;
    static final int STATE_STOPPED_ACTIVE = 9;

    /**
     * Only CONTINUE pauses the loop. DEFAULT, and STOP as passed by cancelListener, both keep it
     * stepping.
     */
    static final int EXECUTION_RESULT_DEFAULT = 0;
    // 等待异步回调后再继续，状态机暂停
    static final int EXECUTION_RESULT_CONTINUE = 1;
    static final int EXECUTION_RESULT_STOP = 2;

    /**
     * The FileCleaner of the current scan. It is non-null only while a scan is pending; the finish
     * and cancel listeners reset it to null.
     */
    private FileCleaner cleaner;

    /** 相当于分类一 */
    ArrayList<CleanTarget> items;
    /**
     * Targets for phase two, filled by CollectTypeUpToOneTask and looked up by
     * secondProgressListener.
     */
    ArrayList<CleanTarget> secondItems;

    /**
     * True from STATE_INVOKED until commit. The collect tasks and prepareListener read it to
     * decide whether to go on.
     */
    boolean running;

    /**
     * Fetched from InstanceCache in the first preparing step and reused after that.
     */
    RuleCache dataSource;

    /**
     * The next step for advance to run. The collect tasks and listeners write it before calling
     * advance.
     */
    int state = STATE_INIT;

    // 关注数据状态(RuleCache)
    private final Subscriber prepareListener =
            new Subscriber() {
                @Override
                public final void run() {
                    // Ignores load notifications that arrive after the run finished or was
                    // stopped.
                    if (!running) {
                        return;
                    }
                    state = STATE_START_PREPARE_COLLECT;
                    advance(FullCleanTask.EXECUTION_RESULT_DEFAULT);
                }
            };

    // 关注扫描进度
    private final EventListener progressListener =
            new EventListener() {
                @Override
                public final void onEvent(Object sender, int type, Object extra) {
                    // In scan events the map holds the rule id under key 1 and the result
                    // collection under key 2.
                    final PooledMap args = (PooledMap) extra;
                    switch (type) {
                        // 扫描结束
                        case 2:
                            // Type 2 means the phase-one scan finished. The cleaner is detached
                            // and the machine moves on to phase-two collection.
                            if (cleaner != null) {
                                cleaner.getCallback().remove(this);
                                cleaner = null;
                            }
                            state = STATE_DOING_PHASE2_PREPARE_COLLECT;
                            advance(FullCleanTask.EXECUTION_RESULT_DEFAULT);
                            break;
                        // 扫描进度，转发给观察者
                        case 1:
                            // Progress always refers to a target from items. A missing id fails
                            // the assertion.
                            final long ruleId = (Long) args.get(1);
                            CleanTarget rule = findItemById(items, ruleId);
                            Preconditions.assertThat(rule != null, "");
                            final long tagId = rule.getRule().getTagId();
                            final Collection result = 
                                    (Collection) args.get(2);
                            // Payload keys: 11 is the result type, always 0 here; 5 is the rule
                            // id; 6 is the tag id; 0 is the package; 7 is the rules; 13 is the
                            // scan result. The map is recycled right after notifying, so observers
                            // must not keep it past the call.
                            final PooledMap payload =
                                    PooledMap.obtain()
                                            .put(11, 0)
                                            .put(5, ruleId)
                                            .put(6, tagId)
                                            .put(0, rule.getPkg())
                                            .put(7, rule.getRules())
                                            .put(13, result);
                            notifyObservers(1, payload);
                            payload.recycle();
                            break;
                    }
                }
            };

    /**
     * Phase-two counterpart of progressListener. It looks targets up in secondItems, ends at the
     * finishing state instead of starting another phase, and sends a shorter payload.
     */
    private final EventListener secondProgressListener =
            new EventListener() {
                @Override
                public final void onEvent(Object sender, int type, Object extra) {
                    final PooledMap args = (PooledMap) extra;
                    switch (type) {
                        // 扫描结束
                        case 2:
                            if (cleaner != null) {
                                cleaner.getCallback().remove(this);
                                cleaner = null;
                            }
                            // When phase two finishes, the next steps are the finishing step and
                            // then commit.
                            state = STATE_PHASE2_FINISH_WAIT_UPLOAD_COMMITTED;
                            advance(FullCleanTask.EXECUTION_RESULT_DEFAULT);
                            break;
                        // 扫描进度，转发给观察者
                        case 1:
                            final long ruleId = (Long) args.get(1);
                            CleanTarget rule = findItemById(secondItems, ruleId);
                            Preconditions.assertThat(rule != null, "");
                            final long tagId = rule.getRule().getTagId();
                            final Collection result = (Collection) args.get(2);
                            // The rule result maps 1 to 1 and 0 to 2, and any other value to -1.
                            // Unlike phase one, this payload carries no package name or
                            // aliases.
                            int result_type = -1;
                            switch (rule.getRule().getResult()) {
                                case 1:
                                    result_type = 1;
                                    break;
                                case 0:
                                    result_type = 2;
                                    break;
                            }
                            final PooledMap payload =
                                    PooledMap.obtain()
                                            .put(11, result_type)
                                            .put(5, ruleId)
                                            .put(6, tagId)
                                            .put(13, result);
                            notifyObservers(1, payload);
                            payload.recycle();
                            break;
                        default:
                            break;
                    }
                }
            };

    // 关注取消结果
    private final EventListener cancelListener =
            new EventListener() {
                @Override
                public void onEvent(Object sender, int event, Object args) {
                    switch (event) {
                        case 2:
                            if (cleaner != null) {
                                cleaner.getCallback().remove(this);
                                cleaner = null;
                            }
                            state = STATE_PHASE2_FINISH_WAIT_UPLOAD_COMMITTED;
                            advance(FullCleanTask.EXECUTION_RESULT_STOP);
                            break;
                    }
                }
            };

}
