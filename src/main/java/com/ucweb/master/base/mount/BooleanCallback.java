/*
 * Adapts an untyped Consumer to a Consumer<Boolean>, turning null into false and casting any other
 * value to Boolean.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.collect.Consumer;

public final class BooleanCallback
  implements Consumer
{
  private Consumer<Boolean> delegate;

  public BooleanCallback(Consumer<Boolean> delegate)
  {
    this.delegate = delegate;
  }
  
  @Override
  public final void accept(Object object)
  {
    this.delegate.accept((object == null) ? false: ((Boolean) object).booleanValue());
  }
}
