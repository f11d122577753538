package com.ucweb.master.boostbox;

import android.content.DialogInterface;

import com.ucweb.master.ui.view.CustomDialog;

final class BoostBoxAddPage$4 implements DialogInterface.OnCancelListener {
  final BoostBoxAddPage page;
  private final CustomDialog dialog;

  BoostBoxAddPage$4(BoostBoxAddPage page, CustomDialog dialog) {
    this.page = page;
    this.dialog = dialog;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    // Cancelling only closes the dialog; the page stays open and nothing is saved.
    dialog.dismiss();
  }
}
