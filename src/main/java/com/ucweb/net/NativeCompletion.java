/*
 * Keeps the native pointer passed to the private constructor and hands it to nativeRun each time
 * the Runnable runs, so all the work happens in native code.
 */
package com.ucweb.net;

/**
 * Posted by the native fetcher, through a Handler on the looper that started the fetch, once the
 * transfer has ended: run() delivers the fetch's callbacks on that looper.
 */
final class NativeCompletion implements Runnable {
	private final long nativePtr;

	// Built by native code only.
	private NativeCompletion(long nativePtr) {
		this.nativePtr = nativePtr;
	}

	@Override
	public final void run() {
		nativeRun(nativePtr);
	}

	private static native void nativeRun(long nativePtr);
}
