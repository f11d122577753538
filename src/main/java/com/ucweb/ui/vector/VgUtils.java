/*
 * Native helpers that turn a byte range into int or float arrays.
 */
package com.ucweb.ui.vector;

final class VgUtils {
    public native static int[] nativeBytesToInts(byte[] buffer, int off, int len);
    public native static float[] nativeBytesToFloats(byte[] buffer, int off, int len);
}
