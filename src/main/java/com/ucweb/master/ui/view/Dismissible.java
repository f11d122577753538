/*
 * Declares one operation, dismiss, through which an implementer closes itself.
 */
package com.ucweb.master.ui.view;

public interface Dismissible {
	void dismiss();
}
