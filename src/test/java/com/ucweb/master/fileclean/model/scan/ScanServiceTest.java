/*
 * Runs ScanService directly, on a fixed tree of junk under external storage, and reads its events
 * through a DaemonCallback. Event 2 bundles are stored with their request id added, and event 3
 * records which request finished. results groups a request's reported paths by package and item
 * type for comparison with the maps that expect builds. The tests send command 4, command 0, or
 * both in a row, and check which paths each request reports and in what order requests end.
 */
package com.ucweb.master.fileclean.model.scan;

import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.master.daemon.DaemonCallback;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The daemon's scan worker run alone, as DaemonController runs it: it gets the commands that
 * ScanClient sends and its events are what ScanClient receives. Real rules, real native scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
    private File root;
    private final ArrayList<Bundle> found = new ArrayList<>();
    private final ArrayList<Integer> finished = new ArrayList<>();

    /**
     * Writes size zero bytes, creating missing folders first, and moves the modification time
     * ageDays back: 10 days is 864,000,000 ms before now.
     */
    public static File make(File root, String path, int size, long ageDays) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(System.currentTimeMillis() - ageDays * 86400000L);
        return f;
    }

    /** Junk of two packages, a log folder with a stray file, APKs, thumbnails, old and new logs. */
    public static void makeFiles(File root) throws IOException {
        // The two package caches, 1000 and 2000 bytes, are level-0 app junk.
        make(root, "Android/data/com.whatsapp/cache/a.bin", 1000, 0);
        make(root, "Android/data/com.tencent.mm/cache/b.bin", 2000, 0);
        make(root, "tencent/MicroMsg/xlog/1.xlog", 300, 0);
        // keep.txt shares the log folder but not the log's name, so it must survive any clean of
        // that folder.
        make(root, "tencent/MicroMsg/xlog/keep.txt", 10, 0);
        make(root, "tencent/MicroMsg/crash/c.txt", 40, 0);
        // A third package's cache that no shown expectation lists.
        make(root, "Android/data/com.example.other/cache/c.bin", 500, 0);
        make(root, "Download/old.apk", 700, 0);
        make(root, "DCIM/.thumbnails/t1.jpg", 800, 0);
        // old.log is 10 days old and new.log is current; only the old one appears in the results
        // below.
        make(root, "logs/old.log", 90, 10);
        make(root, "logs/new.log", 90, 0);
        // A root file that no rule reports.
        make(root, "notes.txt", 5, 0);
    }

    @Before
    public void setUp() throws Exception {
        // The daemon process loads the native library when it starts.
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        // Clears scheduler state a previous test may have left.
        MainLooperScheduler.resetState();
        // Rule ages count back from the device clock, which Robolectric starts in 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Every test shares the same external storage root and recreates the same tree.
        root = Environment.getExternalStorageDirectory();
        makeFiles(root);
    }

    /**
     * Each call yields a fresh worker reporting into this test's lists.
     */
    private ScanService start() {
        ScanService service = new ScanService();
        service.setCallback(new DaemonCallback() {
            @Override
            public void onDaemonEvent(int what, int arg1, Bundle data) {
                if (what == 2) {
                    // The request id is stored in the bundle itself so results can filter one
                    // request's rows from a shared list.
                    data.putInt("request", arg1);
                    found.add(data);
                }
                if (what == 3) finished.add(arg1);
            }
        });
        return service;
    }

    private void waitForEnd(int id) throws InterruptedException {
        waitUntil(() -> finished.contains(id));
        assertTrue(finished.contains(id));
    }

    /** Paths found, by "package/type" (type 0 app rule, 1 global result row, 2 global group). */
    private Map<String, TreeSet<String>> results(int id) {
        TreeMap<String, TreeSet<String>> r = new TreeMap<>();
        for (Bundle b : found) {
            if (b.getInt("request") != id) continue;
            // Rows without a package key fall under an empty prefix, giving keys such as "/1".
            String key = b.getString("KEY_PKG", "") + "/" + b.getInt("KEY_ITEM_TYPE");
            if (!r.containsKey(key)) r.put(key, new TreeSet<String>());
            r.get(key).addAll(Arrays.asList(b.getStringArray("KEY_RULE_PATH_LIST")));
        }
        return r;
    }

    private void expect(TreeMap<String, TreeSet<String>> expected, String key, String... paths) {
        TreeSet<String> set = new TreeSet<>();
        for (String path : paths) {
            // Expected paths are resolved against root so they compare equal to the absolute paths
            // the scanner reports.
            set.add(new File(root, path).getPath());
        }
        expected.put(key, set);
    }

    /** The level-0 app rules' matches: caches of both packages and the chat app's log. */
    private TreeMap<String, TreeSet<String>> standardJunk() {
        TreeMap<String, TreeSet<String>> expected = new TreeMap<>();
        expect(expected, "com.whatsapp/0", "Android/data/com.whatsapp/cache");
        expect(expected, "com.tencent.mm/0", "Android/data/com.tencent.mm/cache", "tencent/MicroMsg/xlog/1.xlog");
        return expected;
    }

    @Test
    public void standardScanFindsLevelZeroAppJunk() throws Exception {
        // Command 4 with request id 7; only rows tagged 7 are compared.
        start().handleEvent(4, 7);
        waitForEnd(7);
        assertEquals(standardJunk(), results(7));
    }

    @Test
    public void fullScanFindsDeepAppJunkThenGlobalJunk() throws Exception {
        start().handleEvent(0, 8);
        waitForEnd(8);
        TreeMap<String, TreeSet<String>> expected = new TreeMap<>();
        // The result for request 8 holds no level-0 caches, only the deeper crash folder and the
        // global rows.
        expect(expected, "com.tencent.mm/0", "tencent/MicroMsg/crash");
        // Global rules carry no package: APKs and old logs are result rows, thumbnails a group.
        expect(expected, "/1", "Download/old.apk", "logs/old.log");
        expect(expected, "/2", "DCIM/.thumbnails");
        assertEquals(expected, results(8));
    }

    @Test
    public void aStandardRequestStopsTheRunningFullScanAndRunsAfterIt() throws Exception {
        ScanService service = start();
        service.handleEvent(0, 8);
        // The second command arrives while request 8 is still running.
        service.handleEvent(4, 9);
        waitForEnd(9);
        // Request 8 must report its end before 9 does, and 9 must still find the full level-0 set.
        assertEquals(Arrays.asList(8, 9), finished);
        assertEquals(standardJunk(), results(9));
    }
}
