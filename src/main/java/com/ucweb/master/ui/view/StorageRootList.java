/*
 * Lists the top-level directories reachable from a given path, with a special case for the storage
 * root. When the path matches the storage root and a secondary storage exists, the two storage
 * paths become the entries. Otherwise the entries are the directories listed under the path.
 * Lookups work by index or by path, and a missing list reads as empty.
 */
package com.ucweb.master.ui.view;

import android.os.Environment;

import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.utils.StoragePaths;
import com.ucweb.master.utils.StorageUtils;

import java.io.File;

final class StorageRootList
{
    final FileMgrWidget widget;
    private File roots[];
    private String rootPath;

    public StorageRootList(FileMgrWidget filemgrwidget, String s)
    {
        super();
        widget = filemgrwidget;
        rootPath = s;
        // The else below pairs with the inner if. At the storage root without secondary storage,
        // the root path is replaced by the external storage directory, whose subdirectories are
        // listed next. Any path other than the storage root keeps its value.
        if(rootPath.equalsIgnoreCase(StoragePaths.getStorageRoot()))
        if(StorageUtils.hasSecondaryStorage())
        {
            roots = new File[2];
            String s1 = StoragePaths.getStoragePath();
            File file = new File(s1);
            roots[0] = file;
            StorageUtils.hasSecondaryStorage();
            s1 = StorageUtils.getSecondaryStoragePath();
            File file1 = new File(s1);
            roots[1] = file1;
        } else
        {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // roots is still null only when the two-storage case did not apply, so this listing is
        // skipped in that case.
        if(roots == null)
            roots = FileUtils.listDirectories(rootPath);
    }

    public final boolean isRootPath(String s)
    {
        // An exact, case-sensitive match, unlike indexOfRoot.
        return rootPath.equals(s);
    }

    public final int getCount()
    {
        int i;
        if(roots == null)
            i = 0;
        else
            i = roots.length;
        return i;
    }

    public final int indexOfRoot(String s)
    {
        // Returns -1 when no root matches. Matches are compared ignoring case.
        int i = -1;
        if(roots != null)
        {
            File afile[] = roots;
            int j = afile.length;
            for(int k = 0; k < j; k++)
            {
                File file = afile[k];
                i++;
                if(file.getAbsolutePath().equalsIgnoreCase(s))
                    return i;
            }
        }
        return -1;
    }

    public final String getRoot(int i)
    {
        // An out-of-range index or a missing list returns null rather than throwing.
        String s = null;
        if(roots != null)
        {
            int j = roots.length;
            if(i >= 0 && i < j)
                s = roots[i].getAbsolutePath();
        }
        return s;
    }
}
