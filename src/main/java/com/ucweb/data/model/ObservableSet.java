/*
 * HashSet that reports changes to its SimpleBatch. A single add or remove dispatches code 1 or 2
 * with the element. Bulk adds and removes queue only the elements that actually changed and
 * dispatch once. clear dispatches code 5. Calls that change nothing dispatch nothing.
 */
package com.ucweb.data.model;

import java.util.Collection;
import java.util.HashSet;

import com.ucweb.data.batch.SimpleBatch;

public final class ObservableSet<E> extends HashSet<E> {
    private SimpleBatch<E> observer;

    @Override
    public final boolean add(E object) {
        if (super.add(object)) {
            SimpleBatch.addAndDispatch(observer, 1, object);
            return true;
        }
        return false;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        SimpleBatch<E> builder = observer;
        boolean modified = false;
        for (E bookmark : collection) {
            // Checked against the set as it grows, so duplicates in the argument count once.
            // Example: addAll([a, a]) on an empty set queues a once and returns true.
            if (!contains(bookmark)) {
                if (builder != null) {
                    builder.addItem(bookmark);
                }
                super.add(bookmark);
                modified = true;
            }
        }

        if (modified) {
            SimpleBatch.dispatchTo(builder, 1);
        }
        return modified;
    }

    @Override
    public final boolean remove(Object o) {
        if (super.remove(o)) {
            SimpleBatch.addAndDispatch(observer, 2, (E) o);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection<?> collection) {
        SimpleBatch<E> builder = observer;
        boolean modified = false;
        for (Object bookmark : collection) {
            // Iterates the argument, so a repeated element is removed and queued only once,
            // because the second contains check fails.
            if (super.contains(bookmark)) {
                modified = true;
                super.remove(bookmark);
                if (builder != null) {
                    builder.addItem((E) bookmark);
                }
            }
        }

        if (modified) {
            SimpleBatch.dispatchTo(builder, 2);
        }
        return modified;
    }

    @Override
    public final void clear() {
        // Clearing an empty set sends no notification.
        if (!isEmpty()) {
            super.clear();
            SimpleBatch.dispatchTo(observer, 5);
        }
    }
}
