/*
 * Robolectric tests for event dispatch. WeakObjectEventSource calls its listeners newest first,
 * passing the sender, the event number and the argument through unchanged, and stops calling a
 * listener once removeObserver drops it. JoinSignal waits until each of its sources has fired at
 * least once, then runs its subscribers exactly once. Later subscribers run at the moment they are
 * added.
 */
package com.ucweb.base.collect.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ucweb.base.model.PooledMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventSourceTest {

    private final List<Object> calls = new ArrayList<>();

    /**
     * Each call appends four entries, name, sender, event and argument, so call k starts at index
     * 4k.
     */
    private EventListener recorder(final String name) {
        return new EventListener() {
            @Override public void onEvent(Object sender, int event, Object argument) {
                calls.add(name);
                calls.add(sender);
                calls.add(event);
                calls.add(argument);
            }
        };
    }

    @Test
    public void eventReachesListenersLastAddedFirstWithItsPooledMap() {
        WeakObjectEventSource source = new WeakObjectEventSource();
        EventListener first = recorder("first");
        EventListener second = recorder("second");
        source.add(first);
        source.add(second);
        PooledMap map = PooledMap.obtainWith(1, "payload");

        source.fire(this, 7, map);
        // Eight entries means both listeners were called once. "second" at index 0 and "first" at
        // index 4 show that the newest listener runs first.
        assertEquals(8, calls.size());
        assertEquals("second", calls.get(0));
        assertEquals("first", calls.get(4));
        assertSame(this, calls.get(5));
        assertEquals(7, calls.get(6));
        // The same PooledMap instance reaches the listener, not a copy, and its entry under key 1
        // is intact.
        assertSame(map, calls.get(7));
        assertEquals("payload", ((PooledMap) calls.get(7)).get(1));

        calls.clear();
        source.removeObserver(second);
        // The single-argument overload still reaches the remaining listener, with four entries for
        // one call.
        source.fire(2);
        assertEquals("first", calls.get(0));
        assertEquals(4, calls.size());
    }

    @Test
    public void joinRunsItsSubscribersOnceEverySourceHasFired() {
        PublicSignal a = new PublicSignal();
        PublicSignal b = new PublicSignal();
        final int[] runs = new int[1];
        Subscriber counter = new Subscriber() {
            @Override public void run() {
                runs[0]++;
            }
        };
        // a and b must both fire before the counter runs.
        JoinSignal join = new JoinSignal(a, b);
        join.addOrRun(counter);

        a.fire();
        a.fire();
        // Firing a twice does not count for b, so nothing runs yet.
        assertEquals(0, runs[0]);
        b.fire();
        assertEquals(1, runs[0]);
        b.fire();
        // Once complete, further fires from a source do not run the subscribers again.
        assertEquals(1, runs[0]);
        // After completion a new subscriber runs at once.
        join.addOrRun(counter);
        assertEquals(2, runs[0]);
    }
}
