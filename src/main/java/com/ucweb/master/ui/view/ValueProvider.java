package com.ucweb.master.ui.view;

/**
 * Read-only source of a label per fileType, an array of angles and a timestamp.
 */
public interface ValueProvider {
	String getLabel(int fileType);
	float[] getAngles();
	long getTimestamp();
}
