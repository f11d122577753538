/*
 * Writes one serialized snapshot for PersistentData. handle wraps the output the same way readData
 * wraps input, writes the string in args[0] through a ChunkedWriter and closes it. onResult lets
 * finishSave decide on a follow-up write.
 */
package com.ucweb.data;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.ucweb.base.platform.StreamHandler;
import com.ucweb.data.stream.ChunkedWriter;
import com.ucweb.data.stream.KeyedStreamWrappers;
import com.ucweb.data.stream.StreamWrappers;

final class PersistentDataSaver implements StreamHandler {
    final PersistentData owner;

    @Override
    public final Object handle(Object source, Object... args) {
        OutputStream output = (OutputStream) source;
        output = KeyedStreamWrappers.wrapOutput(output);
        output = StreamWrappers.wrapOutput(output);

        Writer writer = new OutputStreamWriter(output);
        writer = new ChunkedWriter(writer);
        final String serializedData = (String)args[0];

        // Write data
        try {
            writer.write(serializedData);
        } catch (IOException ignored) { } finally {
            try { writer.close(); } catch (IOException ignored) { }
        }

        return null;
    }

    @Override
    public final void onResult(Object data) {
        // Cleared before finishSave, which sets it again if it posts another write.
        owner.saveQueued = false;
        owner.finishSave();
    }

    PersistentDataSaver(PersistentData owner) {
        this.owner = owner;
    }
}
