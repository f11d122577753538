package com.ucweb.master.ui.view;

/**
 * Read-only source of a label per fileType, an array of percents and a total size.
 */
public interface ValueProvider {
	String getLabel(int fileType);
	float[] getPercents();
	long getTotalSize();
}
