package com.ucweb.master.boostbox;

import android.view.View;

import com.ucweb.master.ui.view.CustomDialog;

final class BoostBoxAddPage$6 implements View.OnClickListener {
  final BoostBoxAddPage page;
  private final CustomDialog dialog;

  BoostBoxAddPage$6(BoostBoxAddPage page, CustomDialog dialog) {
    this.page = page;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    // "Yes" saves the box first, so returnResult sees the category id just assigned.
    BoostBoxAddPage.saveBox(page);
    page.returnResult(true);
  }
}
