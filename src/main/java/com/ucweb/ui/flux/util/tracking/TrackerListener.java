/*
 * Callback base with a do-nothing default. ViewTracker reports each detached view and the isLocked
 * flag from the transition end.
 */
package com.ucweb.ui.flux.util.tracking;

import android.view.View;

public abstract class TrackerListener {
    public void onViewDetached(View view, boolean isLocked) {
    }
}
