/*
 * Loads a set of native libraries at most once per process, under the class lock so concurrent
 * callers wait for the first to finish. Each library either goes through NativeLibraryExtractor or
 * through System.loadLibrary, and any link failure surfaces as a LibraryLoadException.
 */
package org.chromium.base.library_loader;

import android.content.Context;

/**
 * Loads the process's native libraries, once per process: from the libraries extracted out of the
 * APK when LoaderFlags enables it, else from the system library path.
 */
public final class LibraryLoader {
	/**
	 * Set only after every library has loaded. A failure part way leaves it false, so the next
	 * call retries from the first library, including ones that already loaded.
	 */
	private static boolean loaded;

	public static synchronized void ensureInitialized(Context context, String[] libraries)
			throws LibraryLoadException {
		if (loaded) {
			return;
		}
		try {
			for (String library : libraries) {
				if (LoaderFlags.isEnabled()) {
					if (!NativeLibraryExtractor.loadLibrary(libraries, context, library)) {
						throw new UnsatisfiedLinkError("Cannot load " + library);
					}
				} else {
					System.loadLibrary(library);
				}
			}
		} catch (UnsatisfiedLinkError e) {
			throw new LibraryLoadException(e);
		}
		loaded = true;
	}

	private LibraryLoader() {
	}
}
