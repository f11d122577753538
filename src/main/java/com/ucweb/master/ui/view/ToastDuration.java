/*
 * Chooses between the long and short display times in UcToast.showMessage.
 */
package com.ucweb.master.ui.view;

public enum ToastDuration {
	Long, Short
}
