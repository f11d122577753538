/*
 * One-phase version of the same state machine. It waits for the rule cache, collects level-0 app
 * rules with CollectTypeZeroTask, scans them with a FileCleaner while forwarding progress to
 * observers, then commits and fires the finished event. Unlike FullCleanTask, start and stop act
 * regardless of running. A waitingForData flag, rather than running, decides whether a rule cache
 * notification is acted on.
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

public final class SimpleCleanTask extends CleanModelBase {

    @Override
    public final void start() {
        // There is no running guard, so calling start mid-run restarts the run. STATE_INVOKED
        // first clears the old cleaner's listeners and cancels it.
        state = STATE_INVOKED;
        advance(EXECUTION_RESULT_DEFAULT);
    }

    @Override
    public final void stop() {
        // There is no guard here either. Stopping an idle task finds no cleaner, so it passes
        // through finishing and commit and fires a finished event.
        state = STATE_STOPPED_ACTIVE;
        advance(EXECUTION_RESULT_DEFAULT);
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    // 推进状态机，直到需要等待异步回调或回到初始状态
    final int advance(int executionResult) {
        int continuity = executionResult;
        do {
            int toAdvance = state;
            state = STATE_INIT;
            switch (toAdvance) {
                case STATE_INVOKED:
                    running = true;
                    if (cleaner != null) {
                        // Listeners are cleared before cancelling, so the old scan's finish event
                        // has no listener left to drive this machine.
                        cleaner.getCallback().clear();
                        cleaner.cancelScan();
                    }
                    cleaner = null;
                    state = STATE_START_PREPARE_DATASOURCE;
                    continuity = EXECUTION_RESULT_DEFAULT;
                    break;
                case STATE_START_PREPARE_DATASOURCE:
                    if (dataSource == null) {
                        dataSource = InstanceCache.getInstance(RuleCache.class);
                    }
                    if (!dataSource.isLoaded()) {
                        // The flag keeps prepareListener from being added more than once when
                        // start is called again while the cache is still loading.
                        if (!waitingForData) {
                            waitingForData = true;
                            dataSource.getTimeListener().add(prepareListener);
                        }
                        continuity = EXECUTION_RESULT_CONTINUE;
                        break;
                    }
                    state = STATE_START_PREPARE_COLLECT;
                    continuity = EXECUTION_RESULT_DEFAULT;
                    break;
                case STATE_START_PREPARE_COLLECT:
                    // Null means not yet collected. The list is created before the task runs
                    // because the task fills it, and the loop pauses until the task calls advance.
                    if (items == null) {
                        items = new ArrayList<>();
                        new CollectTypeZeroTask(this).execute();
                        continuity = EXECUTION_RESULT_CONTINUE;
                        break;
                    }
                    state = STATE_START_IO;
                    continuity = EXECUTION_RESULT_DEFAULT;
                    break;
                case STATE_START_IO:
                    FileCleaner activeCleaner = cleaner;
                    cleaner = new FileCleaner();
                    cleaner.getCallback().add(progressListener);
                    // When startScan returns false there is nothing to wait for, so the run
                    // finishes in the same call.
                    if (!cleaner.startScan(dataSource.getTimestamp(), items)) {
                        state = STATE_FINISH_WAIT_UPLOAD_COMMITTED;
                        continuity = EXECUTION_RESULT_DEFAULT;
                        break;
                    }
                    continuity = EXECUTION_RESULT_CONTINUE;
                    break;
                case STATE_FINISH_WAIT_UPLOAD_COMMITTED:
                    // Pass-through step that continues straight to commit.
                    state = STATE_COMMIT_DATASOURCE_MODIFICATION;
                    break;
                case STATE_COMMIT_DATASOURCE_MODIFICATION:
                    // Clears running and drops any listeners left on the cleaner before observers
                    // receive event 2.
                    running = false;
                    if (cleaner != null) {
                        cleaner.getCallback().clear();
                        cleaner = null;
                    }
                    notifyFinished();
                    break;
                case STATE_STOPPED_ACTIVE:
                    // Clearing the flag makes a later cache load notification a no-op in
                    // prepareListener.
                    waitingForData = false;
                    if (cleaner != null) {
                        cleaner.getCallback().clear();
                        cleaner.getCallback().add(cancelListener);
                        cleaner.cancelScan();
                        // This returns STOP rather than CONTINUE. The loop still exits because
                        // state stays INIT, and cancelListener resumes the run when the cancel
                        // completes.
                        continuity = EXECUTION_RESULT_STOP;
                        break;
                    }
                    state = STATE_FINISH_WAIT_UPLOAD_COMMITTED;
                    continuity = EXECUTION_RESULT_DEFAULT;
                    break;
                case STATE_INIT:
                default:
                    Preconditions.assertThat(false, "");
                    break;
            }
        } while (continuity != EXECUTION_RESULT_CONTINUE && state != STATE_INIT);
        return continuity;
    }

    static final int STATE_INIT = 0;
    static final int STATE_INVOKED = 1;
    static final int STATE_START_PREPARE_DATASOURCE = 2;
    static final int STATE_START_PREPARE_COLLECT = 3;
    static final int STATE_START_IO = 4;
    /**
     * A normal run visits states 1 through 6 in order. State 7 is entered only by stop.
     */
    static final int STATE_FINISH_WAIT_UPLOAD_COMMITTED = 5;
    static final int STATE_COMMIT_DATASOURCE_MODIFICATION = 6;
    static final int STATE_STOPPED_ACTIVE = 7;

    static final int EXECUTION_RESULT_DEFAULT = 0;
    // 等待异步回调后再继续，状态机暂停
    static final int EXECUTION_RESULT_CONTINUE = 1;
    static final int EXECUTION_RESULT_STOP = 2;

    private FileCleaner cleaner;

    /**
     * Targets for the single scan, filled by CollectTypeZeroTask and looked up by
     * progressListener.
     */
    ArrayList<CleanTarget> items;

    boolean running;

    RuleCache dataSource;

    int state = STATE_INIT;

    /**
     * True only between registering prepareListener and either the cache load or stop. It ensures
     * a load notification resumes the machine at most once.
     */
    private boolean waitingForData;

    // 关注数据状态(RuleCache)
    private final Subscriber prepareListener =
            new Subscriber() {
                @Override
                public final void run() {
                    // Acts only if the machine is still waiting for data. The flag is cleared
                    // first so that a repeated notification does nothing.
                    if (!waitingForData) {
                        return;
                    }
                    waitingForData = false;
                    state = STATE_START_PREPARE_COLLECT;
                    advance(SimpleCleanTask.EXECUTION_RESULT_DEFAULT);
                }
            };

    // 关注扫描进度
    private final EventListener progressListener =
            new EventListener() {
                @Override
                public final void onEvent(Object sender, int type, Object extra) {
                    final PooledMap args = (PooledMap) extra;
                    switch (type) {
                        // 扫描结束
                        case 2:
                            // Type 2 means the scan finished. The cleaner is detached and the run
                            // proceeds through finishing to commit.
                            if (cleaner != null) {
                                cleaner.getCallback().remove(this);
                                cleaner = null;
                            }
                            state = SimpleCleanTask.STATE_FINISH_WAIT_UPLOAD_COMMITTED;
                            advance(SimpleCleanTask.EXECUTION_RESULT_DEFAULT);
                            break;
                        // 扫描进度，转发给观察者
                        case 1:
                            final long ruleId = (Long) args.get(1);
                            final CleanTarget rule = findItemById(items, ruleId);
                            Preconditions.assertThat(rule != null, "");
                            final long tagId = rule.getRule().getTagId();
                            final Collection result = 
                                    (Collection) args.get(2);
                            // Same payload keys as FullCleanTask's phase one, with result type 0.
                            // The map is recycled as soon as observers return.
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
                            // After a requested cancel completes, the cleaner is dropped and the
                            // run resumes with STOP at the finishing state, ending in commit and
                            // the finished event.
                            if (cleaner != null) {
                                cleaner.getCallback().remove(this);
                                cleaner = null;
                            }
                            state = STATE_FINISH_WAIT_UPLOAD_COMMITTED;
                            advance(SimpleCleanTask.EXECUTION_RESULT_STOP);
                            break;
                    }
                }
            };

}
