/*
 * Gson adapter that writes a SparseIntArray as one flat array of alternating keys and values and
 * rebuilds it in the same order.
 */
package com.ucweb.data.json;

import android.util.SparseIntArray;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class SparseIntArrayAdapter extends TypeAdapter {

	@Override
	public final Object read(JsonReader reader) throws IOException {
		SparseIntArray array = new SparseIntArray();
		reader.beginArray();
		while (reader.hasNext()) {
			// Each pair is key then value: the array 3, 10, 5, 20 gives key 3 mapping to 10 and
			// key 5 mapping to 20.
			array.append(reader.nextInt(), reader.nextInt());
		}
		reader.endArray();
		return array;
	}

	@Override
	public final void write(JsonWriter writer, Object object) throws IOException {
		SparseIntArray array = (SparseIntArray) object;
		if (array != null) {
			writer.beginArray();
			int i = 0;
			for (int count = array.size(); i < count; i++) {
				// Keys come out in ascending order, which keeps the append calls in read
				// efficient.
				writer.value(array.keyAt(i)).value(array.valueAt(i));
			}
			writer.endArray();
		} else {
			writer.nullValue();
		}
	}
}
