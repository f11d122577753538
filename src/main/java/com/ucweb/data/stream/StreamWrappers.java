/*
 * Wraps streams with classes named in a configuration stream: load resolves one input and one
 * output wrapper constructor, and each wrap call builds a new wrapper around the given stream.
 */
package com.ucweb.data.stream;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

public final class StreamWrappers {

	/** Reads the wrapper class names for input and output streams from the configuration stream. */
	public static void load(DataInputStream binary) {
		try {
			// The first name is the input wrapper and the second the output wrapper; each needs a
			// public constructor taking one stream.
			inputCtor = Class.forName(binary.readUTF()).getConstructor(InputStream.class);
			outputCtor = Class.forName(binary.readUTF()).getConstructor(OutputStream.class);
		} catch (Exception ignored) {
		}
	}

	public static InputStream wrapInput(InputStream input) {
		return wrap(input, false);
	}

	public static OutputStream wrapOutput(OutputStream output) {
		return wrap(output, true);
	}

	/**
	 * Returns null when load has not resolved the constructor or when construction throws.
	 */
	private static <T> T wrap(T stream, boolean output) {
		Constructor<?> ctor = output ? outputCtor : inputCtor;

		@SuppressWarnings("unchecked") T result = null; 
		try {
			result = (T) ctor.newInstance(stream);
		} catch (Exception ignored) {
		}
		return result;
	}

	private static Constructor<?> inputCtor;
	private static Constructor<?> outputCtor;
}
