/*
 * Runs FileCleaner's native scan over rule JSON parsed into PackageRule and checks which paths it
 * reports for each rule id. The listener added in setUp collects type-1 events into found, keyed
 * by rule id, and flags type-2 events in complete. scan wraps each rule in a CleanTarget, resets
 * that state and starts the scan. It then waits for the completion flag. Each test builds a folder
 * tree under external storage whose files sit just inside or just outside the rules' name, size,
 * age and emptiness limits.
 */
package com.ucweb.master.fileclean.cleaner;

import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.model.PooledMap;
import com.ucweb.data.json.GsonHolder;
import com.ucweb.master.fileclean.rules.model.FileRule;
import com.ucweb.master.fileclean.rules.model.PackageRule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCleanerTest {
    // Rule 11: files named *.log in any case, over 50 bytes, last changed over 7 days ago.
    // Rule 12: the two folders themselves, when they hold no entry.
    private static final String RULES = "{'pkg':'com.example.chat','rules':["
            + "{'rule_id':11,'tag_id':1,'type':0,'level':0,'path_patterns':[{'storage_type':0,"
            + "'path':'/fctest/logs','pattern_type':1,'case_sensitive':1,'pattern':'*.log'}],"
            + "'file_attr_pattern':{'type':1,'size':[{'op':2,'rv':50,'ru':1}],"
            + "'mtime':[{'op':3,'rv':7,'ru':3}],'atime':[{'op':3,'rv':7,'ru':3}]}},"
            + "{'rule_id':12,'tag_id':2,'type':0,'level':0,'path_patterns':["
            + "{'storage_type':0,'path':'/fctest/empty'},{'storage_type':0,'path':'/fctest/full'}],"
            + "'file_attr_pattern':{'type':2,'count':[{'op':1,'rv':0,'ru':0}]}}]}";

    // Rule 21: entries anywhere below the root named cache.tmp or cache.bak, in any case.
    // Rule 22: folders named .thumbnails, not looked into once found.
    private static final String GLOBAL_RULES = "{'pkg':'global','rules':["
            + "{'rule_id':21,'tag_id':1,'type':1,'level':0,'result':0,'path_patterns':[{'storage_type':0,"
            + "'path':'/fctest2','pattern_type':2,'case_sensitive':1,'pattern':'cache\\\\.(tmp|bak)'}]},"
            + "{'rule_id':22,'tag_id':4,'type':1,'level':0,'result':0,'path_patterns':[{'storage_type':0,"
            + "'path':'/fctest2','pattern_type':0,'pattern':'.thumbnails'}],'file_attr_pattern':{'type':2}}]}";

    /**
     * Paths per rule id, merged across events, because one rule may report its matches in more
     * than one event.
     */
    private final Map<Long, Set<String>> found = new HashMap<Long, Set<String>>();
    /**
     * Held in an array so the listener lambda can set it while the field itself stays final.
     */
    private final boolean[] complete = new boolean[1];
    /**
     * One cleaner serves both scans of the first test; the second start only succeeds if the first
     * scan released it.
     */
    private final FileCleaner cleaner = new FileCleaner();

    @Before
    public void setUp() throws Exception {
        // The native scanner's library must be loaded before the cleaner starts a scan.
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        MainLooperScheduler.resetState(); // as App does when the process starts
        // The rules' ages count back from the device clock, which Robolectric starts at 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The listener is added once per test instance, so each FileCleanerTest has exactly one
        // collector.
        cleaner.getCallback().add((EventListener) (sender, type, argument) -> {
            PooledMap args = (PooledMap) argument;
            // Type 1 carries a rule id under key 1 and that rule's matched paths under key 2.
            if (type == 1) {
                Long id = (Long) args.get(1);
                if (!found.containsKey(id)) {
                    found.put(id, new HashSet<String>());
                }
                // addAll merges a second batch for the same id instead of replacing the first.
                found.get(id).addAll((List<String>) args.get(2));
            } else if (type == 2) {
                complete[0] = true;
            }
        });
    }

    /** Runs one scan of the rules to its end and returns the paths reported per rule id. */
    private Map<Long, Set<String>> scan(String rules, boolean cancel) throws InterruptedException {
        PackageRule pkg = GsonHolder.GSON.fromJson(rules, PackageRule.class);
        Collection<CleanTarget> targets = new ArrayList<CleanTarget>();
        for (FileRule rule : pkg.getRules()) {
            targets.add(new CleanTarget(rule, pkg));
        }
        // Clearing before the start drops results and the end flag left by an earlier scan, so
        // only this scan's events count.
        found.clear();
        complete[0] = false;
        assertTrue(cleaner.startScan(System.currentTimeMillis(), targets));
        if (cancel) {
            // Cancelling right after the start still has to produce the end event, or waitUntil
            // would time out.
            cleaner.cancelScan();
        }
        waitUntil(() -> complete[0]);
        assertTrue("onScanComplete", complete[0]);
        return found;
    }

    /**
     * Builds the expected map for one rule; with no files it stays empty rather than holding an
     * empty set.
     */
    private static Map<Long, Set<String>> paths(long id, File... files) {
        Map<Long, Set<String>> map = new HashMap<Long, Set<String>>();
        for (File file : files) {
            map.computeIfAbsent(id, k -> new HashSet<String>()).add(file.getPath());
        }
        return map;
    }

    private static File make(File dir, String name, int size, long time) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        // Both times are set because rule 11 tests the modification and the access age; a file
        // newer on either one would not match.
        Files.setAttribute(file.toPath(), "lastModifiedTime", FileTime.fromMillis(time));
        Files.setAttribute(file.toPath(), "lastAccessTime", FileTime.fromMillis(time));
        return file;
    }

    @Test
    public void appRulesReportExactlyTheMatchingFilesThenComplete() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "fctest");
        File logs = new File(root, "logs");
        File empty = new File(root, "empty");
        File full = new File(root, "full");
        assertTrue(logs.mkdirs() && empty.mkdirs() && full.mkdirs());
        // Ten days back, past the 7-day limit: now minus 10 × 86,400,000 ms.
        long old = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
        File a = make(logs, "a.log", 100, old);
        File b = make(logs, "B.LOG", 100, old);
        // small.log is 10 bytes, under the 50-byte limit, so it is excluded.
        make(logs, "small.log", 10, old);
        // new.log is large enough but too recent.
        make(logs, "new.log", 100, System.currentTimeMillis());
        // a.txt is old and large but fails the name pattern.
        make(logs, "a.txt", 100, old);
        // full now holds one entry, so only empty satisfies rule 12.
        make(full, "x", 1, old);
        // dir.log matches the name but is a folder, and it does not appear in the expected set.
        assertTrue(new File(logs, "dir.log").mkdir());

        // Expected: a.log and B.LOG for rule 11, the empty folder alone for rule 12.
        Map<Long, Set<String>> expected = paths(11, a, b);
        expected.putAll(paths(12, empty));
        assertEquals(expected, scan(RULES, false));
        // The scanner was released at the end, so the next scan starts; cancelled, it still ends.
        scan(RULES, true);
    }

    @Test
    public void globalRulesWalkTheTreeButNotIntoAMatch() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "fctest2");
        File deep = new File(root, "a/b/c");
        File thumbs = new File(root, "a/.thumbnails");
        // The nested .thumbnails sits inside the matched one; because the scan does not look into
        // a match, it must not be reported.
        assertTrue(deep.mkdirs() && new File(thumbs, ".thumbnails").mkdirs());
        long now = System.currentTimeMillis();
        File tmp = make(new File(root, "a"), "cache.tmp", 1, now);
        // Cache.BAK lies three levels down, so the rule has to walk the whole tree and ignore
        // case.
        File bak = make(deep, "Cache.BAK", 1, now);
        // cache.tmp.old contains a matching name but has extra text, so the whole name has to fit
        // the pattern.
        make(deep, "cache.tmp.old", 1, now);

        // Expected: the two cache files for rule 21 and only the outer thumbnail folder for rule
        // 22.
        Map<Long, Set<String>> expected = paths(21, tmp, bak);
        expected.putAll(paths(22, thumbs));
        assertEquals(expected, scan(GLOBAL_RULES, false));
    }
}
