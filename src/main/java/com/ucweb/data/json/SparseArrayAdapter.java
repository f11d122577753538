package com.ucweb.data.json;

import android.util.SparseArray;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter for a SparseArray that writes keys and values alternately in one flat array,
 * delegating each value to the element adapter supplied by SparseArrayFactory.
 */
final class SparseArrayAdapter<E> extends TypeAdapter<SparseArray<E>> {
    /**
     * The concrete class to instantiate on reading, so a requested subclass of SparseArray is
     * rebuilt as that subclass.
     */
    private final Class<? super SparseArray<E>> rawType;
    private final TypeAdapter<E> valueAdapter;

    public SparseArrayAdapter(TypeAdapter<E> valueAdapter, Class<? super SparseArray<E>> rawType) {
        this.valueAdapter = valueAdapter;
        this.rawType = rawType;
    }

    @SuppressWarnings("unchecked")
    private SparseArray<E> readArray(JsonReader reader) throws IOException {
        // A JSON null is consumed and mapped back to a null array, matching what write emits for
        // null.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            SparseArray<E> array = null;
            // Instantiation needs an accessible no-argument constructor; if it throws, null is
            // returned.
            try {
                array = (SparseArray<E>) rawType.newInstance();
            } catch (Exception e) {
                return array;
            }

            reader.beginArray();
            while (reader.hasNext()) {
                // Keys and values alternate: for example, 3, "a", 9, "b" with a String value
                // adapter gives key 3 mapping to "a" and key 9 mapping to "b".
                array.append(reader.nextInt(), valueAdapter.read(reader));
            }
            reader.endArray();

            return array;
        }
    }

    @Override
    public final SparseArray<E> read(JsonReader reader) throws IOException {
        return readArray(reader);
    }

    @Override
    public final void write(JsonWriter writer, SparseArray<E> object) throws IOException {
        if (object != null) {
            writer.beginArray();
            int i = 0;
            // Iteration is by index in ascending key order, so reading back with append keeps keys
            // sorted.
            for (int count = object.size(); i < count; i++) {
                writer.value(object.keyAt(i));
                valueAdapter.write(writer, object.valueAt(i));
            }
            writer.endArray();
        } else {
            writer.nullValue();
        }

    }
}
