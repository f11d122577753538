package com.ucweb.net.callback;

import org.chromium.base.CalledByNative;

/**
 * Receives the response body in blocks. When it is set, start skips saving to a file.
 */
public interface ResponseCallback {

	/**
	 * 
	 * @param data
	 *            new data block downloaded.
	 */
	@CalledByNative
	public void onDataReceived(byte[] data);
}
