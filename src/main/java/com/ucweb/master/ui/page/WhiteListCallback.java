/*
 * Receives app selection changes and answers whether a package title is already excluded.
 */
package com.ucweb.master.ui.page;

import com.ucweb.master.model.ShortcutItem;

public interface WhiteListCallback {

    void onAppSelected(ShortcutItem shortcutItem);

    boolean isExcluded(String str);

    void onAppDeselected(ShortcutItem shortcutItem);
}
