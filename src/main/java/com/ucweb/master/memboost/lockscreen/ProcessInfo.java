/*
 * One recorded process: its owning RunningApp, pid, command-line name, and the two values
 * MemoryBooster feeds into estimateSavedTime. The constructor takes privateMemory before
 * sharedMemory.
 */
package com.ucweb.master.memboost.lockscreen;

public final class ProcessInfo
{
  final RunningApp group;
  public int pid;
  public String processName;
  public long sharedMemory;
  public long privateMemory;

  public ProcessInfo(RunningApp group, int pid, String processName, long privateMemory, long sharedMemory)
  {
    this.group = group;
    this.pid = pid;
    this.processName = processName;
    this.sharedMemory = sharedMemory;
    this.privateMemory = privateMemory;
  }
}
