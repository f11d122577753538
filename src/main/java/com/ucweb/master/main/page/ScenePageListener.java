/*
 * Scene transition hook that calls MainPage.onSceneEnded for its page only when the transition
 * ends with success; a failed end does nothing.
 */
package com.ucweb.master.main.page;

import com.ucweb.ui.view.scene.SceneTransition;

final class ScenePageListener extends SceneTransition
{
    private MainPage mainPage;
    
    public ScenePageListener(MainPage mainPage)
    {
        this.mainPage = mainPage;
    }

    @Override
    protected final void onEnd(boolean success)
    {
        if (success) {
            MainPage.onSceneEnded(mainPage);
        }
    }
}
