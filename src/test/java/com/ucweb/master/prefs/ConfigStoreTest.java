package com.ucweb.master.prefs;

import static org.junit.Assert.assertEquals;

import com.ucweb.base.instance.InstanceCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void eachValueKeepsItsOwnKey() {
        ConfigStore store = InstanceCache.getInstance(ConfigStore.class);
        store.saveToken("http://127.0.0.1:1");
        store.saveLastTime(11L);
        store.saveCount(22L);
        store.saveLastSendTime(33L);
        store.incrementCounter();
        store.incrementCounter();
        store.markHasEntries();

        assertEquals("http://127.0.0.1:1", store.getToken());
        assertEquals(11L, store.getLastTime());
        assertEquals(22L, store.getCount());
        assertEquals(33L, store.getLastSendTime());
        assertEquals(2, store.getCounter());
        store.resetCounter();
        assertEquals(0, store.getCounter());
        assertEquals(33L, store.getLastSendTime());
    }
}
