package com.ucweb.master.boostbox;

import android.view.View;

final class BoostBoxAddPage$2 implements View.OnClickListener {
  final BoostBoxAddPage page;

  BoostBoxAddPage$2(BoostBoxAddPage page) {
    this.page = page;
  }

  @Override
  public final void onClick(View view) {
    // The navigation bar's left button goes through the same exit check as the back key.
    page.confirmExit();
  }
}
