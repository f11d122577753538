/*
 * Wraps a CustomDialog. The constructor wires both cancel and the done button to closed(),
 * bindShortcut() fills in the icon and message, and show() displays the dialog; the optional
 * listener is told about each close.
 */
package com.ucweb.master.boostbox;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ucweb.master.ui.view.CustomDialog;

import mobi.uclean.R;

/**
 * Shows the home-screen shortcut just made for a box: its icon and name, and a "done" button.
 */
public final class ShortcutDialog {
    private final Context context;
    private final CustomDialog dialog;
    private DialogListener listener;

    public ShortcutDialog(Context context) {
        this.context = context;
        dialog = new CustomDialog(context);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                closed();
            }
        });
        dialog.setRightButton(R.string.done, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing does not count as a cancel, so closed() is called here directly; a
                // back key or outside touch reaches closed() through the cancel listener.
                dialog.dismiss();
                closed();
            }
        });
    }

    public void bindShortcut(Bitmap icon, String name) {
        // A null icon leaves whatever icon the dialog already shows.
        if (icon != null) {
            dialog.setIcon(new BitmapDrawable(context.getResources(), icon));
        }
        // The box name fills the format placeholder of the created-shortcut string.
        dialog.setMessage(String.format(context.getString(R.string.boost_box_shortcut_has_been_created), name));
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    void closed() {
        if (listener != null) {
            listener.onDialogClosed();
        }
    }
}
