/*
 * Builds the one-tap boost shortcut and drives ShortcutResult in two phases, kept in the static
 * pending field. prepareShortcuts sets pending and takes off a recorded copy, then applyShortcuts
 * installs it once and clears it. Calling applyShortcuts without prepareShortcuts, or calling it
 * twice, does nothing.
 */
package com.ucweb.master.shortcut;

import android.content.Intent;

import com.ucweb.base.AppContext;
import com.ucweb.master.memboost.onetapboost.OneTapBoostActivity;

import mobi.uclean.R;

/**
 * The app's own home-screen shortcut: one-tap boost (OneTapBoostActivity). After an install or
 * upgrade MainComponent calls prepareShortcuts and applyShortcuts to make it (again).
 */
public final class ShortcutHelper {
    private static ShortcutResult pending;

    private ShortcutHelper() {
    }

    private static ShortcutResult oneTapBoost() {
        Intent target = new Intent(AppContext.getAppContext(), OneTapBoostActivity.class);
        target.setAction(Intent.ACTION_MAIN);
        // The key "one_tap_boost" is where ShortcutResult records the name. With a null icon, no
        // icon extra is sent.
        return new ShortcutResult("one_tap_boost", target,
                AppContext.getResources().getString(R.string.memory_boots), null);
    }

    /** Called at start-up: nothing is pending until prepareShortcuts runs. */
    public static void init() {
        pending = null;
    }

    /**
     * After an install or upgrade: queues the one-tap boost shortcut, taking off the one an
     * earlier version made.
     */
    public static void prepareShortcuts() {
        pending = oneTapBoost();
        if (pending.exists()) {
            pending.remove();
        }
    }

    /** Puts the queued shortcut on the home screen. */
    public static void applyShortcuts() {
        if (pending != null) {
            pending.install();
            pending = null;
        }
    }

    /** The settings row "add to home screen". */
    public static void createShortcut() {
        // Installs directly without touching pending, so it neither cancels nor uses up a queued
        // shortcut.
        oneTapBoost().install();
    }
}
