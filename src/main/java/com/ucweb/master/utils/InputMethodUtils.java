/*
 * Hides the soft keyboard for whichever window holds the given view, through the system input
 * method service.
 */
package com.ucweb.master.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ucweb.base.AppContext;

public final class InputMethodUtils {
    public static void hideKeyboard(View v) {
        // A null view is ignored; otherwise its window token identifies the window whose keyboard
        // is hidden.
        if (v != null) {
            Context context = AppContext.getAppContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
