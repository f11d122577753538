/*
 * Completes a PersistentData load. handle decodes the stream, or builds a default instance when
 * the stream is null or unreadable. onResult stores the object, sets LOADED, fires the load
 * signal, and reruns load() if another request arrived meanwhile.
 */
package com.ucweb.data;

import java.io.InputStream;

import com.ucweb.base.Preconditions;
import com.ucweb.base.platform.StreamHandler;

final class PersistentDataLoader implements StreamHandler {
    final PersistentData owner;

    @Override
    public final SerializableData handle(Object source, Object... args) {
        SerializableData data = null;
        final InputStream input = (InputStream)source;
        if (input != null) {
            data = PersistentData.readData(input, (Class) args[0]);
        }

        // Reset states
        owner.pending.set(false);
        if (data == null) {
            try {
                // newInstance needs an accessible no-arg constructor, and SerializableData's
                // constructor stamps the current version.
                data = (SerializableData)owner.dataClass.newInstance(); // Initialized to default value
            } catch (Exception exception) {
                Preconditions.rethrow(exception);
            }
        }

        return data;
    }

    @Override
    public final void onResult(Object data) {
        owner.data = (SerializableData)data;
        owner.flags |= PersistentData.LOADED;
        owner.markLoaded();

        // Reset states again
        owner.loading = false;
        if (owner.pending.get()) {
            owner.load();
        }
    }

    PersistentDataLoader(PersistentData owner) {
        this.owner = owner;
    }
}
