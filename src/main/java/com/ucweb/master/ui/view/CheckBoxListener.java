/*
 * Callback invoked with a UcCheckBox and its new checked state.
 */
package com.ucweb.master.ui.view;

public interface CheckBoxListener {
	void onCheckedChanged(UcCheckBox checkBox, boolean isChecked);
}
