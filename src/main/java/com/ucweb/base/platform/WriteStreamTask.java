/*
 * Opens the target with FileUtils.openOutput on a background thread and lets the handler write to
 * it. It then closes the stream and passes the result to onResult on the main thread.
 */
package com.ucweb.base.platform;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;

final class WriteStreamTask<Result> extends AsyncTask<Object, Object, Result> {
	private final String path;
	private final boolean append;
	private final StreamHandler<OutputStream, Result> handler;
	
	/**
	 * @param path
	 * 	写入流的目标文件路径。
	 * @param append
	 * 	作为 lock 参数传给 FileUtils#openOutput：
	 * 	true -- 等待获得文件锁后再写入。
	 */
	public WriteStreamTask(String path, boolean append, StreamHandler<OutputStream, Result> handler) {
		this.path = path;
		this.append = append;
		this.handler = handler;
	}
	
	@Override protected final Result doInBackground(Object... params) {
		Result result;
		final OutputStream stream = FileUtils.openOutput(path, append);
		// Unlike ReadStreamTask, the handler is not called when the stream cannot be opened;
		// onResult then receives null.
		if (stream == null) {
			result = null;
		} else {
			result = handler.handle(stream, params);
			try {
				stream.close();
			} catch (IOException e) { }
		}
		return result;
	}
	
	@Override protected final void onPostExecute(Result result) {
		handler.onResult(result);
	}
}
