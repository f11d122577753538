package com.ucweb.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Base for Gson-stored data; the shared serializer must be set before either direction is used.
 */
public abstract class SerializableData {
    private static transient Gson sSerializer;

    public static void setSerializer(final Gson serializer) {
        sSerializer = serializer;
    }

    public static <T extends SerializableData> T deserialize(Reader reader,Type type) {
        return (T)sSerializer.fromJson(reader,type);
    }

    public final Object serialize() {
        return sSerializer.toJson(this);
    }

    /** Version of the stored data */
    @SerializedName("version") public int version;
    /** Returns the current data version of the subclass */
    protected abstract int version();

    /** Starts with the current version */
    public SerializableData() {
        // version() runs before subclass field initializers, so it must not read subclass instance
        // fields.
        version = version();
    }
}
