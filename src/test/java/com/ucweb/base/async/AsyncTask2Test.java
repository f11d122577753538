/*
 * Robolectric tests for SimpleTask: compute runs off the main thread, and the result callback runs
 * on the main looper. Each test starts the app through a first activity so the main looper
 * scheduler is ready, then builds a doubling task whose compute and callback both log their
 * current thread into a shared list. A finished task refuses a second execute until reset is
 * called.
 */
package com.ucweb.base.async;

import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.ucweb.base.app.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncTask2Test {

    /**
     * Kept so the activity can be destroyed after each test, which ends the app state the test
     * started.
     */
    private ActivityController<AppTest.TestActivity> activity;
    private final List<Object> results = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    /**
     * Logs its compute thread first and its callback thread second, so threads index 0 is the
     * worker and index 1 is the main thread.
     */
    private SimpleTask<Integer, Void, Integer> doubler;

    @Before
    public void startApp() {
        // The app's first activity moves it to state 1, which readies the main looper scheduler.
        activity = Robolectric.buildActivity(AppTest.TestActivity.class).create();
        // Made on the main thread once the app has started, so its callbacks go to the main looper.
        doubler = new SimpleTask<Integer, Void, Integer>() {
            @Override protected Integer compute(Integer value) {
                // Runs on the worker thread, so the threads list is written from two threads, with
                // the callback always after compute.
                threads.add(Thread.currentThread());
                return value * 2;
            }
        };
        doubler.setResultCallback(new ResultCallback<Integer>() {
            @Override public void onResult(Integer result) {
                results.add(result);
                threads.add(Thread.currentThread());
            }
        });
    }

    @After
    public void stopApp() {
        activity.destroy();
    }

    private void awaitResults(int count) throws InterruptedException {
        // waitUntil polls until at least count results arrive. The equality check then catches an
        // extra result delivered early.
        waitUntil(() -> results.size() >= count);
        assertEquals(count, results.size());
    }

    @Test
    public void resultIsComputedInBackgroundAndDeliveredOnTheMainLooper() throws Exception {
        doubler.execute(21);
        awaitResults(1);

        assertEquals(42, results.get(0));
        // The compute thread must differ from the main thread, otherwise compute did not run in
        // the background.
        assertNotSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(1));
        // test() is expected to hold once a result has been delivered.
        assertTrue(doubler.test());
    }

    @Test
    public void aFinishedTaskRunsAgainOnlyAfterReset() throws Exception {
        doubler.execute(1);
        awaitResults(1);
        try {
            doubler.execute(2);
            // Reaching this line means the second execute was accepted, which this test treats as
            // a failure.
            fail();
        } catch (RuntimeException expected) {
            // The refusal arrives as a RuntimeException that wraps an IllegalStateException.
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }

        // reset returns the task itself, so a new callback can be set in the same chain. The
        // replacement does not log threads.
        doubler.reset().setResultCallback(new ResultCallback<Integer>() {
            @Override public void onResult(Integer result) {
                results.add(result);
            }
        });
        doubler.execute(5);
        // Waiting for 2 counts the earlier result too. Executing 5 yields 10 at index 1.
        awaitResults(2);
        assertEquals(10, results.get(1));
    }
}
