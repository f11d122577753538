package com.ucweb.master.boostbox;

import android.view.View;

import com.ucweb.master.utils.InputMethodUtils;

final class BoostBoxAddPage$3 implements View.OnClickListener {
  final BoostBoxAddPage page;

  BoostBoxAddPage$3(BoostBoxAddPage page) {
    this.page = page;
  }

  @Override
  public final void onClick(View view) {
    // The keyboard is hidden first, and the box is saved before returning so the result reports
    // its id.
    InputMethodUtils.hideKeyboard(page.getFocusedChild());
    BoostBoxAddPage.saveBox(page);
    page.returnResult(true);
  }
}
