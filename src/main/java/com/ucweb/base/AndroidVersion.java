package com.ucweb.base;

import android.os.Build;

/**
 * Read once when the class loads, then fixed for the rest of the process.
 */
public final class AndroidVersion {
  /** Version of current Android as an int. */
  public static final int sdkInt = Build.VERSION.SDK_INT;
}
