/*
 * Holds the shared Gson instance configured with this package's adapters for PooledMap, Time,
 * SparseIntArray and ImageItem, plus a factory for SparseArray of any element type; BundleAdapter
 * reuses this instance for nested lists and times.
 */
package com.ucweb.data.json;

import android.text.format.Time;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ucweb.base.model.PooledMap;
import com.ucweb.data.model.ImageItem;

public final class GsonHolder {

	public static final Gson GSON = new GsonBuilder().registerTypeAdapter(PooledMap.class, new BundleAdapter())
										.registerTypeAdapter(Time.class, new TimeAdapter())
										.registerTypeAdapter(SparseIntArray.class, new SparseIntArrayAdapter())
										.registerTypeAdapter(ImageItem.class, new BitmapEntryAdapter())
										.registerTypeAdapterFactory(new SparseArrayFactory())
										.create();
}
