/*
 * One stack slot: a scene view, its id and the transitions a pop replays. Remove, insert and
 * update-top reassign the transition fields.
 */
package com.ucweb.ui.view.scene;

import android.view.View;

final class SceneEntry {
    public final View    view;
    public final int     viewId;
    public SceneTransition exitTransition;
    public AnimatedSceneTransition enterTransition;

    public SceneEntry(SceneTransition exit, AnimatedSceneTransition entering, int viewId, View view) {
        this.exitTransition = exit;
        this.enterTransition = entering;
        this.viewId = viewId;
        this.view = view;
    }
}
