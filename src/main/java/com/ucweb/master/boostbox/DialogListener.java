/*
 * One-method callback for the end of a ShortcutDialog, whether it was dismissed with the button or
 * cancelled.
 */
package com.ucweb.master.boostbox;

/**
 * Told when a ShortcutDialog closes.
 */
public interface DialogListener {
    void onDialogClosed();
}
