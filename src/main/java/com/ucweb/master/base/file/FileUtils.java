/*
 * Deletes files and directory trees, sums file and media sizes, tests paths for media extensions
 * and handles a few small path tasks. confirmAndDelete and confirmAndDeleteAll first try
 * RootShell.removeFile when checkRoot is set. When checkRoot is off, or when RootShell reports
 * false, they hand the paths to a SimpleTask that calls deleteRecursively and then runs the
 * completion. isMediaFile keeps a per-thread cache of the last matched extension and
 * binary-searches MEDIA_EXTENSIONS through StringUtils and RegionComparator.
 */
package com.ucweb.master.base.file;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.ResultCallback;
import com.ucweb.base.async.SimpleTask;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.platform.AssetCopier;
import com.ucweb.master.base.mount.RootShell;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class FileUtils {
    static final String TAG = FileUtils.class.getSimpleName();
    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String STORAGE_ROOT;
    /**
     * Must stay in ascending lowercase order, because isMediaFile finds entries by binary search
     * with a case-folding comparator. Matches are exact, so "mp3" never matches "mp3pro".
     */
    private static final String[] MEDIA_EXTENSIONS = {
        "3gp",
        "aac",
        "acc",
        "amr",
        "ape",
        "asf",
        "avi",
        "flac",
        "flv",
        "m3u",
        "m4a",
        "m4r",
        "mid",
        "midi",
        "mkv",
        "mmf",
        "mov",
        "mp2",
        "mp3",
        "mp3pro",
        "mp4",
        "mpc",
        "mpeg",
        "mpg",
		"mpg4",
        "ogg",
        "rm",
        "rmvb",
        "swf",
        "wav",
		"wav",
        "wma",
        "wmv",
        "wv"
    };
    /**
     * Holds the last extension this thread matched; isMediaFile checks it before the binary
     * search.
     */
    private static ThreadLocal<String> lastExtension = new ThreadLocal<String>();
	// Accepts directories only.
	private static FileFilter DIRECTORY_FILTER = new FileFilter() {
			@Override 
			public boolean accept(File file) {
				return file.isDirectory(); 
			}
	};


    static {
        // Cuts the path at its second slash, so "/storage/emulated/0" gives "/storage". A path
        // with no later slash, such as "/sdcard", is kept whole with a separator appended, giving
        // "/sdcard/".
        int firstSlash = EXTERNAL_STORAGE_DIR.indexOf("/", 1);
        if (firstSlash >= 0) {
            STORAGE_ROOT = EXTERNAL_STORAGE_DIR.substring(0, firstSlash);
        } else {
            STORAGE_ROOT = new StringBuilder(EXTERNAL_STORAGE_DIR)
                .append(File.separator)
                .toString();
        }
    }

    /**
     * A null list returns without running completion. Otherwise every path is joined into one
     * argument for RootShell.removeFile, each path followed by a space. A false result falls back
     * to deleting the whole list in the background, and true runs completion directly.
     */
    public static void confirmAndDeleteAll(
            final List<String> list, final boolean checkRoot, 
            final boolean quiet, final Runnable completion) {
        if (list == null) {
            return;
        } else if (!checkRoot || list.isEmpty()) {
            deleteAllInBackground(list, completion);
        } else {
            StringBuilder builder = new StringBuilder();
            for (String item : list) {
                builder.append(item).append(" ");
            }

            RootShell.removeFile(builder.toString(), quiet, new Consumer() {
                        @Override public void accept(Object arg0) {
                            boolean result = (Boolean)arg0;
                            if (!result) {
                                deleteAllInBackground(list, completion);
                            } else if (completion != null) {
                                completion.run();
                            }
                        } 
                    });
        }
    }

    /**
     * With checkRoot set, a false callback value leads to background deletion, and true only runs
     * completion.
     */
    public static void confirmAndDelete(
            final String path, final boolean checkRoot, 
            final boolean quiet, final Runnable completion) {
        if (checkRoot) {
            RootShell.removeFile(path, quiet, new Consumer() {
                        @Override public void accept(Object arg0) {
                            boolean hasPermissionError = (Boolean)arg0;
                            if (!hasPermissionError) {
                                String tag = TAG;
                                Object[] objs = new Object[] { path };
                                deleteInBackground(path, completion);
                            } else if (completion != null) {
                                completion.run();
                            }
                        }
                    });
        } else {
            deleteInBackground(path, completion);
        }
    }

    /**
     * Deletes each path in order inside one SimpleTask, then runs the optional completion from the
     * result callback.
     */
    private static void deleteAllInBackground(
            final Iterable<String> paths, final Runnable completion) {
        new SimpleTask() {
            @Override protected Object compute(Object arg) {
                for (String path : paths) {
                    deleteRecursively(path);
                }
                return null;
            }
        }.setResultCallback(new ResultCallback() {
                    @Override public void onResult(Object result) {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                })
            .execute();
    }

    private static void deleteInBackground(
            final String path, final Runnable completion) {
        new SimpleTask() {
            @Override protected Object compute(Object arg) {
                deleteRecursively(path);
                return null;
            }
        }.setResultCallback(new ResultCallback() {
                    @Override public void onResult(Object result) {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                })
            .execute();
    }

    /**
     * Walks the tree without recursion, using pathList as a stack. Take "/a" holding file "b":
     * "/a" is popped and pushed back with "/a/b" above it; "/a/b" is deleted; "/a" pops again,
     * expanded.add fails and "/a" is deleted. Failures are silent: a directory whose children
     * could not be removed is not queued again.
     */
    public static void deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) return;

        ArrayList<String> pathList = new ArrayList<String>();
        pathList.add(path);
        HashSet<String> expanded = new HashSet<String>();
        while (!pathList.isEmpty()) {
            String currentItem = pathList.remove(pathList.size() - 1);
            File currentFile = new File(currentItem);
            if (currentFile.exists()) {
                if (currentFile.isDirectory()) {
                    String[] subItems = currentFile.list();
                    // Deletes a directory here if it is empty, cannot be listed, or was already
                    // expanded once. That last case ends the loop.
                    if (subItems == null || subItems.length <= 0 || !expanded.add(currentItem)) {
                        currentFile.delete();
                    } else {
                        // The non-empty directory is re-queued beneath its children. It is popped
                        // again after they are processed and its deletion is attempted only then.
                        pathList.add(currentItem);
                        // Makes child paths come out as "/a/b", not "/ab", without doubling an
                        // existing separator.
                        if (!currentItem.endsWith(File.separator)) {
                            currentItem = new StringBuilder(currentItem)
                                .append(File.separator)
                                .toString();
                        }

                        for (String subItem : subItems) {
                            pathList.add(new StringBuilder(currentItem)
                                    .append(subItem)
                                    .toString());
                        }
                    }
                } else {
                    currentFile.delete();
                }
            }
        }
    }

    /**
     * Sums File.length() of the path and of every entry below it, including the values directories
     * themselves report. Directories that cannot be listed are skipped, and an empty or missing
     * path gives 0.
     */
    public static long getTotalSize(String path) {
        long total = 0;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                Stack<File> stacks = new Stack<File>();
                total = file.length();
                if (file.isDirectory()) {
                    stacks.push(file);
                }

                while (!stacks.empty()) {
                    File tmpDir = stacks.pop();
                    File[] files = tmpDir.listFiles();
                    if (files == null) continue;

                    for (File f : files) {
                        if (f.isDirectory()) {
                            stacks.push(f);
                        }

                        total += f.length();
                    }
                }
            }
        }

        return total;
    }

    /**
     * Sums the SIZE column over one MediaStore table: timeSort 0 is video, 1 audio and 2 images.
     * buffer picks the internal or external URI by each case's condition. Any other timeSort
     * returns 0.
     */
    public static long getMediaSize(int timeSort, int buffer) {
        Uri Uri = null;
        String[] columns = null;
        long size = 0;
        switch (timeSort) {
        case 0:
            columns = new String[] {
                MediaStore.MediaColumns.SIZE
            };
            Uri = buffer == 0 ? MediaStore.Video.Media.INTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            break;
        case 1:
            columns = new String[] {
                MediaStore.MediaColumns.SIZE
            };
            Uri = buffer == 0 ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;
        case 2:
            columns = new String[] {
                MediaStore.MediaColumns.SIZE
            };
            Uri = buffer == 1 ? MediaStore.Images.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            break;
        default:
            return size;
        }

        // A null cursor gives 0. Any exception is swallowed, leaving whatever was summed before
        // it.
        try {
            Cursor c = AppContext.getContentResolver().query(Uri, columns, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    size += c.getLong(0);
                }

                c.close();
            }
        } catch (Exception e) {
        }

        return size;
    }

    /**
     * Creates the bin folder under dataDir if missing, ignoring the mkdirs result. Returns whether
     * AssetCopier copied the "bin" assets into it.
     */
    public static boolean prepareBinDir() {
        String appRoot = AppContext.getApplicationInfo().dataDir;
        String destDir = new StringBuilder(appRoot)
            .append("/bin/")
            .toString();
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return AssetCopier.copyAssetDir("bin", destDir);
    }

    /**
     * The extension is the text after the last dot; if there is no dot after the last slash, the
     * path is not media. For "/music/Song.MP3", count is 3; a cached "mp3" matches at once,
     * otherwise the search finds "mp3" and caches it. A trailing dot gives count 0, which matches
     * no entry.
     */
    public static boolean isMediaFile(String path) {
        if (path == null || path.length() <= 0) {
            return false;
        }

        int lastDot = path.lastIndexOf('.');
        int lastSlash = path.lastIndexOf('/');
        if (lastDot == -1 || lastDot < lastSlash) {
            // File name contains no dot or the dot occurs in a dir name.
            return false;
        }

        int offset = lastDot + 1;
        int count = path.length() - offset;
        String prevExt = lastExtension.get();
        if (prevExt != null && prevExt.length() == count
                && prevExt.regionMatches(true, 0, path, offset, count)) {
            return true;
        }

        int index = StringUtils.indexOfRegionIgnoreCase(MEDIA_EXTENSIONS, path, offset, count);
        if (index < 0) {
            return false;
        }

        lastExtension.set(MEDIA_EXTENSIONS[index]);
        return true;
    }

	/**
	 * Returns subdirectories only, or null when N is not a readable directory.
	 */
	public static File[] listDirectories(String N) {
		return new File(N).listFiles(DIRECTORY_FILTER); 
	}

	public static boolean isRegularFile(String path) {
		return new File(path).isFile();
	}

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * An IOException, such as from a missing parent directory, is ignored.
     */
    public static void touch(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }
}
