/*
 * Abstract base for the scan models. Subclasses supply start, stop and isRunning, and share three
 * things: an observer source created on first request, a clock for elapsed time, and a public
 * result code. Subclasses send progress to observers through notifyObservers and signal completion
 * through notifyFinished.
 */
package com.ucweb.master.fileclean.model.clean;

import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.fileclean.cleaner.CleanTarget;

import java.util.Collection;

public abstract class CleanModelBase {

    /**
     * Scans the targets in order and returns the first one whose rule id matches targetId. It
     * returns null when nothing matches or when items is null.
     */
    protected static CleanTarget findItemById(Collection<CleanTarget> items, long targetId) {
        if (items != null) {
            for (CleanTarget itr : items) {
                if (itr.getRuleId() == targetId) {
                    return itr;
                }
            }
        }
        return null;
    }

    /** 开始扫描 */
    public abstract void start();
    /** 取消扫描 */
    public abstract void stop();
    /** 扫描是否正在进行 */
    public abstract boolean isRunning();

    public final ObjectEventSource getObservers() {
        if (observers == null) {
            observers = new ObjectEventSource();
        }
        return observers;
    }

    /** 开启计时 */
    public final void markStart() {
        startNanos = System.nanoTime();
    }

    /** 开始计时后经过的时间，单位为0.1秒 */
    public final long getElapsedTime() {
        // Divides elapsed nanoseconds by 100,000,000 to get tenths of a second, e.g. 1,250,000,000
        // ns becomes 12. The value is only meaningful after markStart, because startNanos starts
        // at 0.
        return (System.nanoTime() - startNanos) / 100000000;
    }

    protected final void notifyFinished() {
        // Event 2 is the finished event, and it carries no arguments.
        notifyObservers(2, null);
    }

    protected final void notifyObservers(int event, PooledMap args) {
        // Passes the field directly rather than calling getObservers, so firing an event never
        // creates an observer source.
        ObjectEventSource.fireIfPresent(observers, this, event, args);
    }

    private ObjectEventSource observers;

    private long startNanos;

    /** 返回值 */
    public int resultCode = -1;

}
