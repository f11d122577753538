package com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.pid;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A snapshot of the process table (/proc) that maps an app's pid to the processes still left of it:
 * the process itself and the members of its process group (children it started).
 */
public final class PidLookup {
    private final Map<Integer, List<Integer>> groups;

    private PidLookup(Map<Integer, List<Integer>> groups) {
        this.groups = groups;
    }

    /** Takes the snapshot off the calling thread; the callback gets null when /proc can't be read. */
    public static void lookup(final Consumer<PidLookup> callback) {
        new AsyncTask2<Void, Void, PidLookup>() {
            @Override
            protected void doInBackground(Void nil) {
                finish(read(new File("/proc")));
            }

            @Override
            protected void onPostExecute(PidLookup lookup) {
                callback.accept(lookup);
            }
        }.execute();
    }

    static PidLookup read(File proc) {
        final File[] dirs = proc.listFiles();
        if (dirs == null) {
            return null;
        }
        final Map<Integer, List<Integer>> groups = new HashMap<>();
        for (File dir : dirs) {
            try {
                final int pid = Integer.parseInt(dir.getName());
                final String stat = new String(Files.readAllBytes(new File(dir, "stat").toPath()), StandardCharsets.UTF_8);
                // "pid (comm) state ppid pgrp ...": comm may hold spaces, so count from its ')'
                final String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
                final int pgrp = Integer.parseInt(fields[2]);
                add(groups, pgrp, pid);
                if (pgrp != pid) {
                    add(groups, pid, pid);
                }
            } catch (Exception e) {
                // not a process, or it ended while being read
            }
        }
        return new PidLookup(groups);
    }

    private static void add(Map<Integer, List<Integer>> groups, int key, int pid) {
        List<Integer> pids = groups.get(key);
        if (pids == null) {
            pids = new ArrayList<>();
            groups.put(key, pids);
        }
        pids.add(pid);
    }

    /** The live pids to kill for the process whose first pid is given, or null when none is left. */
    public List<Integer> pidsFor(int pid) {
        return groups.get(pid);
    }
}
