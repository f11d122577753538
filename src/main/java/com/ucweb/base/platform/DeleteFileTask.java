/*
 * Deletes the file at the given path on an AsyncTask background thread; the result of File.delete
 * is dropped, so a missing or undeletable file passes without notice.
 */
package com.ucweb.base.platform;

import android.os.AsyncTask;

import java.io.File;

final class DeleteFileTask extends AsyncTask<Object, Object, Object> {
	private final String path;
	private final Runnable callback;
	
	public DeleteFileTask(String path) {
		this.path = path;
		callback = null;
	}
	
	@Override protected final Object doInBackground(Object... params) {
		new File(path).delete();
		return null;
	}
	
	@Override protected final void onPostExecute(Object result) {
		if (callback != null) {
			callback.run();
		}
	}
}
