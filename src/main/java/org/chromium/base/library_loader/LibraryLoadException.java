/*
 * Checked exception for native library loading that records which constructor built it in an error
 * code.
 */
package org.chromium.base.library_loader;

public final class LibraryLoadException extends Exception {

	public LibraryLoadException() {
		errorCode = 1;
	}

	public LibraryLoadException(Throwable cause) {
		super(null, cause);
		errorCode = 2;
	}

	/**
	 * The 0 initializer runs before either constructor body, so the no-argument constructor ends
	 * with 1 and the cause constructor with 2.
	 */
	private int errorCode = 0;
}
