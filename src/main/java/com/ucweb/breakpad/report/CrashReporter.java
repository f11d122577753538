/*
 * Packages a Java Throwable, with pid, tid, app state and extra key/value text, into a start
 * intent for BreakpadService, which writes the log and uploads pending files. startService2 starts
 * the same service with no extras, so it only uploads files already waiting.
 */
package com.ucweb.breakpad.report;

import android.content.Context;
import android.content.Intent;

import com.ucweb.base.AppContext;
import com.ucweb.base.app.App;
import com.ucweb.breakpad.InfoHelper;
import com.ucweb.breakpad.service.BreakpadService;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * 这个类是Crash汇报的接口类,
 * 把crash信息转交给BreakpadService进行处理.
 */
public class CrashReporter {
	private final static String TAG = CrashReporter.class.getName();
	// Until setCallback replaces it, the app state is App's state number.
	static private CrashCallback callback = new CrashCallback() {
		@Override
		protected String getAppState() {
			return Integer.toString(App.appState.getState());
		}
	};
	
	/**
	 * Replaces the source of app state for every later report.
	 */
	public static void setCallback(CrashCallback cb) {
		callback = cb;
	}
	
	/**
	 * Hands a Java exception to BreakpadService as a start request carrying traces. The app state
	 * comes from the callback.
	 */
	public static void reportException(Throwable e){	
		
		Context c = AppContext.getAppContext();
		Intent intent = new Intent(c, BreakpadService.class);
		// Read back by CrashLogWriter for the log's Basic Information line.
		intent.putExtra("com.ucweb.breakpad.crash_pid", android.os.Process.myPid());
		intent.putExtra("com.ucweb.breakpad.crash_tid", android.os.Process.myTid());
		intent.putExtra("com.ucweb.breakpad.crash_type", "java");
		intent.putExtra("com.ucweb.breakpad.app_state", callback.getAppState());
		intent.putExtra("com.ucweb.breakpad.additional_kvs", InfoHelper.getAdditionalKvs());
		
		ArrayList<String> traces = new ArrayList<String>();
		traces.add("Back traces starts.\n");
		String msg = e.getLocalizedMessage();		
		// Null messages are written as "NULL" so each line is still present.
		traces.add("LocalizedMessage: " + ((msg==null)?"NULL":msg) + "\n");
		msg = e.getMessage();		
		traces.add("Message: " + ((msg==null)?"NULL":msg) + "\n");		
		msg = e.toString();
		traces.add("Type: " + ((msg==null)?"NULL":msg) + "\n");
		
		OutputStream outputStream = new ByteArrayOutputStream();
		// The whole stack trace is printed into a memory buffer and added as one list element.
		e.printStackTrace(new PrintStream(outputStream));
		traces.add(outputStream.toString());
		
		traces.add("Back traces ends.\n");
		
		// The presence of this key is what sends the delegate down the log-writing path.
		intent.putStringArrayListExtra("com.ucweb.breakpad.app_statck_traces", traces);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {	    	
	    	// A failure to start the service is swallowed.
	    	c.startService(intent);
	    } catch(Exception exception){	 
	    }	 
	}
	
	static public void startService2() {
		Context c = AppContext.getAppContext();
		// Without the traces extra the delegate skips log writing and only uploads pending files,
		// then stops.
		Intent intent = new Intent(c, BreakpadService.class);
	    try {
	    	c.startService(intent);
	    } catch(Exception e){	 
	    }	 
	}	
}
