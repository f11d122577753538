/*
 * Opens input streams from files or assets, and output streams with parent folders created and
 * optional exclusive locking. It also starts the AsyncTask-based read, write and delete helpers.
 * The root paths are computed once when the class loads, and failures to open are reported as null
 * instead of exceptions.
 */
package com.ucweb.base.platform;

import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.text.TextUtils;

import com.ucweb.base.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;

public final class FileUtils {
	
	/** 内部存储根路径。 */
	public static final String filesDir = AppContext.getAppContext().getFilesDir().getPath();
	
	/** SDCard 根路径 */
	public static final String externalDir = Environment.getExternalStorageDirectory().getPath();
	
	/** 打开位于指定的路径的文件流。type 为 1 时为文件系统，为 2 时为 assets。 */
	public static InputStream openStream(int type, final String path) {
		InputStream result;
		try {
			switch (type) {
			case 1:
				result = new FileInputStream(path);
				break;

			case 2:
				result = AppContext.getAssets().open(path);
				break;

			default:
				result = null;
				break;
			}
		}
		catch (final Throwable tr) {
			// Any failure, a missing file or asset included, returns null; the caller must close
			// any stream it gets.
			result = null;
		}
		return result;
	}
	
	/** 打开位于指定的路径的输出流。注意：会创建不存在的父目录；lock 为 true 时会一直等待直到获得文件锁。 */
	public static FileOutputStream openOutput(final String filePath, boolean lock) {
		// 创建文件路径
		String dir;
		String file;
		final String separator = File.separator;
		// Splits the path at its last separator: "/a/b/c.txt" gives dir "/a/b"; "c.txt" gives an
		// empty dir, so no folders are made; a trailing separator makes the whole path the dir.
		if (filePath.endsWith(separator)) {
			dir = filePath;
			file = "";
		} else {
			final int index = filePath.lastIndexOf(separator);
			if (index < 0) {
				dir = "";
				file = filePath;
			} else {
				dir = filePath.substring(0, index);
				file = filePath.substring(index + 1);
			}
		}

		if (!TextUtils.isEmpty(dir)) {
			final File f = new File(dir);
			if (!f.exists()) {
				final boolean success = f.mkdirs();
				// If the parent folders cannot be created, no stream is opened.
				if (!success) {
					return null;
				}
			}
		}

		FileOutputStream stream = null;
		try {
				// An existing file is truncated; when locking, only once the lock is held.
				stream = new FileOutputStream(filePath, lock);
				if (lock == true) {
					do {
						try{
							FileLock fl;
							// tryLock returns null while another process holds the lock, and
							// errors are ignored, so the loop retries every 100 ms with no time
							// limit.
							fl = stream.getChannel().tryLock();
							if (fl != null){
								break;
							}
						}catch(Exception e){
							
						}
						Thread.sleep(100);
					}while (true);	
					stream.getChannel().truncate(0);
				}
		} catch (final Throwable e) {
			stream = null;
		}

		return stream;
	}
	

	public static boolean exists(String fileName) {
		File myFile = new File(fileName);  
		return myFile.exists();
	}
	
	public static XmlResourceParser openXml(String fileName) throws IOException {
		return AppContext.getAssets().openXmlResourceParser(fileName);
	}
	
	/**
	 * @param path
	 * 		数据源路径。
	 * @param loadHolder
	 * 		数据加载完毕后的回调接口。
	 */
	public static <Result> void readAsync(String path, StreamHandler<InputStream, Result> loadHolder, Object... params) {
		// Source type 2, so the path is read from assets, not from the file system.
		new ReadStreamTask<Result>(loadHolder).addSource(2, path).execute(params);
	}
	
	public static <Result> void writeAsync(String path, boolean append,
			StreamHandler<OutputStream, Result> callback, Object... params) 
	{
		new WriteStreamTask<Result>(path, append, callback).execute(params);
	}
	
	public static void deleteAsync(String path) {
		new DeleteFileTask(path).execute();
	}
	
	/**
	 * Joins with the platform separator and does no cleanup: ("a", "b", "c") gives "a/b/c", a part
	 * that ends in a separator gets a second one, and no parts give "".
	 */
	public static String joinPath(String... parts) {
		if (parts.length != 0) {
			final StringBuilder sb = new StringBuilder();
			final int len = parts.length - 1;
			for (int i = 0; i < len; ++i) {
				sb.append(parts[i]).append(File.separatorChar);
			}
			sb.append(parts[len]);
			return sb.toString();
		}
		return "";
	}
}
