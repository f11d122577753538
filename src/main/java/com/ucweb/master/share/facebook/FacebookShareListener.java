/*
 * Callback a FacebookSharePage invokes once its web share flow counts as complete.
 */
package com.ucweb.master.share.facebook;

public interface FacebookShareListener {
    void onShared();
}
