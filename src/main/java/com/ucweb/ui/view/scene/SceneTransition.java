/*
 * Base for scene transitions. SceneLayout binds a view and an end action counting toward the
 * animation start, then calls onEnd and unbinds when done.
 */
package com.ucweb.ui.view.scene;

import android.view.View;

public abstract class SceneTransition {

    private Runnable endAction;
    protected View     boundView;

    final void setBoundView(final View view) {
        this.boundView = view;
    }

    final SceneTransition setEndAction(final Runnable action) {
        this.endAction = action;
        return this;
    }

    protected final void runEndAction() {
        final Runnable r = this.endAction;
        // The action is cleared before it runs, so it fires once per setEndAction.
        this.endAction = null;
        r.run();
    }

    /**
     * Called once the transition has ended.
     */
    protected void onEnd(final boolean reversed) {
        // Do nothing.
    }

}
