/*
 * Callbacks a page receives when it becomes visible or hidden.
 */
package com.ucweb.master.ui.page;

public interface PageVisibilityListener {

    void onPageShow();

    void onPageHide();
}
