/*
 * Groups ProcessInfo entries under one package name. startTime is the elapsedRealtime at
 * construction, and MemoryBooster uses it both in the divisor and as the starting point for
 * elapsed time.
 */
package com.ucweb.master.memboost.lockscreen;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public final class RunningApp
{
  public String packageName;
  public List<ProcessInfo> processes;
  public long startTime;

  public RunningApp(String packageName)
  {
    this.packageName = packageName;
    this.processes = new ArrayList();
    this.startTime = SystemClock.elapsedRealtime();
  }

  public final boolean isEmpty()
  {
    return this.processes.isEmpty();
  }
}
