package org.chromium.base.library_loader;

import android.content.Context;

/**
   Background thread that clears the extracted native libraries. 
*/
final class ExtractionThread extends Thread {
  private final Context context;
  ExtractionThread(Context context) {
    this.context = context;
  }

  @Override
  public final void run() {
    // This only deletes the lib directory on this thread. Nothing is extracted here.
    NativeLibraryExtractor.clearLibraryDir(context);
  }
}
