/*
 * Finds APK files on external storage as a background task. It first walks a fixed set of download
 * folders; when the argument is true, it then walks the whole storage root and skips those folders
 * and a whitelist of system and backup paths. Each APK becomes an AppItem published as progress
 * with its file name; each directory it enters is published with a null item. compute returns
 * null, so callers get results only through progress. Cancellation is checked before each file is
 * taken from the stack.
 */
package com.ucweb.master.appmanager.residual;

import com.ucweb.base.async.SimpleTask;
import com.ucweb.base.collect.Pair;
import com.ucweb.master.base.BackupConfig;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.base.file.StringUtils;
import com.ucweb.master.model.AppItem;
import com.ucweb.master.storage.FolderDao;
import com.ucweb.master.utils.component.ApkInfo;
import com.ucweb.master.utils.component.ApkInfoParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class ResidualFileScanner extends SimpleTask {
    /**
     * Absolute paths of directories that are not entered. A match removes the entry, so each one
     * is skipped only the first time it is met.
     */
    private Set<String> whitelist = new HashSet<>();
    private Set<String> residualDirs = new HashSet<>();
    /**
     * The work stack shared by compute and initTaskState; files are taken from its end.
     */
    private ArrayList<File> pendingFiles = new ArrayList<>(1024);

    @Override
	protected final Object compute(Object obj) {
        // A null argument returns at once and scans nothing.
        Boolean scanAll = (Boolean) obj;
        if (scanAll == null) {
            return null;
        }
        whitelist.clear();
        whitelist.add(new File(BackupConfig.backupPath).getAbsolutePath()); // without its trailing "/"
        whitelist.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/gameloft"));
        whitelist.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/OpenRecovery"));
        whitelist.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/LOST.DIR"));
        whitelist.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/Android/obb"));
        whitelist.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/Android/data"));
        whitelist.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/.expand"));
        residualDirs.clear();
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/AndroidOptimizer/backup"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/digua/downs"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/download"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/Yingyonghui/apk"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/QQBrowser"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/91market/apps"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/baidu/flyflow/downloads"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/baidu/hao123/downloads"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/baidu/SearchBox/downloads"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/BZH/MARKET"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/DolphinBrowserCN/download"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/DolphinBrowserPad/download"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/gfan/market"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/ggmarket"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/gomarket/download"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/LEDOWN/download"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/mumayi/download"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/MxBrowser/Downloads"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/nDuoaMarket"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/qihoo_browser/download"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/qixiazi/download"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/TDDOWNLOAD"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/tencent/QQAppMarketHD/apk"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/TTDownload/installapk"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/ucappstore/apk"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/UCDLFiles"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/UCDownloads"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/wandoujia/app"));
        residualDirs.add(StringUtils.concat(FileUtils.EXTERNAL_STORAGE_DIR, "/XMarket/download"));
        // A listed folder that does not exist still reaches the directory branch, is published
        // with a null item, and adds no children because listFiles returns null.
        pendingFiles.clear();
        for (String str : residualDirs) {
            pendingFiles.add(new File(str));
        }
        initTaskState();
        // Stops before the full-storage pass if cancellation was requested during the first pass.
        if (isCancelRequested()) {
            return null;
        }

        // Drops any entries left on the stack before the second pass.
        pendingFiles.clear();
        if (scanAll) {
            // Second pass over the whole storage, skipping the directories already scanned
            whitelist.addAll(residualDirs);
            // listFiles returns null if the root cannot be read, and then the second pass has
            // nothing to do.
            File[] listFiles = new File(FileUtils.EXTERNAL_STORAGE_DIR).listFiles();
            if (listFiles != null) {
                for (File rootFileRoot : listFiles) {
                    pendingFiles.add(rootFileRoot);
                }
            }
            initTaskState();
        }
        // Clears the sets so a later run of the same instance starts empty.
        residualDirs.clear();
        whitelist.clear();
        return null;
    }

    /**
     * Pops and handles files until the stack is empty or cancellation is requested, pushing the
     * children of each directory it enters.
     */
    private void initTaskState() {
        while (!pendingFiles.isEmpty() && !isCancelRequested()) {
            File file = pendingFiles.remove(pendingFiles.size() - 1);
            if (file.isFile()) {
                // Hidden files are skipped, and ApkInfoParser decides whether a file is an APK.
                if (!file.isHidden() && ApkInfoParser.isApkFile(file)) {
                    AppItem item1 = new AppItem();
                    // These defaults are kept if parsing fails: the file name as the name, the
                    // path as the summary, the size, and level 5.
                    item1.setPackageName(file.getName());
                    item1.setSummary(file.getAbsolutePath());
                    item1.setSize(file.length());
                    ApkInfo info1 = ApkInfoParser.parseApkFile(file);
                    if (info1 != null) {
                        item1.setIcon(info1.icon);
                        // The label goes into the package-name field and the parsed package name
                        // into the app-name field, which is what ClearResidualService compares.
                        item1.setPackageName(info1.label);
                        item1.setAppName(info1.packageName);
                        item1.setVersionName(file.getAbsolutePath());
                        item1.setSize(file.length());
                        // Maps the parser status onto a level: status 1 gives level 1, 3 gives 2,
                        // 4 gives 3 and 2 gives 4. Any other status gives 5.
                        switch (info1.status) {
                            case 1:
                                item1.setLevel(1);
                                break;
                            case 2:
                                item1.setLevel(4);
                                break;
                            case 3:
                                item1.setLevel(2);
                                break;
                            case 4:
                                item1.setLevel(3);
                                break;
                            default:
                                item1.setLevel(5);
                                break;
                        }
                    } else {
                        item1.setLevel(5);
                    }
                    publishProgress(new Pair<String, Object>(file.getName(), item1));
                }
            } else {
                String absPath = file.getAbsolutePath();
                // Enters a directory only if it is not whitelisted and FolderDao has no record of
                // it; remove both tests and uses up the whitelist entry.
                if (!whitelist.remove(absPath) && !FolderDao.getInstance().hasFolder(absPath)) {
                    // A null item marks a directory visit.
                    publishProgress(new Pair<String, Object>(file.getName(), null));
                    File[] children = file.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            pendingFiles.add(child);
                        }
                    }
                }
            }
        }
    }
}
