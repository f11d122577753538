/*
 * Holds a file's name together with its size as a long.
 */
package com.ucweb.master.ui.view;

public final class FileInfo {
	public String name;
	public long size;
}
