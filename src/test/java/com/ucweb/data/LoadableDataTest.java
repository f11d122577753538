/*
 * Plain unit test of LoadableData's signal. Asking for the listener loads data that needs no work
 * right away. A subscriber added after loading runs immediately, and it runs again on every later
 * load.
 */
package com.ucweb.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ucweb.base.collect.event.Subscriber;

import org.junit.Test;

public class LoadableDataTest {

    @Test
    public void subscriberAddedAfterLoadRunsAtOnceAndAgainOnEachLoad() {
        // An anonymous subclass with no overrides is the plain case that loads synchronously.
        LoadableData data = new LoadableData() { };
        final int[] runs = new int[1];
        Subscriber counter = new Subscriber() {
            @Override public void run() {
                runs[0]++;
            }
        };
        // The first request for the signal loads plain data at once.
        data.getListener();
        assertTrue(data.isLoaded());

        // Runs the subscriber at once because the data is already loaded; load() then runs it a
        // second time.
        data.getListener().add(counter);
        assertEquals(1, runs[0]);
        data.load();
        assertEquals(2, runs[0]);
    }
}
