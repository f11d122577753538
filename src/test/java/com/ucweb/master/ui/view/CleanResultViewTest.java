/*
 * Checks that the clean result view shows the size just cleaned and the running total kept by
 * MemoryUtils. The native library and theme are set up as at process start before any view is
 * made. Two cleans are recorded, then the view is given the latest one and its two TextViews are
 * read back by id.
 */
package com.ucweb.master.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ucweb.master.ui.theme.DefaultTheme;
import com.ucweb.master.ui.theme.ThemeManager;
import com.ucweb.master.utils.MemoryUtils;
import com.ucweb.master.utils.SizeFormatter;

import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.uclean.R;

@RunWith(RobolectricTestRunner.class)
public class CleanResultViewTest {

    @Test
    public void showsThisCleanAndTheTotalCleanedInAllTime() throws Exception {
        LibraryLoader.ensureInitialized(RuntimeEnvironment.getApplication(), new String[] {"ralrelin"});
        ThemeManager.getTheme().setTheme(DefaultTheme.INSTANCE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 300 MiB and 5 MiB are added, so the total is 305 MiB = 319,815,680 bytes.
        MemoryUtils.addCleanedSize(300L << 20);
        MemoryUtils.addCleanedSize(5L << 20);

        CleanResultView view = new CleanResultView(activity);
        // 5L << 20 = 5,242,880 bytes, the second clean recorded above.
        view.setClearSize(5L << 20);
        // This clean's size is formatted with false, the total with true; the expected strings are
        // built the same way so they match exactly.
        assertEquals(SizeFormatter.formatSize(5L << 20, false), text(view, R.id.clear_size));
        assertEquals(activity.getString(R.string.clean_memory_total_size_string,
                SizeFormatter.formatSize(305L << 20, true)), text(view, R.id.clear_history_result));
    }

    /**
     * The id must name a TextView inside the view, or the cast fails.
     */
    private static String text(CleanResultView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
