/*
 * Computes byte counts off the main thread and writes them into its StorageStats, then notifies it
 * from onPostExecute on the main thread. The data partition is summed with the primary external
 * storage and any distinct secondary volume, and the sums go into the internal fields. The
 * external fields receive total and available memory from ProcessMemoryUtils.
 */
package com.ucweb.master.main.page.storage;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.ucweb.master.utils.ProcessMemoryUtils;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.master.utils.StorageUtils;

final class StorageTask extends AsyncTask<Object, Object, Object>
{
    final StorageStats owner;

    StorageTask(StorageStats baseTask)
    {
        this.owner = baseTask;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Unmounted external storage reports -1, which counts as no space.
        long externalTotal = Math.max(0L, StorageUtils.getExternalTotalBytes());
        long externalAvailable = Math.max(0L, StorageUtils.getExternalAvailableBytes());
        long dataTotal = StorageUtils.getDataTotalBytes();
        long dataAvailable = StorageUtils.getDataAvailableBytes();

        // Add the primary external storage unless it mirrors the data partition.
        if ((!(SizeFormatter.isSameDisplaySize(externalTotal, dataTotal)))
                || (!(SizeFormatter.isSameDisplaySize(externalAvailable, dataAvailable)))) {
            dataTotal += externalTotal;
            dataAvailable += externalAvailable;
        }

        // Add a secondary storage volume when it is distinct from the primary one.
        String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String secondaryPath = StorageUtils.getSecondaryStoragePath();
        // An empty path or the primary path itself means there is no separate secondary volume.
        if ((!(TextUtils.isEmpty(secondaryPath))) && (!(primaryPath.equals(secondaryPath)))) {
            long totalBytes = StorageUtils.getTotalBytes(secondaryPath);
            long availableBytes = StorageUtils.getAvailableBytes(secondaryPath);

            // A total of zero or below, or a total equal to the primary external total, counts as
            // the same volume or no volume, and nothing is added.
            if ((totalBytes > 0L) && (totalBytes != externalTotal)) {
                dataTotal += totalBytes;
                dataAvailable += availableBytes;
            }
        }

        // The fields are written on the worker thread; StorageStats readers learn of them only
        // through notifyLoaded, which runs after this method returns.
        this.owner.externalTotal = ProcessMemoryUtils.getTotalMemory();
        this.owner.externalFree = ProcessMemoryUtils.getAvailableMemory();
        this.owner.internalTotal = dataTotal;
        this.owner.internalFree = dataAvailable;
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        this.owner.notifyLoaded();
    }
}
