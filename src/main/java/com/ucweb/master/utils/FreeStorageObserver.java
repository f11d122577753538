/*
 * Completion callback that StorageUtils.freeStorage passes to freeStorageAndNotify; it ignores the
 * reported package and success flag.
 */
package com.ucweb.master.utils;

import android.content.pm.IPackageDataObserver;

final class FreeStorageObserver extends IPackageDataObserver.Stub {
    FreeStorageObserver() {
    }

    @Override
    public final void onRemoveCompleted(String packageName, boolean succeeded) {
    }
}
