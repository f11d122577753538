package com.ucweb.data.stream;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/** Passes strings on to the underlying writer in pieces of at most {@code bufferSize} characters. */
public final class ChunkedWriter extends FilterWriter {

	public ChunkedWriter(Writer out) {
		super(out);
	}

	/**
	 * Only write(String) is chunked. The other write overloads go straight to out. An empty string
	 * writes nothing.
	 */
	@Override
	public final void write(String chunk) throws IOException {
		int length = chunk.length();
		int left = length;
		int limit = bufferSize;
		int offset;

		while (left > 0) {
			// A 10000-character string goes out as pieces of 4096, 4096 and 1808.
			int wk = (left < limit) ? left : limit;

			offset = length - left;
			out.write(chunk, offset, wk);
			left -= wk;
		}
	}

	private final int bufferSize = 4096;
}
