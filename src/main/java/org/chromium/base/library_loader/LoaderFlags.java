/*
 * Reports a loader option whose isEnabled check returns false unconditionally.
 */
package org.chromium.base.library_loader;

public class LoaderFlags {

	public static boolean isEnabled() {
		return false;
	}
}
