package com.ucweb.master.boostbox.data;

/**
 * Builds the row object for each box that ShortcutStore.queryShortcuts lists.
 */
public interface ShortcutFactory {
    ShortcutInfo createShortcut(int category, String name);
}
