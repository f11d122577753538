/*
 * Runs root shell commands through the PermissionManager instance and builds file operations on
 * top of them: copying a binary into /system/xbin, deleting, and running uctool, pm and dumpsys.
 * The shared commands cache decides which tool to use, and it locates a tool by probing fixed bin
 * directories with stat, then with ls, then through each $PATH entry. Writes to the system
 * partition go through runPrivileged, which asks the static backend to remount the target rw
 * before the work and ro after it. The backend in turn calls back into resolveRealPath, runShell
 * and findExistingPath. Results come back through Consumer callbacks, and in the chained methods
 * the returned AsyncTask2 belongs only to the first step.
 */
package com.ucweb.master.base.mount;

import android.os.Build;

import com.ucweb.base.AppContext;
import com.ucweb.base.async.AsyncTask2;
import com.ucweb.base.async.FlaggedTask;
import com.ucweb.base.async.ResultCallback;
import com.ucweb.base.async.SerialTasks;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.base.file.RunPieDirs;

import java.io.File;

public final class RootShell
{
  /**
   * Shared by every method here, so the first finished probe for a tool decides that tool's use in
   * all later calls.
   */
  static final CommandRunner commands = new CommandRunner();
  /**
   * Mount helper wired back into this class: execute resolves a path through uctool realpath,
   * executeForStatus runs a root command with the log flag on, and the path resolver maps a path
   * to its nearest existing directory.
   */
  private static PermissionKeyQuery backend = new RemountHelper(new ShellExecutor()
  {
    @Override
      public final AsyncTask2 execute(String cmd, final Consumer<String> callback)
      {
        return RootShell.resolveRealPath(cmd, callback);
      }

    @Override
      public final AsyncTask2 executeForStatus(String cmd, Consumer<StatusResult> callback)
      {
        return RootShell.runShell(cmd, true, callback);
      }
  }, new PathResolver()
  {
    @Override
      public final String resolve(String filePath)
      {
        return RootShell.findExistingPath(filePath);
      }
  });

  /**
   * These three methods forward to the PermissionManager instance held by InstanceCache, so all
   * root state is kept there.
   */
  public static void updateForeground(PooledMap hint)
  {
    InstanceCache.getInstance(PermissionManager.class).dispatchEvent(hint);
  }

  public static void testRoot(StatusListener listener)
  {
    InstanceCache.getInstance(PermissionManager.class).testRoot(listener);
  }

  public static void gainRoot(StatusListener listener)
  {
    InstanceCache.getInstance(PermissionManager.class).gainRoot(listener);
  }

  /**
   * Wraps the argument in single quotes and turns each embedded quote into '\'' (close, escaped
   * quote, reopen), so a'b becomes 'a'\''b'.
   */
  private static String quoteArg(String arg)
  {
    return "'" + arg.replace("'", "'\\''") + "'";
  }

  /**
   * A null or blank command is not run: the method returns null and the handler is never called,
   * so a caller waiting on the handler gets no result.
   */
  public static AsyncTask2 runShell(String command, boolean log, Consumer<StatusResult> statusHandler)
  {
    return !(StringUtils.isBlank(command)) ? InstanceCache.getInstance(PermissionManager.class).queryPermission(command, log, statusHandler) : null;
  }

  /**
   * Below API 16 the path is prefixed with the value of RunPieDirs.getRunPieDir() and a space;
   * from 16 on it is the bare path. Either way the command points at the copy in /system/xbin, not
   * the bundled one.
   */
  static String getUctoolCommand()
  {
    String cmdPrefix = "";
    if (Build.VERSION.SDK_INT < 16)
    {
      cmdPrefix = RunPieDirs.getRunPieDir() + " ";
    }
    cmdPrefix = cmdPrefix + "/system/xbin/uctool";
    return cmdPrefix;
  }

  /**
   * Bundled copy in the app's data directory, which ensureUctool hands to installBinary as the
   * source.
   */
  static String getLocalUctoolPath()
  {
    return AppContext.getApplicationInfo().dataDir + "/bin/uctool";
  }

  /**
   * Installs the bundled uctool only when the cached lookup reports it missing; reports true at once
   * when it is present.
   */
  public static AsyncTask2 ensureUctool(final Consumer<Boolean> callback)
  {
    // Index 3 is uctool. Installing does not update the cache, so after a successful install the
    // cache still reports uctool as missing for as long as this class stays loaded. A null
    // callback is passed on to installBinary, which checks for null itself.
    return commands.runCached(3, new Consumer<>()
    {
      @Override
        public final void accept(final Boolean success)
        {
          if (!(success))
          {
            RootShell.installBinary(RootShell.getLocalUctoolPath(), callback);
          }
          else if (callback != null)
          {
            callback.accept(true);
          }
        }
    });
  }

  public static AsyncTask2 installBinary(final String sourcePath, final Consumer<Boolean> callback)
  {
    // Copies with a remount, plain cp flags and the isAuth flag set. The directory target relies
    // on copyBinary appending the source's file name directly after the trailing slash.
    return RootShell.copyBinary(sourcePath, "/system/xbin/", true, false, true, new Consumer<>()
    {
      @Override
        public final void accept(Boolean success)
        {
          if (success)
          {
            // For /data/data/app/bin/uctool the name is uctool and the command is chmod 755
            // '/system/xbin/uctool'. The callback then reports the chmod status, not the copy
            // status.
            int prefix = sourcePath.lastIndexOf("/");
            if (prefix >= 0)
            {
              String extractName = sourcePath.substring(prefix + 1);
              RootShell.runShell("chmod 755 " + RootShell.quoteArg("/system/xbin/" + extractName), true, new Consumer<>()
              {
                @Override
                    public final void accept(StatusResult status)
                    {
                      if (callback != null)
                      {
                        callback.accept(status.isSuccess());
                      }
                    }
              });
              // Returns here so the false report below does not also fire once chmod has been
              // started.
              return;
            }
          }
          // Reached when the copy failed or when the source path contains no slash.
          if (callback != null)
          {
            callback.accept(false);
          }
        }
    });
  }

  /**
   * Picks the first available tool of uctool, cp and cat, builds one copy command and runs it,
   * optionally inside an rw/ro remount. The directory test below runs with the app's own file
   * access, not as root.
   */
  public static AsyncTask2 copyBinary(String sourcePath, String targetPath, final boolean remount, final boolean fast, final boolean isAuth, final Consumer<Boolean> callback)
  {
    String realPath;
    if (new File(targetPath).isDirectory())
    {
      // The source's file name is appended with no separator, so a directory target must end with
      // a slash: /system/xbin/ with /sdcard/tool gives /system/xbin/tool.
      String mName = sourcePath;
      int slash = sourcePath.lastIndexOf("/");
      if (slash >= 0)
      {
        mName = sourcePath.substring(slash + 1);
      }
      realPath = targetPath + mName;
    }
    else
    {
      realPath = targetPath;
    }
    final String sPath = sourcePath;
    final String tPath = realPath;
    // The remount is requested for the target as given, not for the final file path.
    final String tfPath = targetPath;
    final Consumer<String> callback2 = new Consumer<>()
    {
      @Override
          public final void accept(String command)
          {
            // Null means none of the three tools was found.
            if (command == null)
            {
              callback.accept(false);
            }
            else if (remount)
            {
              // runPrivileged hands null to its callback when the rw remount fails, and
              // BooleanCallback turns that null into false.
              RootShell.runPrivileged(tfPath, new ResultSubscriber<Boolean>()
                    {
                      @Override
                          public final void subscribe(Consumer<Boolean> callback)
                          {
                            RootShell.runShell(command, isAuth, new Consumer<StatusResult>()
                            {
                              @Override
                                    public final void accept(StatusResult status)
                                    {
                                      callback.accept(status.isSuccess());
                                    }
                              });
                        }
                  }, new BooleanCallback(callback));
            }
            else
            {
              RootShell.runShell(command, isAuth, new Consumer<>()
              {
                @Override
                    public final void accept(StatusResult status)
                    {
                      callback.accept(status.isSuccess());
                    }
              });
            }
          }
    };
    // Copy with uctool if present, otherwise fall back to cp, then to plain cat
    return commands.runCached(3, new Consumer<>()
    {
      @Override
          public final void accept(Boolean grantUctool)
          {
            // The uctool form relies on the shell's redirection: <uctool> cat 'src' > 'dst'.
            if (grantUctool)
            {
              callback2.accept((new StringBuilder()).append(RootShell.getUctoolCommand()).append(" cat ").append(RootShell.quoteArg(sPath)).append(" > ").append(RootShell.quoteArg(tPath)).toString());
            }
            else
            {
              RootShell.commands.runCached(0, new Consumer<>()
              {
                @Override
                    public final void accept(Boolean grantCp)
                    {
                      if (grantCp)
                      {
                        // With fast, -p makes cp keep the source's mode, ownership and timestamps.
                        callback2.accept((new StringBuilder()).append(fast ? "cp -fp " : "cp -f ").append(RootShell.quoteArg(sPath)).append(" ").append(RootShell.quoteArg(tPath)).toString());
                      }
                      else
                      {
                        // cat is the last fallback. Its redirection creates or truncates the
                        // target.
                        RootShell.commands.runCached(2, new Consumer<>()
                        {
                          @Override
                              public final void accept(Boolean grantCat)
                              {
                                if (grantCat)
                                {
                                  callback2.accept((new StringBuilder()).append("cat ").append(RootShell.quoteArg(sPath)).append(" > ").append(RootShell.quoteArg(tPath)).toString());
                                }
                                else
                                {
                                  callback2.accept(null);
                                }
                              }
                        });
                      }
                    }
              });
            }
          }
    });
  }

  /**
   * Deletes a file or a directory tree with rm -r, through uctool when it is present and otherwise
   * through the system rm. There is no third fallback.
   */
  public static AsyncTask2 removeFile(final String path, final boolean isAuth, final Consumer<Boolean> callback)
  {
    // Quoted once here because both command forms below append it unchanged.
    final String rPath = quoteArg(path);
    final Consumer<String> callback2 = new Consumer<>()
    {
      @Override
          public final void accept(String command)
          {
            if (command == null)
            {
              callback.accept(false);
            }
            else if (false)
            {
              RootShell.runPrivileged(rPath, new ResultSubscriber<Boolean>()
                    {
                      @Override
                          public final void subscribe(Consumer<Boolean> callback)
                          {
                            RootShell.runShell(command, isAuth, new Consumer<StatusResult>()
                            {
                              @Override
                                    public final void accept(StatusResult status)
                                    {
                                      callback.accept(status.isSuccess());
                                    }
                              });
                        }
                  }, new BooleanCallback(callback));
            }
            else
            {
              RootShell.runShell(command, isAuth, new Consumer<>()
              {
                @Override
                    public final void accept(StatusResult status)
                    {
                      callback.accept(status.isSuccess());
                    }
              });
            }
          }
    };
    return commands.runCached(3, new Consumer<>()
    {
      @Override
          public final void accept(Boolean grantUctool)
          {
            if (grantUctool)
            {
              callback2.accept((new StringBuilder()).append(RootShell.getUctoolCommand()).append(" rm -r ").append(rPath).toString());
            }
            else
            {
              RootShell.commands.runCached(1, new Consumer<>()
              {
                @Override
                    public final void accept(Boolean grantRm)
                    {
                      // Null makes callback2 report false when neither uctool nor rm was found.
                      callback2.accept(grantRm ? "rm -r " + rPath : null);
                    }
              });
            }
          }
    });
  }

  /**
   * The parameter is appended unquoted and the log flag is off. The raw output is passed on
   * whether or not the command succeeded.
   */
  public static AsyncTask2 runDumpsys(String parameter, final Consumer<String> callback2)
  {
    return RootShell.runShell("dumpsys " + parameter, false, new Consumer<>()
    {
      @Override
          public final void accept(final StatusResult status)
          {
            callback2.accept(status.output);
          }
    });
  }

  /**
   * Runs ls on dir/name for each directory in turn through SerialTasks. A directory counts as a
   * hit only when ls succeeds and its output contains the name. Each step hands its hit flag to
   * setEnabled and finish, and the serial result goes to the callback, with null counted as false.
   */
  static AsyncTask2 existsInPaths(final String name, String[] paths, final Consumer<Boolean> callback)
  {
    return SerialTasks.serial(paths, new FlaggedTask()
    {
      @Override
          protected final void doInBackground(Object param)
          {
            RootShell.runShell("ls " + RootShell.quoteArg((String) param + File.separator + name), false, new Consumer<>()
            {
              @Override
                  public final void accept(StatusResult status)
                  {
                    final boolean exist = status.isSuccess() && status.output.contains(name);
                    setEnabled(exist);
                    finish(exist);
                  }
            });
          }
    }).setResultCallback(new ResultCallback()
    {
      @Override
          public final void onResult(Object param)
          {
            callback.accept(((Boolean) param == null) ? false: ((Boolean) param).booleanValue());
          }
    }).execute();
  }

  /**
   * Decides whether a command exists in three stages: stat over the seven fixed directories, then
   * ls over the same directories, then ls over each $PATH entry. The first stage that reports true
   * ends the search. This is the probe behind the commands cache.
   */
  public static AsyncTask2 existsInBinDirs(final String name, final Consumer<Boolean> callback)
  {
    final String[] binDirs = new String[]
    {
      "/system/bin",
      "/system/xbin",
      "/sbin",
      "/data/local/xbin",
      "/data/local/bin",
      "/system/sd/xbin",
      "/data/local"
    };
    // If stat finds nothing, try ls over the same dirs and then over $PATH
    final Consumer<Boolean> fallback = new Consumer<>()
      {
        @Override
          public final void accept(final Boolean exists)
          {
            if (exists)
            {
              callback.accept(true);
            }
            else
            {
              RootShell.existsInPaths(name, binDirs, new Consumer<>()
              {
                @Override
                    public final void accept(final Boolean listed)
                    {
                      if (listed)
                      {
                        callback.accept(true);
                      }
                      else
                      {
                        // $PATH is split on colons, so /sbin:/system/bin yields two directories to
                        // list.
                        final String[] paths = System.getenv("PATH").split(":");
                        RootShell.existsInPaths(name, paths, new Consumer<>()
                        {
                          @Override
                              public final void accept(final Boolean inPath)
                              {
                                callback.accept(inPath);
                              }
                        });
                      }
                    }
              });
            }
          }
    };
    return SerialTasks.serial(binDirs, new FlaggedTask()
    {
      @Override
          protected final void doInBackground(Object param)
          {
            RootShell.runShell("stat " + RootShell.quoteArg((String) param + File.separator + name), false, new Consumer<>()
            {
              @Override
                  public final void accept(StatusResult status)
                  {
                    // A not-found status ends the step with false but sets the flag to true, while
                    // other failures set it to false.
                    if (status.isNotFound())
                    {
                      setEnabled(true);
                      finish(false);
                    }
                    else
                    {
                      // A hit needs both the name and the "File: " line that stat prints for an
                      // existing entry.
                      final boolean exist = status.isSuccess() && status.output.contains(name) && status.output.contains("File: ");
                      setEnabled(exist);
                      finish(exist);
                    }
                  }
            });
          }
    }).setResultCallback(new ResultCallback()
    {
      @Override
          public final void onResult(Object param)
          {
            fallback.accept(((Boolean) param == null) ? false: ((Boolean) param).booleanValue());
          }
    }).execute();
  }

  /**
   * Asks uctool for the resolved path. The callback gets null when the command fails, when the
   * output equals the input, or when the output contains "not found", so any non-null result
   * differs from the path given.
   */
  public static AsyncTask2 resolveRealPath(final String path, final Consumer<String> callback)
  {
    String command = getUctoolCommand() + " realpath " + quoteArg(path);
    return RootShell.runShell(command, true, new Consumer<>()
    {
      @Override
          public final void accept(StatusResult status)
          {
            final String resolvedPath = status.isSuccess() && !(path.equals(status.output)) && !(status.output.contains("not found")) ? status.output: null;
            callback.accept(resolvedPath);
        }
    });
  }

  /**
   * Walks up from the path to the nearest ancestor that exists; a file yields its directory and a
   * directory yields itself. For a missing /system/xbin/newtool under an existing /system/xbin the
   * result is /system/xbin, and a relative path with no existing ancestor gives null.
   */
  static String findExistingPath(String absolutePath)
  {
    File file = new File(absolutePath);
    while ((file != null) && !(file.exists()))
    {
      file = file.getParentFile();
    }
    return (file == null) ? null: file.isFile() ? file.getParent(): file.getAbsolutePath();
  }

  /**
   * Passes straight to the remount helper; runPrivileged uses the modes rw and ro.
   */
  public static AsyncTask2 runViaBackend(String path, String mode, Consumer<Boolean> callback)
  {
    return backend.ensureMountOption(path, mode, callback);
  }

  /**
   * Reports only whether pm succeeded; its output is dropped.
   */
  public static AsyncTask2 runPmCommand(String command, boolean log, final Consumer<Boolean> callback2)
  {
    return RootShell.runShell("pm " + command, log, new Consumer<>()
    {
      @Override
        public final void accept(final StatusResult status)
        {
          callback2.accept(status.isSuccess());
        }
    });
  }

  /**
   * The argument string is appended unquoted after the uctool command. When the cache says uctool
   * is missing, the callback gets false and nothing is run.
   */
  public static AsyncTask2 runUctool(String path, final Consumer<Boolean> callback)
  {
    final String command = path;
    return commands.runCached(3, new Consumer<>()
    {
      @Override
          public final void accept(Boolean success)
          {
            if (success)
            {
              RootShell.runShell(RootShell.getUctoolCommand() + " " + command, true, new Consumer<>()
              {
                @Override
                    public final void accept(StatusResult status)
                    {
                      callback.accept(status.isSuccess());
                    }
              });
            }
            else
            {
              callback.accept(false);
            }
          }
      });
  }

  // Remounts read-write, runs the subscriber, remounts read-only, then reports the subscriber's result
  public static <Result> AsyncTask2 runPrivileged(String command, final ResultSubscriber<Result> subscriber, final Consumer<Result> callback)
  {
    final String cmd = command;
    return runViaBackend(command, "rw", new Consumer<>()
    {
      @Override
          public final void accept(Boolean granted)
          {
            // When the rw remount fails, the subscriber never runs and the callback gets null.
            if (granted)
            {
              subscriber.subscribe(new Consumer<Result>()
              {
                @Override
                    public final void accept(final Result param)
                    {
                      // The ro result is ignored, so the caller sees the subscriber's result even
                      // when restoring read-only fails.
                      RootShell.runViaBackend(cmd, "ro", new Consumer<Boolean>()
                      {
                        @Override
                            public final void accept(Boolean ignored)
                            {
                              callback.accept(param);
                            }
                      });
                    }
              });
            }
            else
            {
              callback.accept(null);
            }
          }
      });
  }
}
