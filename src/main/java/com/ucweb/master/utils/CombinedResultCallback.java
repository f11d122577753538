/*
 * Last link of the backup chain: reports true to the caller's consumer only when both the earlier
 * copy and this copy succeeded.
 */
package com.ucweb.master.utils;

import com.ucweb.base.collect.Consumer;

final class CombinedResultCallback implements Consumer<Boolean> {
    CombinedResultCallback(BackupAppCallback this$0, Consumer<Boolean> consumer, Boolean boolean1) {
        outer = this$0;
        callback = consumer;
        previousResult = boolean1;
    }

    final BackupAppCallback outer;
    private final Consumer<Boolean> callback;
    private final Boolean previousResult;

    @Override
    public final void accept(Boolean result) {
        // Unboxing means a null result from either copy throws NullPointerException rather than
        // reporting false.
        callback.accept(previousResult && result);
    }
}
