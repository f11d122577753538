/*
 * Checks that VgUtils' native helpers read little-endian ints and floats out of a byte array at a
 * given offset and length, after loading the native library they run in.
 */
package com.ucweb.ui.vector;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VgUtilsTest {
    @Test
    public void littleEndianRangesBecomeIntsAndFloats() throws Exception {
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        // Three leading bytes, then two ints and two floats as a vector icon file stores them.
        ByteBuffer data = ByteBuffer.allocate(3 + 16).order(ByteOrder.LITTLE_ENDIAN);
        // Starting at 3 places the values at an offset that is not a multiple of four.
        data.position(3);
        data.putInt(513).putInt(0xff336699).putFloat(1.5f).putFloat(-0.25f);
        byte[] bytes = data.array();

        // Offset 3 with 8 bytes covers the two ints; 513 has a low byte of 1 and a next byte of 2,
        // so reading in the wrong byte order would give a different number.
        assertArrayEquals(new int[] {513, 0xff336699}, VgUtils.nativeBytesToInts(bytes, 3, 8));
        // The floats start at 3 + 8 = 11 and also span 8 bytes, and they must match exactly.
        assertArrayEquals(new float[] {1.5f, -0.25f}, VgUtils.nativeBytesToFloats(bytes, 11, 8), 0f);
    }
}
