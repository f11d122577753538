/*
 * Robolectric end-to-end tests for crash reporting. A thread's uncaught exception in the simulated
 * main process makes the app start BreakpadService. That service is then run in a fresh simulated
 * process and uploads the crash log to a local test server. The upload outcome is read from the
 * server's received files and from what remains in the log directory.
 */
package com.ucweb.breakpad.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ucweb.base.AppContext;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.breakpad.InfoHelper;
import com.ucweb.breakpad.service.BreakpadService;
import com.ucweb.master.server.ServerRun;
import com.ucweb.master.statistic.UserEventFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /**
     * Started by each test and stopped in tearDown, so every test must assign it before anything
     * can fail.
     */
    private MakerServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Resets to a fresh simulated process so one test's state does not carry into the next.
        ServerRun.newProcess();
    }

    /** An uncaught exception in the main process, then BreakpadService run in its own process. */
    private static void crashAndReport() throws Exception {
        // Waiting up to 10 for the event file to load means the uncaught exception handler is in
        // place before the crash.
        ServerRun.startMainProcess();
        // Let the process finish starting (its daily tick loads the event file).
        assertTrue(ServerRun.runUntil(() -> InstanceCache.getInstance(UserEventFile.class).isLoaded(), 10));
        // The thread's exception is not caught anywhere, so it goes to the process's default
        // handler. The next started service shows what that handler did.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("scan failed");
        });
        worker.start();
        worker.join();
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BreakpadService.class.getName(), crash.getComponent().getClassName());

        // BreakpadService runs in its own process.
        ServerRun.newProcess();
        // startCommand(0, 1) hands the crash intent to the service just as the system would
        // deliver it.
        Robolectric.buildService(BreakpadService.class, crash).create().startCommand(0, 1);
    }

    @Test
    public void uncaughtExceptionEndsAsCrashFileOnServer() throws Exception {
        server = ServerRun.start(1);
        crashAndReport();

        assertEquals(1, server.crashFiles().size());
        File file = server.crashFiles().get(0);
        // Java crashes are expected under a LOG_..._java.jm name. The file name is passed as the
        // message so a mismatch shows it.
        assertTrue(file.getName(), file.getName().matches("LOG_.*_java\\.jm"));
        String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("java.lang.IllegalStateException: scan failed"));
        // Uploaded files leave the device.
        assertEquals(0, new File(InfoHelper.getLogDir()).list().length);
    }

    @Test
    public void crashFileThatTheServerRefusesStaysForTheNextRun() throws Exception {
        server = ServerRun.start(1);
        // Points the preference "name_)(_pref" at a path the test server does not serve, so the
        // upload from crashAndReport fails.
        AppContext.getSharedPreferences("name_)(_pref").edit().putString("name_)(_pref", server.baseUrl() + "/nowhere").commit();
        crashAndReport();
        assertEquals(0, server.crashFiles().size());
        // The refused log stays in the log directory, where a later run can try again.
        assertEquals(1, new File(InfoHelper.getLogDir()).list().length);
    }
}
