package com.ucweb.master.utils;

import static org.junit.Assert.assertEquals;

import com.ucweb.base.platform.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryUtilsTest {

    @Test
    public void cleanedBytesAddUpPerDayAndInAllTime() {
        MemoryUtils.addCleanedSize(100);
        MemoryUtils.addCleanedSize(50);
        assertEquals(150, PrefsUtils.getLong2("default", "day_clear_size"));
        assertEquals(150, MemoryUtils.getClearedSize());

        // The same day keeps today's total; the next day starts it again.
        long now = System.currentTimeMillis();
        MemoryUtils.recordTime(now);
        assertEquals(150, PrefsUtils.getLong2("default", "day_clear_size"));
        MemoryUtils.recordTime(now + 24 * 60 * 60 * 1000L);
        assertEquals(0, PrefsUtils.getLong2("default", "day_clear_size"));
        assertEquals(150, MemoryUtils.getClearedSize());
    }
}
