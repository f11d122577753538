/*
 * Checks that a NativeAppProcess subclass runs its init hook once, and runs its daily hook once
 * for each foregrounding and once for each full day passed. Time is moved with Robolectric's
 * paused main looper. The test also checks that an uncaught exception starts BreakpadService with
 * a "java" crash type. Probe only counts hook calls, so the test can read the counts after each
 * step.
 */
package com.ucweb.master.base.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.process.config.ProcessConfig;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.breakpad.service.BreakpadService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAppProcessTest {
    /**
     * Passes MAIN_PROCESS and the "ralrelin" library list to the base class, and counts onInit and
     * onDailyTick calls so the assertions can see how often each ran.
     */
    static final class Probe extends NativeAppProcess {
        int inits, ticks;

        Probe() {
            super(ProcessConfig.MAIN_PROCESS, new String[] {"ralrelin"});
        }

        @Override
        protected void onInit() {
            inits++;
        }

        @Override
        protected void onDailyTick() {
            ticks++;
        }
    }

    @Test
    public void startInitsOnceTicksDailyAndReportsCrashes() {
        // Clears scheduler state, so daily ticks scheduled by an earlier test cannot fire here and
        // change the counts.
        MainLooperScheduler.resetState(); // App does this before onForeground
        Probe process = new Probe();
        process.onForeground();
        assertEquals(1, process.inits);
        assertEquals(1, process.ticks);
        // A full day of looper time brings the scheduled daily tick due, taking ticks from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertEquals(2, process.ticks);
        process.onForeground(); // back from the background: no second init, one more tick
        // The foregrounding above took ticks to 3. The count is still 3 after these 23 hours, so
        // they fire no extra tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
        assertEquals(1, process.inits);
        assertEquals(3, process.ticks);

        process.onUncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The crash report is read as the next service the application was asked to start.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BreakpadService.class.getName(), report.getComponent().getClassName());
        assertEquals("java", report.getStringExtra("com.ucweb.breakpad.crash_type"));
    }
}
