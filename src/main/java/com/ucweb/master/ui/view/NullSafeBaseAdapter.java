/*
 * Adapter base that ignores a null observer on unregister; the framework's observable rejects null
 * with an exception.
 */
package com.ucweb.master.ui.view;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

public abstract class NullSafeBaseAdapter extends BaseAdapter {

	@Override
	public void unregisterDataSetObserver(
			DataSetObserver observer) {
		if (null != observer) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
