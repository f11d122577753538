/*
 * Pairs a list position with its view in a plain mutable holder.
 */
package com.ucweb.master.ui.view;

import android.view.View;

/**
 * Item holder
 *
 */
public final class ItemHolder {
	public int position;
	public View view;
}
