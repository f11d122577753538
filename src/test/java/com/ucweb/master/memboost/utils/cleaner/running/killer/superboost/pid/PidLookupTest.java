/*
 * Checks PidLookup.read against a proc-like tree built in a temporary folder. Each process call
 * writes a stat line holding the pid, the name in parentheses, the state, the parent pid and the
 * process group. The test covers lookup by a group leader, by a member, by an unknown pid, and
 * reading a root that does not exist.
 */
package com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.pid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PidLookupTest {
    @Rule
    public TemporaryFolder proc = new TemporaryFolder();

    private void process(int pid, String comm, int ppid, int pgrp) throws Exception {
        File dir = proc.newFolder(String.valueOf(pid));
        // The fields after the closing parenthesis are the state, the parent pid and the process
        // group. The trailing fields are zeros.
        Files.write(new File(dir, "stat").toPath(), (pid + " (" + comm + ") S " + ppid + " " + pgrp + " 0 0\n").getBytes());
    }

    @Test
    public void appPidGivesTheAppAndTheProcessesItStarted() throws Exception {
        process(100, "com.example.app", 1, 100);
        // Its name holds a space and parentheses, and the lookup still reads its process group as
        // 100.
        process(101, "sh -c (x)", 1, 100); // started by the app, left over after its force stop
        process(200, "other", 1, 200);
        // A non-numeric entry, as under /proc, must not break the read.
        proc.newFolder("self");

        PidLookup lookup = PidLookup.read(proc.getRoot());
        // Order is not fixed, so the pids are sorted before comparing.
        List<Integer> pids = new ArrayList<>(lookup.pidsFor(100));
        Collections.sort(pids);
        // 100 leads group 100, so its lookup also returns 101, the process in its group.
        assertEquals(Arrays.asList(100, 101), pids);
        // 101 is not a group leader, so only its own pid comes back.
        assertEquals(Collections.singletonList(101), lookup.pidsFor(101));
        // An unknown pid gives null, not an empty list. A missing root also makes read return
        // null.
        assertNull(lookup.pidsFor(300));
        assertNull(PidLookup.read(new File(proc.getRoot(), "absent")));
    }
}
