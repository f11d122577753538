/*
 * Collects progress values and items between dispatches and, on each dispatch, calls onStep on
 * every listener in the dispatcher's store, then empties what was collected. Collection and
 * dispatch do nothing while the store is null, so a batch without a store stays empty.
 */
package com.ucweb.data.batch;

import com.ucweb.base.collect.event.WeakDispatcher;
import com.ucweb.base.model.IntList;
import com.ucweb.base.model.PooledMap;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Batch<T, L extends BatchListener<T>> extends WeakDispatcher<L> {

    private final Object lock;

    public Batch(Object lock) {
        this.lock = lock;
    }

    private IntList progress;
    private ArrayList<T> items;
    private PooledMap finisher;

    // Values are kept only while a store exists; the list is created on first use.
    public final void addProgress(int progress) {
        if (store != null) {
            if (this.progress == null) this.progress = new IntList();
            this.progress.add(progress);
        }
    }

    public final void addItem(T item) {
        if (store != null) {
            if (items == null) items = new ArrayList<T>();
            items.add(item);
        }
    }

    // Locals snapshot the fields so the cleanup below acts on the same objects that were current
    // when the listeners ran.
    public final void dispatch(int step) {
        if (store != null) {
            final IntList progress = this.progress;
            final ArrayList<T> items = this.items;
            final PooledMap finisher = this.finisher;

            for (L listener : store) {
                listener.onStep(step);
            }

            // Clearing after every listener has run means each dispatch starts the next round with
            // empty collections, and each item is seen by exactly one dispatch.
            if (progress != null) progress.clear();
            if (items != null) items.clear();
            if (finisher != null) finisher.recycle();
        }
    }

    public static <T, L extends BatchListener<T>> void dispatchTo(Batch<T, L> batch, int step) {
        if (batch != null) {
            batch.dispatch(step);
        }
    }

    // With a null batch or a null store, the item is neither collected nor dispatched.
    public static <T, L extends BatchListener<T>> void addAndDispatch(Batch<T, L> batch, int step, T item) {
        if (batch != null && batch.store != null) {
            batch.addItem(item);
            batch.dispatch(step);
        }
    }
}
