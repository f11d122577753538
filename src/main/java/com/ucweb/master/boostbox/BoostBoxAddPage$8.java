package com.ucweb.master.boostbox;

final class BoostBoxAddPage$8 implements Runnable {
  final BoostBoxAddPage page;

  BoostBoxAddPage$8(BoostBoxAddPage page) {
    this.page = page;
  }

  @Override
  public final void run() {
    // Runs the exit check that the back key handler posted with a delay.
    page.confirmExit();
  }
}
