package com.ucweb.base.platform;

import android.content.res.AssetManager;

import com.ucweb.base.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetCopier {
	
	/**
	 * Copies each entry listed directly under srcPath into savePath, skipping targets that already
	 * exist. The result is false if any copy fails. A trailing slash is dropped from srcPath and
	 * added to savePath, so "a/" and "a" behave alike.
	 */
	public static boolean copyAssetDir(String srcPath, String savePath) {
		if (srcPath.endsWith("/")) {
			srcPath = srcPath.substring(0, srcPath.length() - 1);
		}
		
		final String[] list = listAssets(srcPath);
		if (!savePath.endsWith("/")) {
			savePath = (savePath + "/");
		}
		
		boolean ok = true;
		for (final String fname : list) {
			if (!new File(savePath + fname).exists()) {
				ok &= copyAsset(
					(srcPath.equals("") ? fname :
						(srcPath + "/" + fname)), (savePath + fname), false
				);
			}
		}
		return ok;
	}
	
	/**
	 * With force false, an existing file is left untouched and counts as success.
	 */
	public static boolean copyAsset(String srcPath, String savePath, boolean force) {
		if (force || !new File(savePath).exists()) {
			try {
				final InputStream fs = AppContext.getAssets().open(srcPath);
				final FileOutputStream fos = new FileOutputStream(savePath);
				copyStream(fs, fos);
				fs.close();
				fos.flush();
				fos.close();
			}
			catch (IOException e) {
				return false;
			}
		}
		return true;
	}
	
	private static String[] listAssets(final String path) {
		final AssetManager mgr = AppContext.getAssets();
		try { return mgr.list(path); }
		catch (Exception e) {
			return null;
		}
	}
	
	private static void copyStream(final InputStream is, final OutputStream os) {
		try {
			final byte[] bytes = new byte[4096];
			for (int len; (len = is.read(bytes)) != -1; ) {
				os.write(bytes, 0, len);
			}
		} catch (IOException e) { /*empty*/ }
	}
}
