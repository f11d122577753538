/*
 * Keeps a box name from being left empty: on each focus change it puts back the last non-empty
 * text if the field was cleared, unless suppressRestore is set, then passes the focus state to one
 * ResultCallback. Outside code must use setFocusListener, because setOnFocusChangeListener is
 * blocked so the internal listener stays in place.
 */
package com.ucweb.master.boostbox;

import com.ucweb.base.async.ResultCallback;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.ucweb.master.ui.view.CancelableEditText;

public class BoostBoxNameEditText extends CancelableEditText {
    ResultCallback<Boolean> focusListener;
    boolean suppressRestore = false;

    String lastText = "";

    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Gaining focus snapshots the text first, so a field cleared while editing gets
                // that text back when focus is lost.
                lastText = getText().toString();
            }

            if (!suppressRestore) {
                String text = getText().toString();
                if (TextUtils.isEmpty(text)) {
                    if (!TextUtils.isEmpty(lastText)) {
                        // While lastText is still empty, as at construction, an empty field stays
                        // empty.
                        setText(lastText);
                    }
                } else {
                    lastText = text;
                }
            }

            if (focusListener != null) {
                focusListener.onResult(hasFocus);
            }
        }

    };

    public BoostBoxNameEditText(Context context) {
        super(context);

        // The listener is installed through super, because this class's override throws.
        super.setOnFocusChangeListener(focusChangeListener);
        setBackgroundDrawable(null);
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void setFocusListener(ResultCallback<Boolean> listener) {
        focusListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        throw new IllegalAccessError("Use setFocusListener instead.");
    }

}
