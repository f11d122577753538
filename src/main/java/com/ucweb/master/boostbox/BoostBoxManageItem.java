/*
 * A management-list entry: a stored group plus its owning page, whose hasShortcut flag is checked
 * once, at construction, by asking whether a desktop shortcut exists.
 */
package com.ucweb.master.boostbox;

import android.graphics.Bitmap;

import com.ucweb.master.boostbox.data.ShortcutInfo;

final class BoostBoxManageItem extends ShortcutInfo{
	final BoostBoxManagePage page;
	boolean hasShortcut;

	public BoostBoxManageItem(BoostBoxManagePage page,int category,String name) {
		super(category, name);
		this.page = page;
		this.hasShortcut = BoostBoxHelper.buildShortcut(category, name, (Bitmap)null).exists();
	}
}
