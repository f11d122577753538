/*
 * Describes one file system entry by name, absolute path and a locked flag, with equality by path.
 * The locked flag starts from whether FolderDao already holds the path and can be changed later
 * with setLocked.
 */
package com.ucweb.master.ui.view;

import com.ucweb.master.storage.FolderDao;

import java.io.File;

public final class FileItem
{
    private String name;
    private String path;
    private boolean locked;

    public FileItem(File file)
    {
        name = null;
        path = null;
        locked = false;
        name = file.getName();
        path = file.getAbsolutePath();
        locked = FolderDao.getInstance().hasFolder(path);
    }

    /**
     * Paths are compared after one trailing slash is dropped, so "/a/b/" equals "/a/b"; hashCode
     * trims the same way to stay consistent with this.
     */
    public final boolean equals(Object obj)
    {
        boolean flag;
        if(obj instanceof FileItem)
            flag = trimTrailingSlash(path).equals(trimTrailingSlash(((FileItem)obj).path));
        else
            flag = false;
        return flag;
    }

    public final int hashCode()
    {
        String s = trimTrailingSlash(path);
        int j;
        if(s != null)
        {
            int i = s.hashCode();
            j = i;
        } else
        {
            j = 0;
        }
        return j;
    }

    /**
     * Removes only one trailing slash, so "/" becomes the empty string.
     */
    private static String trimTrailingSlash(String s)
    {
        if(s.endsWith("/"))
            s = s.substring(0, s.length() - 1);
        return s;
    }

    public final String getName()
    {
        return name;
    }

    public final String getPath()
    {
        return path;
    }

    public final void setLocked(boolean flag)
    {
        locked = flag;
    }

    public final boolean isLocked()
    {
        return locked;
    }
}
