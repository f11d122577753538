package com.ucweb.net.callback;

import org.chromium.base.CalledByNative;

/**
 * 
 * Callback for fetch completion.
 * 
 */
public interface StatusCallback {

	/**
	 * Called when the fetch completes.
	 */
	@CalledByNative
	public void onComplete(boolean success, int error, int status);

}
