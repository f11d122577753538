package com.ucweb.master.boostbox;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ucweb.master.ui.view.CustomDialog;

final class BoostBoxAddPage$7 implements DialogInterface.OnKeyListener {
  final BoostBoxAddPage page;
  private final CustomDialog dialog;

  BoostBoxAddPage$7(BoostBoxAddPage page, CustomDialog dialog) {
    this.page = page;
    this.dialog = dialog;
  }

  @Override
  public final boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyEvent) {
    // Only the release of back closes the dialog. Returning false still lets the dialog's own key
    // handling run for every key.
    if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
      dialog.dismiss();
    }
    return false;
  }
}
