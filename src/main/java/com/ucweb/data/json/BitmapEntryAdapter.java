/*
 * Gson adapter that stores an ImageItem as a three-element array of name, selected flag and
 * enabled flag, and rebuilds its icon from the name on reading. The icon itself is never written.
 */
package com.ucweb.data.json;

import android.graphics.Bitmap;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ucweb.base.platform.BitmapUtils;
import com.ucweb.data.model.ImageItem;

import java.io.IOException;

class BitmapEntryAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader reader) throws IOException {
        // Field order must match write: name, then selected, then enabled.
        ImageItem e = new ImageItem();
        reader.beginArray();
        e.name = reader.nextString();
        e.selected = reader.nextBoolean();
        e.enabled = reader.nextBoolean();
        reader.endArray();
        // Disabled items get no decoded icon; selected items decode as ARGB_8888, others as
        // RGB_565.
        if (e.enabled) {
            e.icon = BitmapUtils.decodeScaled(1, e.name, -1, -1, null, e.selected ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        }
        return e;
    }

    @Override
    public final void write(JsonWriter writer, Object object) throws IOException {
        ImageItem e = (ImageItem) object;
        if (e == null) {
            writer.nullValue();
        } else {
            writer.beginArray();
            writer.value(e.name);
            writer.value(e.selected);
            writer.value(e.enabled);
            writer.endArray();
        }
    }
}
