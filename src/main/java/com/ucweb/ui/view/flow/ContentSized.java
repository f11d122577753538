/*
 * Exposes the total length of content measured along the view's axis.
 */
package com.ucweb.ui.view.flow;

public interface ContentSized {

    int getContentLength();
}
