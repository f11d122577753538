/*
 * Decodes images from files or assets through FileUtils.openStream, reusing one Options object per
 * thread, so decodeScaled and decodeBounds share its buffer and flags. decodeScaled can redraw the
 * result at a new size with the class-wide matrix and filtering paint, and it recycles the
 * original; saveBitmap writes a PNG.
 */
package com.ucweb.base.platform;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @see android.graphics.BitmapFactory
 * @see android.media.ThumbnailUtils
 */
public final class BitmapUtils {
	private static final ThreadLocal<BitmapFactory.Options> optionsPool =	new ThreadLocal<>();
	private static final Matrix scaleMatrix=new Matrix();
	private static final Paint paint=new Paint();
	
	static {
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);	
	}
	/*
	 * 每个线程复用同一个 Options，仅在首次获取时初始化。
	 */
	private static Options obtainOptions() {
		Options options = optionsPool.get();
		if (options == null) {
			optionsPool.set(options=new Options());
			options.inDither = false;
			options.inScaled = false;
			options.inSampleSize = 1;
			// A 16 KB scratch buffer, made once per thread and reused by every decode on that
			// thread.
			options.inTempStorage = new byte[16 * 1024];
		}
		return options;
	}
	
	/**
	 * @param maxWidth -1 代表使用 height 计算
	 * @param maxHeight -1 代表使用 width 计算
	 */
	public static Bitmap decodeScaled(int type, String path, int maxWidth, int maxHeight, 
			Rect outPadding, Config inPreferredConfig) 
	{
		final InputStream stream = FileUtils.openStream(type, path);
		Bitmap bitmap = null;
		if (stream != null) {
			final Options options = obtainOptions();
			// Reset because decodeBounds sets this flag on the same per-thread object; if it
			// stayed true, no pixels would be returned.
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = inPreferredConfig;
			
			bitmap = BitmapFactory.decodeStream(stream, outPadding, options);
			
			if (bitmap != null) {
				// Density 0 marks the bitmap as having no density, so drawing it does not rescale
				// it for the screen.
				bitmap.setDensity(0);
				if (maxWidth != -1 || maxHeight != -1) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					
					final float scaleX = maxWidth == -1 ? 0 : ((float)maxWidth / width);
					final float scaleY = maxHeight == -1 ? 0 : ((float)maxHeight / height);
					// With one side -1, that side's factor is 0, so max picks the other factor;
					// with both sides given, min keeps the image inside the box. Example: a
					// 400x300 image with 200 and -1 gives 0.5 and 200x150; with 200 and 200,
					// min(0.5, 0.67) is also 0.5.
					final float scale = (maxWidth == -1 || maxHeight == -1)
							? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
					
					width = Math.round(width * scale);
					height = Math.round(height * scale);
					
					if (scale != 1) {
						final Bitmap scaledBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
						scaledBitmap.setDensity(0);
						
						/*
						 * 复用同一个 Matrix 进行缩放。
						 */
						final Canvas canvas = new Canvas();
						
						int srcWidth = bitmap.getWidth();
						int srcHeight = bitmap.getHeight();
						// Rounding can bring the target back to the source size, and then the
						// bitmap is drawn without a matrix.
						if (width == srcWidth && height == srcHeight) {
							canvas.setMatrix(null);
						} else {
							scaleMatrix.setScale((float)width/srcWidth, (float)height/srcHeight);
							canvas.setMatrix(scaleMatrix);
						}
						
						canvas.setBitmap(scaledBitmap);
						
						canvas.drawBitmap(bitmap, 0, 0, paint);
						
						// The source is recycled here, so callers receive only the scaled copy.
						bitmap.recycle();
						bitmap = scaledBitmap ;
					}
				}
			}
			
			try { stream.close(); }
			catch (IOException e) { /*empty*/ }
		}
		return bitmap;
	}
	
	/**
	 * @return 
	 * 		bounds.
	 */
	public static Options decodeBounds(String path) {
		// Type 2, so the path is always read from assets.
		final InputStream stream = FileUtils.openStream(2, path);
		Options opt = null;
		if (stream != null) {
			opt = obtainOptions();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, opt);
			try { stream.close(); }
			catch (IOException e) { /*empty*/ }
		}
		// Returns the thread's shared Options, whose outWidth and outHeight hold until the next
		// decode on this thread; the result is null if the asset could not be opened.
		return opt;
	}
	
	public static Bitmap decodeBytes(byte[] bytes) {
		Bitmap decodeByteArray = null;
		try {
			decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (OutOfMemoryError e) { /*empty*/ }
		return decodeByteArray;
	}
	/**
	 * @return 保存失败时返回 false
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream os = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect; the image is encoded to
			// memory first and then written in one call.
			bitmap.compress(CompressFormat.PNG, 0, baos);
			os.write(baos.toByteArray());
			os.close();
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}
}
