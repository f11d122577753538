/*
 * Drives a native file scan. startScan turns each CleanTarget's file rule into a series of native
 * rule-building calls and then starts the scan. The native side calls back with matched paths,
 * with completion and with its own teardown. Matches are handed to the main looper, grouped by
 * match id into pendingPaths, and reported through the lazily created callback as event 1 batches,
 * with event 2 at scan end. nativePtr is the shared handle: it is nonzero while a native scanner
 * exists, so another startScan returns false until onNativeDestroy clears it.
 */
package com.ucweb.master.fileclean.cleaner;

import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.EventSource;
import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.fileclean.cleaner.rule.RuleAttr;
import com.ucweb.master.fileclean.cleaner.rule.RuleConverter;
import com.ucweb.master.fileclean.rules.model.FileAttrPattern;
import com.ucweb.master.fileclean.rules.model.PathPattern;

import java.util.ArrayList;
import java.util.Collection;

import org.chromium.base.CalledByNative;

public class FileCleaner {
    private static final String TAG = FileCleaner.class.getSimpleName();

    private long nativePtr;
    /**
     * -1 means no batch is open; otherwise it is the id of the match whose paths are being
     * gathered.
     */
    long matchId = -1;
    ArrayList<String> pendingPaths;
    ObjectEventSource callback;

    /**
     * Does nothing and returns false when a native scanner already exists or target is empty. Each
     * valid path pattern of a rule becomes its own native rule, built in this order: set the path,
     * add an optional name pattern, add the attribute patterns, then commit with
     * nativeAppendFileRule under the rule id.
     */
    public final boolean startScan(long handle, Collection<CleanTarget> target) {
        if (nativePtr == 0 && target.size() > 0) {
            nativePtr = nativeCreate(handle);
            int nativeSource = -1;

            for (CleanTarget clean : target) {
                int source = clean.getRule().getType();
                // The source is fixed by the first target whose type maps to one, because
                // nativeScan takes a single source. For example, targets of type 0 then 1 give
                // source 1, so the type-1 target is skipped.
                if (nativeSource == -1) {
                    nativeSource = RuleConverter.toNativeSource(source);
                }
                if (nativeSource == -1
                        || nativeSource != RuleConverter.toNativeSource(source)) {
                    // Skip targets whose source differs from the first one.
                    continue;
                }

                // A null pattern yields an empty list rather than null, so the rule is still sent
                // with no attribute conditions.
                FileAttrPattern pattern = clean.getRule().getFileAttrPattern();
                ArrayList<RuleAttr<?>> attrs = RuleConverter.buildAttributes(pattern);
                if (attrs == null) {
                    // Invalid file attribute pattern for this rule.
                    continue;
                }

                for (PathPattern branch : clean.getRule().getPathPatterns()) {
                    String path = RuleConverter.getStoragePath(branch.getStorageType());
                    String pathValue = branch.getPath();
                    if (StringUtils.isBlank(path) || StringUtils.isBlank(pathValue)) {
                        // Invalid file path for this rule.
                        continue;
                    }

                    // The absolute directory is the storage root followed directly by the rule's
                    // path, with no separator inserted between them.
                    nativeSetFileRulePath(nativePtr, new StringBuilder(path)
                            .append(pathValue).toString());

                    String name = branch.getPattern();
                    if (!StringUtils.isBlank(name)) {
                        int namePattern = RuleConverter
                                .toNativePattern(branch.getPatternType());
                        if (namePattern == -1) {
                            // Invalid file name pattern: drop the rule being built.
                            nativeResetFileRule(nativePtr);
                            continue;
                        }
                        Integer caseSensitiveness = branch.getCaseSensitive();
                        // A missing flag means case-sensitive; otherwise only 0 means
                        // case-sensitive, and any other value means case-insensitive.
                        boolean caseSensitive = caseSensitiveness == null ? true
                                : caseSensitiveness == 0;
                        nativeAppendFileRulePathPattern(nativePtr, name, namePattern,
                                caseSensitive);
                    }

                    for (RuleAttr<?> attr : attrs) {
                        // Categories 2 and 5 are the Boolean mode and file-type flags from
                        // buildAttributes; every other category carries Long values.
                        switch (attr.category) {
                            case 2:
                            case 5:
                                nativeAppendFileRuleFileAttrPatternUnaryBoolean(nativePtr,
                                        attr.category, (Boolean)attr.firstValue);
                                break;
                            default:
                                if (attr.secondValue != null) {
                                    // secondValue is passed before firstValue, so for a two-bound
                                    // region the native value is the top bound and otherValue is
                                    // the bottom bound.
                                    nativeAppendFileRuleFileAttrPatternBinary(nativePtr,
                                            attr.category, attr.attrType, (Long)attr.secondValue,
                                            (Long)attr.firstValue);
                                } else {
                                    nativeAppendFileRuleFileAttrPatternUnary(nativePtr,
                                            attr.category, attr.attrType, (Long)attr.firstValue);
                                }
                                break;
                        }
                    }
                    // Commits everything added since nativeSetFileRulePath as one native rule, so
                    // a CleanTarget with three valid path patterns yields three native rules
                    // sharing one id.
                    nativeAppendFileRule(nativePtr, clean.getRuleId());
                }
            }

            nativeScan(nativePtr, nativeSource);
            return true;
        }
        return false;
    }

    public final void cancelScan() {
        if (nativePtr != 0) {
            nativeCancel(nativePtr);
        }
    }

    /**
     * Invoked by Native side when encounter a matched path. The method will run in UI thread.
     */
    @CalledByNative
    private void onPathMatched(final long matchId, final String path) {
        // Runs on the main looper. A new match id flushes any open batch and opens a new one
        // holding this path; the same id appends the path. Id -1 marks scan end: it flushes any
        // open batch, then fires event 2. flushPaths is given the incoming path, which for a new
        // id belongs to the next match.
        MainLooperScheduler.post(new Runnable() {
            @Override
            public final void run() {
                boolean isEndPath = matchId == -1;
                if (FileCleaner.this.matchId != matchId) {
                    if (FileCleaner.this.matchId != -1) {
                        flushPaths(path);
                    }

                    FileCleaner.this.matchId = matchId;
                    pendingPaths = new ArrayList<String>();
                    pendingPaths.add(path);
                } else if (!isEndPath) {
                    pendingPaths.add(path);
                    // More than 5 means the sixth path triggers the flush, so batches sent in the
                    // middle of a match hold 6 paths. The next path with the same id then finds
                    // matchId reset to -1 and opens a fresh batch.
                    if (pendingPaths.size() > 5) {
                        flushPaths(path);
                    }
                }

                if (isEndPath) {
                    EventSource.fireIfPresent(callback, null, 2, null);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @CalledByNative
    private void onScanComplete() {
        // Completion goes through the match path with id -1, so the last open batch is flushed
        // before event 2 fires.
        onPathMatched(-1, null);
    }

    /**
     * Invoked by Native lib. Returns the app's files directory.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    private String getConfigPath() {
        return AppContext.getAppContext().getFilesDir().getPath();
    }

    /**
     * Fires event 1 with a pooled map: key 1 holds the match id, key 2 the batch list and key 3
     * the given path. The map is recycled right after listeners return, so they must not keep it.
     * The list is not reused, because the next batch always allocates a new one.
     */
    final void flushPaths(String path) {
        ArrayList<String> pendingPaths = this.pendingPaths;
        long matchId = this.matchId;
        PooledMap arg = PooledMap.obtain().put(1, Long.valueOf(this.matchId))
                .put(2, this.pendingPaths)
                .put(3, path);

        EventSource.fireIfPresent(callback, null, 1, arg);
        arg.recycle();
        // Reset the batch; the next match starts a new list.
        this.pendingPaths = null;
        this.matchId = -1;
    }

    public final ObjectEventSource getCallback() {
        // Created on first request; events fired before that go to a null callback.
        if (callback == null) {
            callback = new ObjectEventSource();
        }
        return callback;
    }

    @SuppressWarnings("unused")
    @CalledByNative
    private void onNativeDestroy(long nativeFileCleaner) {
        // The native side reports its own teardown. Clearing nativePtr lets startScan create a new
        // scanner and keeps cancelScan from passing a stale handle.
        Preconditions.assertThat(nativePtr == nativeFileCleaner, "Invalid native ptr");
        nativePtr = 0;
    }

    private native long nativeCreate(long queue);
    private native void nativeSetFileRulePath(long fileCleaner, String path);
    private native void nativeAppendFileRulePathPattern(long fileCleaner, String pattern,
            int type, boolean caseSensitive);
    private native void nativeAppendFileRuleFileAttrPatternUnary(long fileCleaner, int category,
            int type, long value);
    private native void nativeAppendFileRuleFileAttrPatternBinary(long fileCleaner, int category,
            int type, long value, long otherValue);
    private native void nativeAppendFileRuleFileAttrPatternUnaryBoolean(long fileCleaner,
            int category, boolean value);
    private native void nativeAppendFileRule(long fileCleaner, long ruleId);
    /**
     * Discards the partially built rule after nativeSetFileRulePath, so the next path pattern
     * starts clean.
     */
    private native void nativeResetFileRule(long fileCleaner);
    private native void nativeScan(long fileCleaner, int source);
    private native void nativeCancel(long fileCleaner);
}
