/*
 * Loads the rule file and the two tag files from the source data folder with Gson, then runs every
 * rule through RuleConverter. The first test checks each app rule and the global rule set for a
 * convertible source, an id, a level of at most 1 and a tag present in both languages. It also
 * checks buildable attributes, a resolvable storage path, a leading slash and a known pattern
 * type. The second test picks rule 9004 and inspects its converted age conditions.
 */
package com.ucweb.master.fileclean.cleaner.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ucweb.data.json.GsonHolder;
import com.ucweb.master.fileclean.rules.RuleConfig;
import com.ucweb.master.fileclean.rules.TagConfig;
import com.ucweb.master.fileclean.rules.model.FileRule;
import com.ucweb.master.fileclean.rules.model.PackageRule;
import com.ucweb.master.fileclean.rules.model.PathPattern;
import com.ucweb.master.fileclean.rules.model.TagInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The shipped rule and tag data, as RuleConverter turns them into native scanner rules. */
@RunWith(RobolectricTestRunner.class)
public class RuleDataTest {
    /**
     * Paths are relative to the working directory, so the test runs from the module folder; the
     * reader is closed even if parsing fails.
     */
    private static <T> T read(String name, Class<T> type) throws IOException {
        try (Reader reader = new FileReader("src/main/data/t/fileclean/" + name)) {
            return GsonHolder.GSON.fromJson(reader, type);
        }
    }

    @Test
    public void everyRuleConvertsAndNamesAKnownTag() throws IOException {
        RuleConfig config = read("fcrad", RuleConfig.class);
        List<PackageRule> packages = new ArrayList<>(config.appRules());
        // At least five app packages must load, so an empty or truncated file fails here rather
        // than passing vacuously.
        assertTrue(packages.size() >= 5);
        packages.add(config.globalRules());
        // A tag counts only if both language files define it, so a rule with a tag missing from
        // either file fails.
        Set<Long> enTags = new HashSet<>(), zhTags = new HashSet<>();
        for (TagInfo t : read("fcrtd_en", TagConfig.class).tags()) enTags.add(t.getTagId());
        for (TagInfo t : read("fcrtd_zh-cn", TagConfig.class).tags()) zhTags.add(t.getTagId());
        for (PackageRule pkg : packages) {
            boolean global = pkg == config.globalRules();
            for (FileRule rule : pkg.getRules()) {
                // App rules scan their own folders (source 1); global rules walk the storage (2).
                assertEquals(global ? 2 : 1, RuleConverter.toNativeSource(rule.getType()));
                assertNotNull(rule.getRuleId());
                assertTrue(rule.getLevel() <= 1);
                // Only global rules must carry a result value; app rules may leave it null.
                assertTrue(!global || rule.getResult() != null);
                assertTrue(enTags.contains(rule.getTagId()) && zhTags.contains(rule.getTagId()));
                assertNotNull(RuleConverter.buildAttributes(rule.getFileAttrPattern()));
                for (PathPattern p : rule.getPathPatterns()) {
                    assertNotNull(RuleConverter.getStoragePath(p.getStorageType()));
                    assertTrue(p.getPath().startsWith("/"));
                    // Path-only patterns have no pattern string, so their pattern type is not
                    // converted.
                    if (p.getPattern() != null) {
                        assertNotEquals(-1, RuleConverter.toNativePattern(p.getPatternType()));
                    }
                }
            }
        }
    }

    @Test
    public void logAgeFilterComparesTheModificationTime() throws IOException {
        FileRule logs = null;
        for (FileRule rule : read("fcrad", RuleConfig.class).globalRules().getRules()) {
            if (rule.getRuleId() == 9004L) logs = rule;
        }
        ArrayList<RuleAttr<?>> attrs = RuleConverter.buildAttributes(logs.getFileAttrPattern());
        boolean mtime = false;
        for (RuleAttr<?> attr : attrs) {
            // Category 4 may not appear, so the rule ages by modification time alone.
            assertNotEquals("no access-time condition", 4, attr.category);
            if (attr.category == 3) {
                mtime = true;
                assertEquals(1, attr.attrType); // less than
                // The converted bound is an absolute timestamp, older than three days before now,
                // rather than an age in days.
                assertTrue((Long) attr.firstValue < System.currentTimeMillis() - 3 * 86400000L);
            }
        }
        // Fails if the rule has no category-3 condition at all.
        assertTrue(mtime);
    }
}
