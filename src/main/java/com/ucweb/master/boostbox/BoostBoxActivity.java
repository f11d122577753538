/*
 * An activity whose behaviour comes from a BoostBoxController, which createComponent returns to
 * the base class.
 */
package com.ucweb.master.boostbox;

import com.ucweb.base.app.ActivityBase;
import com.ucweb.base.app.ActivityComponent;

public class BoostBoxActivity extends ActivityBase {

  @Override
  protected final ActivityComponent createComponent() {
    return new BoostBoxController(this);
  }

}
