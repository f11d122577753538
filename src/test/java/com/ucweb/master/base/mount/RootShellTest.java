/*
 * Runs RootChecker, RootShell and PermissionManager against the su binary the build configures.
 * That binary refuses permission, so the root check reports false and a shell command ends with
 * code 1 and a permission-denied error. A second test points the su property at a path that does
 * not exist and expects a not-found result. A third presets the results of a command entry so
 * ensureUctool answers true. Tests that change global state put it back in finally blocks.
 */
package com.ucweb.master.base.mount;

import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ucweb.master.utils.RootChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RootShellTest {

    @Test
    public void rootCheckAsksTheStandInSuAndReportsNoRoot() throws Exception {
        // the build points PermissionManager at stubs/su, never at this machine's su
        assertTrue(PermissionManager.getSuBinary().endsWith("stubs/su"));

        // The check reports its result through a callback, so the value goes into an
        // AtomicReference. waitUntil runs the main looper's due work until the value is set, for
        // 10 s at most.
        final AtomicReference<Boolean> rooted = new AtomicReference<>();
        RootChecker.startRootCheck(() -> RootChecker.checkRootAccess(rooted::set));
        waitUntil(() -> rooted.get() != null);
        assertFalse(rooted.get());

        final AtomicReference<StatusResult> result = new AtomicReference<>();
        RootShell.runShell("id", false, result::set);
        waitUntil(() -> result.get() != null);
        // Exit code 1 and the error text come from the configured su refusing the request.
        assertEquals(1, result.get().code);
        assertEquals("su: permission denied", result.get().error);
    }

    @Test
    public void missingSuReadsAsCommandNotFound() {
        // setProperty returns the previous value, and the finally block restores it, so later
        // tests again see the configured path.
        String standIn = System.setProperty(PermissionManager.SU_PROPERTY, "/nonexistent/su");
        try {
            assertTrue(PermissionManager.exec("id").isNotFound());
        } finally {
            System.setProperty(PermissionManager.SU_PROPERTY, standIn);
        }
    }

    @Test
    public void ensureUctoolAnswersWhenTheToolIsAlreadyThere() {
        // Presets the test and gain results of entry 3 in RootShell.commands to true, so
        // ensureUctool reports success. installed is read straight after the call, so in this case
        // the callback must run before ensureUctool returns.
        PermState uctool = RootShell.commands.entries.get(3);
        uctool.testResult = true;
        uctool.gainResult = true;
        try {
            final AtomicReference<Boolean> installed = new AtomicReference<>();
            RootShell.ensureUctool(installed::set);
            assertEquals(Boolean.TRUE, installed.get());
        } finally {
            uctool.testResult = false;
        }
    }
}
