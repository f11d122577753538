/*
 * Gson adapter that converts a Time to and from one packed JSON number; read unpacks the same bit
 * positions that write uses.
 */
package com.ucweb.data.json;

import android.text.format.Time;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Packs a {@link Time} into one long: year, month, day, hour, minute and second as bit fields.
 */
final class TimeAdapter extends TypeAdapter {

    @Override
    public final Object read(JsonReader reader) throws IOException {
        long long_ = reader.nextLong();
        Time time = new Time();
        // Arguments follow Time.set order: second, minute, hour, monthDay, month, year. Seconds
        // and minutes take 6 bits each, hour and day 5, month 4, year the rest.
        time.set((int) ((long_ >> 0) & 63l ),
                 (int) ((long_ >> 6) & 63l ),
                 (int) ((long_ >> 12) & 31l ),
                 (int) ((long_ >> 17) & 31l ),
                 (int) ((long_ >> 22) & 15l ),
                 (int) ((long_ >> 26) ));
        return time;
    }

    @Override
    public final void write(JsonWriter writer, Object object) throws IOException {
        Time time = (Time) object;
        if (time == null) {
            writer.nullValue();
        } else {
            // Example: hour 8, minute 30, second 5 packs to 32768 + 1920 + 5 = 34693, and reading
            // 34693 masks back 5, 30 and 8.
            writer.value(((long) (time.year) << 26) |
                     ((long) (time.month) << 22) |
                     ((long) (time.monthDay) << 17) |
                     ((long) (time.hour) << 12) |
                     ((long) (time.minute) << 6) |
                     ((long) (time.second) << 0)) ;
        }
    }
}
