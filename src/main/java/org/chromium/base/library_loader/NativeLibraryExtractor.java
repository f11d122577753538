/*
 * Loads native libraries from the app's private "lib" directory, unpacking them from the APK's
 * lib/ABI entries when the requested file is missing. loadLibrary checks for the file and falls
 * back to extractLibraries, which wipes the directory and copies every listed library, at most
 * once while the static extracted flag stays set. clearDirectory undoes partial work on failure
 * and also backs clearLibraryDir and the background ExtractionThread.
 */
package org.chromium.base.library_loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the chromium native libraries from the APK file.
 */
public class NativeLibraryExtractor {

	/**
	 * Set before extraction starts, so a failed extraction is never retried and later calls get
	 * false.
	 */
	private static boolean extracted = false;

	/**
	 * Loads the library from the lib directory, extracting the libraries first if it is missing.
	 */
	static boolean loadLibrary(String[] libraries,
			Context context, String library) {
		assert (context != null);
		File libraryFile = getLibraryFile(context, library);
		boolean result = false;
		// Extraction runs only when the file is missing; if the requested library is not in
		// libraries, the file still won't exist and System.load fails, giving false.
		if (libraryFile.exists() || extractLibraries(libraries, context)) {
			try {
				System.load(libraryFile.getAbsolutePath());
				result = true;
			} catch (UnsatisfiedLinkError e) {
				result = false;
			}
		}
		return result;
	}

	private static File getLibraryFile(Context context, String library) {
		// Mode 0 is private to the app; getDir recreates the directory if clearDirectory removed
		// it. For library "foo" the file is lib/libfoo.so on Android.
		return new File(context.getDir("lib", 0),
				System.mapLibraryName(library));
	}

	/**
	 * Clears the lib directory and extracts the given libraries from the APK file into it.
	 * Extraction is only attempted once.
	 */
	private static boolean extractLibraries(String[] libraries, Context context) {
		boolean alreadyExtracted = extracted;
		if (!alreadyExtracted) {
			extracted = true;
			File libDir = context.getDir("lib", 0);
			// Clearing first removes stale copies so each createNewFile below finds no existing
			// file.
			clearDirectory(libDir);
			try {
				ApplicationInfo appInfo = context
						.getApplicationInfo();
				// Mode 1 is ZipFile.OPEN_READ.
				ZipFile zipFile = new ZipFile(new File(
						appInfo.sourceDir), 1);
				String[] libraryNames = libraries;
				int count = libraries.length;
				// Exits only after every name is copied; an empty array returns true with an empty
				// directory.
				for (int i = 0;; ++i) {
					if (i >= count) {
						zipFile.close();
						return true;
					}
					String libName = libraryNames[i];
					// For "foo" on an armeabi-v7a device this is lib/armeabi-v7a/libfoo.so; only
					// the primary ABI is searched.
					String errMsg = "lib/" + Build.CPU_ABI + "/"
							+ System.mapLibraryName(libName);
					ZipEntry zipEntry = zipFile
							.getEntry(errMsg);
					// A missing entry aborts the whole batch and deletes libraries already copied.
					if (zipEntry == null) {
						new StringBuilder(String.valueOf(appInfo.sourceDir))
								.append(" doesn't have file ").append(errMsg).toString();
						zipFile.close();
						clearDirectory(libDir);
						return false;
					}
					
					File needCreateFile = getLibraryFile(context, libName);
					String filePath = needCreateFile.getAbsolutePath();
					String info = "Extracting native libraries into " + filePath;
					assert !needCreateFile.exists();
					try {
						// A duplicate name in libraries makes createNewFile return false, which
						// becomes an IOException and clears the directory.
						if (!needCreateFile.createNewFile())
							throw new IOException();
						
						InputStream inputStream = null;
						FileOutputStream ops = null;
						try {
							inputStream = zipFile
									.getInputStream(zipEntry);
							ops = new FileOutputStream(needCreateFile);
							byte[] buffer = new byte[16384];
							while (true) {
								int j = inputStream
										.read(buffer);
								// read returns -1 at end of stream, so j <= 0 ends the copy.
								if (j <= 0)
									break;
								ops.write(buffer, 0, j);
							}
						} finally {
							// Nested finally closes the output stream even when closing the input
							// throws.
							try {
								if (inputStream != null)
									inputStream.close();
							} finally {
								if (ops != null)
									ops.close();
							}
						}
						// Readable and executable by everyone, writable by the owner only.
						needCreateFile.setReadable(true, false);
						needCreateFile.setExecutable(true, false);
						needCreateFile.setWritable(true);
					} catch (IOException e) {
						// The partial file is removed, and the rethrow reaches the outer catch,
						// which clears the rest.
						if (needCreateFile.exists() && !needCreateFile.delete()) {
							String deleteError = "Failed to delete "
									+ needCreateFile.getAbsolutePath();
						}
						zipFile.close();
						throw e;
					}
				}
			} catch (IOException e) {
				// Any I/O failure, including opening the APK, leaves the directory empty.
				clearDirectory(libDir);
				return false;
			}
		} else {
			// Later calls return false even after a successful first extraction.
			return false;
		}
	}

	static void extractInBackground(Context context) {
		// The thread clears the lib directory; this returns without waiting for it.
		new ExtractionThread(context).start();
	}

	/**
	 * Clears the extracted native libraries in the lib directory
	 */
	public static void clearLibraryDir(Context context) {
		clearDirectory(context.getDir("lib", 0));
	}

	/**
	 * Deletes the files in the given directory, then the directory itself.
	 */
	private static void clearDirectory(File dir) {
		// Exceptions are swallowed, so clearing never reports failure to callers.
		try {
			File[] files = dir.listFiles();
			if (files != null) {
				// Only direct children are deleted; a non-empty subdirectory fails to delete,
				// which also keeps the directory itself.
				for (File file : files) {
					if (!file.delete()) {
						String libPath = "Failed to remove "
								+ file.getAbsolutePath();
					}
				}
			}
			if (!dir.delete()) {
				String str = "Failed to remove "
						+ dir.getAbsolutePath();
			}
			return;
		} catch (Exception e) {
		}
	}

}
