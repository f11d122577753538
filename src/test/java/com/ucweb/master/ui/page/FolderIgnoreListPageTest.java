/*
 * Checks that the root view opened with scene 16 and no ignored folders shows a tappable image,
 * and that tapping it sets the scene state to 18. tappableImage walks the view tree to find that
 * image without relying on an id. PageFactory gets the activity before MainRootView is built. The
 * main looper is idled after building and after the tap, so posted layout and scene work runs
 * before each check.
 */
package com.ucweb.master.ui.page;

import static com.ucweb.master.ui.page.AppUninstallPageTest.startMainProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.main.MainRootView;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.ui.view.ProImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderIgnoreListPageTest {
    /** The shown image that takes taps below view, or null. */
    static ProImageView tappableImage(View view) {
        // A match must be a ProImageView, shown (it and every ancestor visible and attached), and
        // carrying a click listener; other images are passed over.
        if (view instanceof ProImageView && view.isShown() && view.hasOnClickListeners()) {
            return (ProImageView) view;
        }
        // Depth-first in child order: for a leaf the instanceof test in the loop condition ends
        // the loop at once, and the first match found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProImageView found = tappableImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void emptyListShowsAnImageThatOpensTheFolderEditor() throws Exception {
        startMainProcess();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The factory is given the activity before MainRootView is constructed.
        InstanceCache.getInstance(PageFactory.class).setContext(activity);
        MainRootView root = new MainRootView(activity, 16, null);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        ProImageView empty = tappableImage(root);
        // If no tappable image was found or it has no picture, the test fails here.
        assertNotNull(empty.getDrawable());
        empty.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap leaves scene state 18, where the root was opened with 16.
        assertEquals(18, root.getSceneState());
    }
}
