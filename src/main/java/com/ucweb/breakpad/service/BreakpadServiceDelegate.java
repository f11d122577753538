/*
 * Runs the crash service's lifecycle: on attach it installs an executable ziptool, and on the
 * first start it writes a log if the intent carries traces, uploads pending files and posts a
 * stop. Only the first start request after attach is acted on. On detach it clears that flag and
 * kills the process.
 */
package com.ucweb.breakpad.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.app.AppService;
import com.ucweb.base.app.ServiceBase;
import com.ucweb.base.platform.AssetCopier;
import com.ucweb.breakpad.InfoHelper;

import java.io.IOException;

public class BreakpadServiceDelegate extends AppService {
  static final String TAG = BreakpadServiceDelegate.class.getSimpleName();

  /**
   * Posted on the main looper to stop the service after each handled start.
   */
  private final Runnable stopRunnable = new StopServiceTask(this);
  
  ServiceBase service;
  private boolean started;
    
    public BreakpadServiceDelegate(ServiceBase service) {
        super(BreakpadServiceBase.class);
        this.service = service;
    }

    @Override
    @TargetApi(9)
    public final void onAttached() {
    	// Lifts the thread policy so the disk, process and network work done on the calling thread
    	// passes StrictMode.
    	if (Build.VERSION.SDK_INT > 9) {
    	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	    StrictMode.setThreadPolicy(policy); 
    	}
    	
    	// CrashLogWriter runs this binary to compress each log, so it must exist and be executable
    	// first.
    	AssetCopier.copyAsset("ziptool", InfoHelper.getZiptoolPath(), false);   	
    	
    	try {
    		// waitFor ensures the mode change has finished before attach returns.
    		Runtime.getRuntime().exec(new String[]{"chmod", "755", InfoHelper.getZiptoolPath()}).waitFor();
    	} catch (InterruptedException e) {
    	} catch (IOException e) {
    	}
  }

  @Override
  public final IBinder onBind() {
    return null;
  }

  @Override
  public final int onStartCommand(Intent intent) {
   // Later start requests are ignored until onDetached clears the flag.
   if (!started) {
	      started = true;
	      if (intent == null) {
	        MainLooperScheduler.post(stopRunnable);
	      } else if (!intent.hasExtra("com.ucweb.breakpad.app_statck_traces") || CrashLogWriter.handleCrashIntent(intent)) {    	  
		    	CrashFileUploader.uploadPendingCrashFiles();
		    	MainLooperScheduler.post(stopRunnable);
	      } else {
	        MainLooperScheduler.post(stopRunnable);
	      }
	    }
	    return Service.START_NOT_STICKY;
  }

  @Override
  public final void onDetached() {
    started = false;

    try {
      // Kill the service process.
      android.os.Process.killProcess(android.os.Process.myPid());
    } catch (Exception e) {
    }
  }

}
