/*
 * Daemon module for MemoryBooster; setScreenOn sends command 1 when the screen is on and 2 when it
 * is off.
 */
package com.ucweb.master.memboost.lockscreen;

import com.ucweb.master.daemon.DaemonModule;

public class BoostDaemon extends DaemonModule<MemoryBooster>
{
  protected BoostDaemon()
  {
    super(MemoryBooster.class);
  }

  public final void setScreenOn(boolean screenOn) {
    sendCommand(screenOn ? 1 : 2);
  }
}
