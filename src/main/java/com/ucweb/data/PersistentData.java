/*
 * Keeps one SerializableData object of type dataClass in a file and loads and saves it
 * asynchronously. The file path comes from a DataFile annotation plus optional suffixes. load()
 * starts a read handled by PersistentDataLoader, and overlapping requests are merged through
 * loading and pending. save() marks the data dirty and posts saveTask to the main looper, which
 * writes through PersistentDataSaver. The saver's onResult calls finishSave, and finishSave posts
 * another write if the data changed meanwhile. The static block installs the Gson serializer and
 * loads the stream wrapper setup that both readData and the saver apply.
 */
package com.ucweb.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.PublicSignal;
import com.ucweb.base.platform.FileUtils;
import com.ucweb.base.platform.Reflect;
import com.ucweb.base.platform.ReadStreamTask;
import com.ucweb.data.json.GsonHolder;
import com.ucweb.data.stream.KeyedStreamWrappers;
import com.ucweb.data.stream.StreamWrappers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PersistentData<T extends SerializableData> extends LoadableData {
    /**
     * These are bit flags in flags: LOCAL_ONLY picks the read path, the loader sets LOADED, and
     * SYNCHRONIZE is passed to writeAsync as a boolean.
     */
    public static final int LOCAL_ONLY = 0x01;
    public static final int LOADED     = 0x02;
    public static final int SYNCHRONIZE = 0x0004;

    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    final protected Class<T> dataClass;
    protected T data;
    /**
     * load() sets this when it is called during a load. The loader clears it in handle and calls
     * load() again from onResult if it is set.
     */
    AtomicBoolean pending = new AtomicBoolean();
    boolean loading = false;
    /**
     * dirty means changes are not yet serialized. saveQueued means a write is posted or still
     * running, and the saver's onResult clears it.
     */
    boolean dirty = false;
    boolean saveQueued = false;
    int flags;
    private PublicSignal dataListener;
    private PersistentDataLoader loadCallback;
    PersistentDataSaver saveCallback;

    public final void setLocalOnly() {
        flags |= LOCAL_ONLY;
    }

    public final boolean isReady() {
        return (flags & LOADED) != 0;
    }

    protected PersistentData(Class<T> type) {
        dataClass = type;
    }

    public final T getData() {
        return data;
    }

    @Override
    public final void load() {
        // A second read is never started while one is running; the request is remembered and
        // replayed after the current result.
        if (loading) {
            pending.set(true);
        } else {
            loading = true;
            if (loadCallback == null) {
                loadCallback = new PersistentDataLoader(this);
            }
            final boolean localOnly = (flags & LOCAL_ONLY) != 0;
            if (localOnly) {
                FileUtils.readAsync(getFileName(), loadCallback, dataClass);
            } else {
                // Without LOCAL_ONLY, the read is offered two sources: the path under filesDir and
                // the bare file name.
                new ReadStreamTask(loadCallback)
                        .addSource(1, FileUtils.joinPath(FileUtils.filesDir, getFileName()))
                        .addSource(2, getFileName())
                        .execute(dataClass);
            }
        }
    }

    // Add suffix to file name
    protected String[] getNameSuffixes() {
        // Null or empty entries add no suffix.
        return null;
    }

    // Get file path
    private String getFileName() {
        // Example: dir "a", name "b" and suffixes {"x", "", "y"} give joinPath("a", "b") followed
        // by "_x_y", because the empty suffix is skipped.
        String filePath = null;
        // Base path from the DataFile annotation
        Annotation[] annotations = getClass().getAnnotations();
        for (Annotation annotation : annotations) {
            // Any annotation whose simple name is DataFile matches, and its dir and name are read
            // by reflection.
            if (annotation.annotationType().getSimpleName().equals("DataFile")) {
                final String dir = (String) Reflect.invokeMethod(annotation, "dir");
                final String name = (String) Reflect.invokeMethod(annotation, "name");
                filePath = FileUtils.joinPath(dir, name);
                break;
            }
        }
        // Fails when no matching annotation was found or it gave an empty path.
        Preconditions.assertThat(!TextUtils.isEmpty(filePath), "");

        // Append the name suffixes
        final String[] nameSuffixes = getNameSuffixes();
        if (nameSuffixes != null) {
            for (String nameSuffix : nameSuffixes) {
                if (!TextUtils.isEmpty(nameSuffix)) {
                    filePath = new StringBuilder(String.valueOf(filePath)).append('_').append(nameSuffix).toString();
                }
            }
        }
        return filePath;
    }

    // Hook called before the data is written
    protected static void onBeforeSave() {
    }

    // Called after a write; posts another save if the data changed meanwhile
    protected final void finishSave() {
        // Here dirty is set only if save() ran after saveTask cleared it, so one more write is
        // posted for those later changes.
        if (dirty) {
            saveQueued = true;
            mainHandler.post(saveTask);
        }
        if (dataListener != null) {
            dataListener.fire();
        }
    }

    public final void save() {
        isReady();
        // Saves before loading are ignored. Trace: a first save sets dirty and posts saveTask. A
        // repeat before saveTask runs is a no-op. A save during the write sets dirty but does not
        // post, and finishSave posts it when the write ends.
        if (isLoaded() && !dirty) {
            dirty = true;
            if (!saveQueued) {
                saveQueued = true;
                mainHandler.post(saveTask);
            }
        }
    }

    private final Runnable saveTask = new Runnable() {
        @Override
        public final void run() {
            // Runs on the main looper, so data is serialized there at the moment the write is
            // requested.
            if (saveCallback == null) {
                saveCallback = new PersistentDataSaver(PersistentData.this);
            }

            onBeforeSave();
            FileUtils.writeAsync(FileUtils.joinPath(FileUtils.filesDir, getFileName()),
                    (flags & SYNCHRONIZE) != 0, saveCallback, data.serialize());
            // Cleared after the snapshot is taken, so any later save() marks the data dirty again
            // and is written by the follow-up from finishSave.
            dirty = false;
        }
    };

    // Native interface
    private static native byte[] nativeGetConfigInfo();

    /** Additional configuration information */
    static {
        // The serializer must be set before any serialize or deserialize call. Both wrapper
        // classes read their setup, in this order, from the same native byte stream.
        SerializableData.setSerializer(GsonHolder.GSON);
        try {
            final byte[] configInfo = nativeGetConfigInfo();
            final DataInputStream input = new DataInputStream(new ByteArrayInputStream(configInfo));
            KeyedStreamWrappers.load(input);
            StreamWrappers.load(input);
            input.close();
        } catch (Exception error) {
            // Any failure is rethrown from the static initializer, so the class cannot be
            // initialized.
            Preconditions.rethrow(error);
        }
    }

    /** Data read */
    static <T extends SerializableData> T readData(InputStream input, Type type) {
        // Wrapping goes keyed first, then plain, the same order the saver uses for output.
        input = KeyedStreamWrappers.wrapInput(input);
        input = StreamWrappers.wrapInput(input);
        T instance = null;
        try {
            final Reader reader = new InputStreamReader(input);
            instance = SerializableData.deserialize(reader,type);
            reader.close();
        } catch (Throwable ignored) {
            // Any read or parse failure yields null, which the loader replaces with a fresh
            // default instance.
            instance = null;
        }
        return instance;
    }
}
