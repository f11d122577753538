/*
 * Receives the new on/off value when a state changes.
 */
package com.ucweb.master.ui.view;

public interface StateListener {
	void onStateChanged(boolean isOn);
}
