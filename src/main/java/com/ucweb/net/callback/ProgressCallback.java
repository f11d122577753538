/*
 * Native-invoked callbacks reporting bytes done against the total, separately for upload and
 * download.
 */
package com.ucweb.net.callback;

import org.chromium.base.CalledByNative;

/**
 * 
 * ProgressCallback.
 * 
 */
public interface ProgressCallback {

	@CalledByNative
	public void OnUploadProgress(long current, long total);

	@CalledByNative
	public void OnDownloadProgress(long current, long total);
}
