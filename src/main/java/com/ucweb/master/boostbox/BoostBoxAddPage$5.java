package com.ucweb.master.boostbox;

import android.view.View;

import com.ucweb.master.ui.view.CustomDialog;

final class BoostBoxAddPage$5 implements View.OnClickListener {
  final BoostBoxAddPage page;
  private final CustomDialog dialog;

  BoostBoxAddPage$5(BoostBoxAddPage page, CustomDialog dialog) {
    this.page = page;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    // "No" returns reporting nothing added, without calling saveBox, so the new box is dropped.
    page.returnResult(false);
  }
}
