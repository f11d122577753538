/*
 * Decodes image files into drawables and keeps the bitmaps under weak references keyed by a hash
 * of path and requested size, so repeated requests reuse a bitmap until it is collected or
 * recycled. Nine-patch padding found while decoding is scaled by the device density relative to
 * 320 dpi and stored per key, then used whenever a nine-patch drawable is built for that key.
 * clear recycles every live cached bitmap and drops all entries.
 */
package com.ucweb.ui.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.BitmapUtils;
import com.ucweb.ui.display.ScreenMetrics;
import com.ucweb.ui.drawable.BitmapDrawableBuilder;
import com.ucweb.ui.drawable.NinePatchDrawableBuilder;

import java.lang.ref.WeakReference;

/**
 * 
 * Java-level bitmap cache.
 */
public final class DrawableCache {

	private final SparseArray<WeakReference<Bitmap>> bitmapCache;
	private static final Rect tempPadding = new Rect();
	private SparseArray<Rect> paddings;
	private static float density = 1.0f;

	static {
		final ScreenMetrics screenMetrics = InstanceCache.getInstance(ScreenMetrics.class);
		// Computed once when the class loads and shared by all instances; e.g. 480 dpi gives 1.5,
		// 320 dpi gives 1.0 and skips the padding scaling.
		density = screenMetrics.getDensityDpi() / ScreenMetrics.DENSITY_DPI_XHDPI;
	}

	public DrawableCache() {
		bitmapCache = new SparseArray<WeakReference<Bitmap>>();
	}

	/**
	 * Get the drawable with arguments.
	 * @param path NetPath.
	 * @param reqWidth Required width, -1 for default.
	 * @param reqHeight Required height, -1 for default.
	 * @return the requested drawable.
	 */
	public final Drawable getDrawable(String path, int reqWidth, int reqHeight) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(path)) {
			if (reqWidth != -1) {
				// Only -1 keeps its meaning of default size; any other negative value becomes 0.
				reqWidth = Math.max(reqWidth, 0);
			}
			if (reqHeight != -1) {
				reqHeight = Math.max(reqHeight, 0);
			}

			final StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append(path);
			keyBuilder.append(2);
			keyBuilder.append(reqWidth);
			keyBuilder.append(reqHeight);
			// The key is the hash of the concatenated text, e.g. "a.png", -1, -1 gives the hash of
			// "a.png2-1-1".
			final int key = keyBuilder.toString().hashCode();

			Bitmap bitmap = null;
			final WeakReference<Bitmap> reference = bitmapCache.get(key);
			// Decoding happens when there is no entry, the weak referent has been collected, or
			// the bitmap was recycled.
			if ((reference == null)
					|| ((bitmap = reference.get()) == null)
					|| bitmap.isRecycled()) {
				if ((bitmap != null) && !bitmap.isRecycled()) {
					bitmap.recycle();
				}

				boolean isRgb565 = false;
				final Options options = BitmapUtils.decodeBounds(path);
				// JPEG files are decoded as RGB_565, halving memory per pixel compared with
				// ARGB_8888.
				if ("image/jpeg".equals(options.outMimeType)) {
					isRgb565 = true;
				}

				final Config config = isRgb565 ? Config.RGB_565 : Config.ARGB_8888;
				// tempPadding is a static Rect shared by every instance; decodeScaled writes the
				// file's padding into it.
				bitmap = BitmapUtils.decodeScaled(2, path, reqWidth, reqHeight, tempPadding, config);

				if ((bitmap == null) || bitmap.isRecycled()) {
					return null;
				}

				bitmapCache.put(key, new WeakReference<Bitmap>(bitmap));
				if ((tempPadding.left > 0) || (tempPadding.right > 0) ||
						(tempPadding.top > 0) || (tempPadding.bottom > 0)) {
					// Rect fields are ints, so scaling truncates: left 7 at density 1.5 becomes
					// 10.
					if (density != 1.0f) {
						tempPadding.left *= density;
						tempPadding.right *= density;
						tempPadding.top *= density;
						tempPadding.bottom *= density;
					}

					if (paddings == null) {
						paddings = new SparseArray<Rect>();
					}

					paddings.put(key, new Rect(tempPadding));
				}
			} 
			final byte[] chunk = bitmap.getNinePatchChunk();
			// Padding is looked up by key, so a bitmap found in the cache still gets the padding
			// recorded when it was decoded.
			if (NinePatch.isNinePatchChunk(chunk)) {
				if ((paddings != null)
						&& (paddings.indexOfKey(key) >= 0)) {
					drawable = new NinePatchDrawableBuilder(bitmap, chunk,
							paddings.get(key), density).build();
				} else {
					tempPadding.setEmpty();
					drawable = new NinePatchDrawableBuilder(bitmap, chunk,
							tempPadding, density).build();
				}
			} else {
				drawable = new BitmapDrawableBuilder(bitmap).build();
			}
		}

		return drawable;
	}

	/**
	 * Clear all cached & used bitmap & padding.
	 */
	public final void clear() {
		// Recycles each bitmap still reachable, then empties both the bitmap and padding maps.
		final SparseArray<WeakReference<Bitmap>> tempCache = bitmapCache;
		final int N = bitmapCache.size();
		for (int idx = 0; idx < N; idx++) {
			WeakReference<Bitmap> reference = tempCache.valueAt(idx);
			Bitmap bitmap = (reference != null) ? reference.get() : null;
			if ((bitmap != null) && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		tempCache.clear();

		if (paddings != null) {
			paddings.clear();
		}
	}
}
