/*
 * Checks that CustomDialog shows its title, message and two buttons, and that each button and a
 * cancel reach their own callbacks in order. The dialog is built and shown, then fetched through
 * ShadowDialog to inspect what was actually shown. assertShown checks that each text view is
 * visible with the expected text.
 */
package com.ucweb.master.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void showsTitleMessageAndTwoButtonsAndCallsBackOnEach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        CustomDialog dialog = new CustomDialog(activity);
        // Title and button texts are string resources; the assertions compare their resolved
        // English text.
        dialog.setTitle(R.string.upgrade_dialog_title);
        dialog.setMessage("Version 2 is out");
        dialog.setLeftButton(R.string.upgrade_button_no, v -> calls.add("left"));
        dialog.setRightButton(R.string.upgrade_button_yes, v -> calls.add("right"));
        // The cancel listener set here is the one cancel() reaches later.
        dialog.setOnCancelListener(d -> calls.add("cancel"));
        dialog.show();

        // The latest dialog is the one shown above, as no other dialog is shown in this test.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertShown(shown, R.id.uclean_title, "New version available");
        assertShown(shown, R.id.message, "Version 2 is out");
        // button1 is the left button and button2 the right, matching the texts given to
        // setLeftButton and setRightButton.
        assertShown(shown, R.id.button1, "Not now");
        assertShown(shown, R.id.button2, "Update");

        shown.findViewById(R.id.button1).performClick();
        shown.findViewById(R.id.button2).performClick();
        shown.cancel();
        // Dialog sends its cancel callback as a message, so the looper is idled before the calls
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The list order shows each callback ran once, in the order triggered.
        assertEquals(List.of("left", "right", "cancel"), calls);
    }

    private static void assertShown(Dialog dialog, int id, String text) {
        // Dialog's findViewById is generic, so no cast is needed.
        TextView view = dialog.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
    }
}
