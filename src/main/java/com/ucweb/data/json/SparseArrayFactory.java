/*
 * Gson factory that recognizes SparseArray and its subclasses, finds the adapter for the element
 * type, and builds a SparseArrayAdapter around it.
 */
package com.ucweb.data.json;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

final class SparseArrayFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Type genericType = type.getType();
        Class<? super T> rawType = type.getRawType();
        // Returning null tells Gson this factory does not handle the type, so other adapters get a
        // chance.
        if (!SparseArray.class.isAssignableFrom(rawType)) return null;

        // The requested type must be parameterized, such as SparseArray<String>, whose String
        // adapter then handles each value.
        Type elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
        TypeAdapter<?> elementAdapter = gson.getAdapter(TypeToken.get(elementType));
        @SuppressWarnings({"unchecked", "rawtypes"})
        TypeAdapter<T> adapter = new SparseArrayAdapter(elementAdapter, (Class) rawType);
        return adapter;
    }
}
