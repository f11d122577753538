/*
 * Robolectric tests for PersistentData. A store writes its serializable data to a file named by
 * its DataFile annotation under the files directory, and a new store reads the same data back. The
 * first test also checks that the bytes on disk do not contain the saved text in readable form.
 * The second loads a data set shipped with the app. setUp loads the native library and resets the
 * main looper scheduler as process start does, because loading and saving run asynchronously and
 * finish on it.
 */
package com.ucweb.data;

import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.annotations.SerializedName;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.FileUtils;
import com.ucweb.master.fileclean.model.TagRuleData;
import com.ucweb.master.model.DataFile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentDataTest {
    /**
     * The list is initialised so freshly loaded empty data can be appended to directly.
     */
    public static class Notes extends SerializableData {
        @SerializedName("items") public List<String> items = new ArrayList<String>();

        @Override
        protected int version() {
            // The version number is kept with the serialized data.
            return 1;
        }
    }

    @DataFile(dir = "t/test", name = "notes")
    static class NotesStore extends PersistentData<Notes> {
        NotesStore() {
            super(Notes.class);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The stores below rely on the native library, so it is loaded first; the once-per-process
        // guard makes repeats cheap.
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        MainLooperScheduler.resetState(); // as App does when the process starts
    }

    @Test
    public void savedDataLoadsBackInAFreshStore() throws Exception {
        final NotesStore first = new NotesStore();
        first.load();
        waitUntil(first::isLoaded);
        first.getData().items.add("caf\u00e9 notes");
        first.save();
        // save returns before writing. The file is complete only once no save is queued and the
        // dirty flag has cleared.
        waitUntil(() -> first.saveQueued == false && !first.dirty);

        byte[] stored = Files.readAllBytes(Paths.get(FileUtils.filesDir, "t/test/notes"));
        // Decoding as ISO-8859-1 maps each byte to one character, so readable text would show up.
        // The stored form must not contain the word "notes".
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("notes"));

        final NotesStore second = new NotesStore();
        second.load();
        waitUntil(second::isLoaded);
        // The accented character survives the round trip, so the saved text keeps non-ASCII
        // characters.
        assertEquals(List.of("caf\u00e9 notes"), second.getData().items);
    }

    @Test
    public void shippedDataAssetLoads() throws Exception {
        final TagRuleData tags = InstanceCache.getInstance(TagRuleData.class);
        tags.load();
        waitUntil(tags::isLoaded);
        // A shipped data set loads without any save first, and tag 2 resolves to its name.
        assertEquals("Log files", tags.getTagName(2));
    }
}
