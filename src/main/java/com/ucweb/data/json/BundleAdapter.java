/*
 * Gson adapter for PooledMap whose values may be Boolean, Integer, Float, String, ArrayList or
 * Time. Writing picks a numeric tag from the value's exact class and emits it between key and
 * value; reading uses that tag to choose which reader call, or which nested adapter from the
 * shared GsonHolder instance, consumes the value. Both directions stream through one flat array
 * with no per-entry brackets.
 */
package com.ucweb.data.json;

import android.text.format.Time;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ucweb.base.model.PooledMap;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Serializes a {@link PooledMap} as a flat array of (key, type tag, value) triples.
 */
final class BundleAdapter extends TypeAdapter {
    /**
     * Tags are part of the stored format, so changing a number makes existing data unreadable.
     */
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_FLOAT = 3;
    private static final int TYPE_STRING = 4;
    private static final int TYPE_LIST = 5;
    private static final int TYPE_TIME = 6;

    @Override
    public final Object read(JsonReader reader) throws IOException {
        PooledMap container = PooledMap.create();
        Gson gson = GsonHolder.GSON;
        // Nested adapters are looked up from GSON at most once per call and only when a list or
        // time entry appears.
        TypeAdapter listEntryAdapter = null;
        TypeAdapter timeEntryAdapter = null;

        reader.beginArray();
        while (reader.hasNext()) {
            int key = reader.nextInt();
            Object value;
            // Example: the triple 7, 1, true reads key 7, tag 1, then nextBoolean, and puts true
            // under key 7; an unknown tag throws.
            switch (reader.nextInt()) {
                case TYPE_BOOLEAN: value = reader.nextBoolean();break;
                case TYPE_INT: value = reader.nextInt();break;
                case TYPE_FLOAT: value = reader.nextDouble();break;
                case TYPE_STRING: value = reader.nextString();break;
                // The list consumes its own nested JSON array, so the next triple starts right
                // after it.
                case TYPE_LIST: value = (listEntryAdapter != null ? listEntryAdapter : (listEntryAdapter = gson.getAdapter(ArrayList.class))).read(reader);break;
                case TYPE_TIME: value = (timeEntryAdapter != null ? timeEntryAdapter : (timeEntryAdapter = gson.getAdapter(Time.class))).read(reader);break;
                default:
                    throw new RuntimeException();
            }
            container.put(key, value);
        }
        reader.endArray();
        return container;
    }

    @Override
    public final void write(JsonWriter writer, Object object) throws IOException {
        PooledMap container = (PooledMap) object;
        if (container == null) {
            writer.nullValue();
        } else {
            Gson gson = GsonHolder.GSON;
            TypeAdapter listEntryAdapter = null;
            TypeAdapter timeEntryAdapter = null;

            writer.beginArray();

            int i = 0;
            // Walks entries by index, so output follows the map's internal order.
            for (int count = container.size(); i < count; i++) {
                Object value = container.valueAt(i);
                // Null values are skipped entirely, so that key is absent after reading back.
                if (value != null) {
                    Class<?> clazz = value.getClass();

                    // Matching is by exact class, so a subclass of ArrayList or a Long or Double
                    // value falls through to the unsupported marker.
                    int type = (clazz.equals(Boolean.class) ? TYPE_BOOLEAN :
                                clazz.equals(Integer.class) ? TYPE_INT :
                                clazz.equals(Float.class) ? TYPE_FLOAT :
                                clazz.equals(String.class) ? TYPE_STRING :
                                clazz.equals(ArrayList.class) ? TYPE_LIST :
                                clazz.equals(Time.class) ? TYPE_TIME : 0xFFFFFFFF);
                    // Rejecting before writing the key avoids leaving a key with no tag and value
                    // in the output.
                    if (type == 0xFFFFFFFF) {
                        throw new UnsupportedOperationException();
                    }

                    writer.value(container.keyAt(i));
                    writer.value(type);

                    switch (type) {
                        case TYPE_BOOLEAN: writer.value((boolean) (Boolean) value);break;
                        case TYPE_INT: writer.value((Integer) value);break;
                        case TYPE_FLOAT: writer.value((Float) value);break;
                        case TYPE_STRING: writer.value((String) value);break;
                        case TYPE_LIST: (listEntryAdapter != null ? listEntryAdapter : (listEntryAdapter = gson.getAdapter(ArrayList.class))).write(writer, (ArrayList) value);break;
                        case TYPE_TIME: (timeEntryAdapter != null ? timeEntryAdapter : (timeEntryAdapter = gson.getAdapter(Time.class))).write(writer, (Time) value);break;
                        default:
                            // Only reachable if a tag above lacks a case here, since unsupported
                            // types were rejected earlier.
                            throw new RuntimeException();
                    }
                }
            }
            writer.endArray();
        }
    }
}
