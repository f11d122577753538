/*
 * An EditText that, on release of the back key, drops its focus and hides the keyboard instead of
 * passing the key on.
 */
package com.ucweb.master.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ucweb.master.utils.InputMethodUtils;

/*
 * 可以通过返回键隐藏键盘，取消输入框焦点的输入框
 */

public class CancelableEditText extends EditText {
    public CancelableEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the ACTION_UP of back is consumed, and returning true keeps the IME from acting on
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
            InputMethodUtils.hideKeyboard(this);
            ret = true;
        } else {
            ret = super.onKeyPreIme(keyCode, event);
        }
        return ret;
    }

}
