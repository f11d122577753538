/*
 * Tries the added sources in order on a background thread and passes the first stream that opens
 * to the handler. It then closes that stream and hands the handler's result to onResult on the
 * main thread.
 */
package com.ucweb.base.platform;

import android.os.AsyncTask;

import com.ucweb.base.Preconditions;
import com.ucweb.base.model.IntList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class ReadStreamTask<Result> extends AsyncTask<Object, Object, Result> {
	private final ArrayList<String> paths = new ArrayList<>();
	private final IntList sources = new IntList();
	private final StreamHandler<InputStream, Result> handler;
	
	public ReadStreamTask(StreamHandler<InputStream, Result> handler) {
		Preconditions.assertThat(handler != null, "");
		this.handler = handler;
	}
	
	public final ReadStreamTask<Result> addSource(int type, String path) {
		sources.add(type);
		paths.add(path);
		return this;
	}
	
	@Override protected final Result doInBackground(Object... params) {
		InputStream stream = null;
		// The update step opens source i before incrementing, and the loop stops once a stream is
		// open; if every source fails, or none were added, stream stays null and the handler
		// receives null.
		for (int i = 0, size = sources.getSize();
			i < size && stream == null; 
			stream = FileUtils.openStream(sources.get(i), paths.get(i)), ++i
		) { /* empty */ }
		
		final Result result = handler.handle(stream, params);
		if (stream != null) {
			try { stream.close(); }
			catch (IOException e) { }
		}
		return result;
	}
	
	@Override protected final void onPostExecute(Result result) {
		handler.onResult(result);
	}
}
