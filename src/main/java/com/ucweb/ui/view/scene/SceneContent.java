package com.ucweb.ui.view.scene;

import com.ucweb.base.model.PooledMap;

/**
 * When a transition starts, the leaving view gets onCleanup and the shown view gets onShow. After
 * the animation the leaving view gets onHide and the shown view gets onDismiss. On pop, the popped
 * view is the leaving one.
 */
public interface SceneContent {
    /**
     * Invoked when the scene layout adds this content at the start of a transition.
     *
     * @param reversed   Popping if true.
     * @param message    Optional message passed with the command.
     */
    void onShow(boolean reversed, PooledMap message);

    /**
     * Invoked on the outgoing content once the transition has ended.
     */
    void onHide();

    /**
     * Invoked on the outgoing content when a transition starts.
     */
    void onCleanup();

    /**
     * Invoked on the incoming content once the transition has ended.
     *
     * @param reversed   Popping if true.
     * @param message    Optional message passed with the command.
     */
    void onDismiss(boolean reversed, PooledMap message);
}
