/*
 * Keeps a cache of whether each of four tools can be found on the device, so callers can choose a
 * tool without probing for it again.
 */
package com.ucweb.master.base.mount;

import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.collect.Consumer;

import java.util.ArrayList;

final class CommandRunner
{
  /**
   * The order is fixed because callers use index 0 for cp, 1 for rm, 2 for cat and 3 for uctool.
   */
  ArrayList<PermState> entries = new ArrayList<PermState>();
  private PermissionQuery executor;


  public CommandRunner()
  {
    entries.add(new PermState("cp"));
    entries.add(new PermState("rm"));
    entries.add(new PermState("cat"));
    entries.add(new PermState("uctool"));
  }
  public final AsyncTask2 runCached(int i, Consumer<Boolean> callback)
  {
    final PermState state = this.entries.get(i);
    AsyncTask2 task = AsyncTask2.emptyTask;
    // A cached answer is delivered synchronously, before this method returns, and the empty task
    // is returned.
    if (state.testResult)
    {
      callback.accept(state.gainResult);
    }
    else
    {
      if (this.executor == null)
      {
        this.executor = new PermissionQuery()
        {
          @Override
          public final AsyncTask2 requestPermission(String command, final Consumer<Boolean> callback)
          {
            return RootShell.existsInBinDirs(command, callback);
          }
        };
      }
      // The cache is filled only when a lookup finishes, so calls made while a lookup is still
      // pending each start their own lookup.
      task = this.executor.requestPermission(state.key, new Consumer<Boolean>()
      {
        @Override
        public final void accept(Boolean success)
        {
        state.testResult = true;
        state.gainResult = success;
        callback.accept(state.gainResult);
        }
      });
      return task;
    }
    return task;
  }
}
