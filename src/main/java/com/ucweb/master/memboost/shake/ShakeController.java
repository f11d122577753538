/*
 * Works as a daemon worker that turns a shake of the phone into a process clean. start registers
 * an accelerometer listener and a screen on/off receiver, then reads sensitivity settings. In
 * state 1 each sample is compared with the stored previous sample, and a big enough change starts
 * a ProcessCleaner with the shake entry and moves to state 2. In state 2 samples are ignored until
 * the cleaner's finish event shows a toast, stops the cleaner, fires dialogHelper and returns to
 * state 1. handleEvent maps commands 11, 12 and 13 to start, shutdown and settings reload.
 */
package com.ucweb.master.memboost.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.text.Html;

import com.ucweb.base.AppContext;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.collect.event.PublicSignal;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.BackupConfig;
import com.ucweb.master.boostbox.BoostBoxToast;
import com.ucweb.master.daemon.DaemonWorker;
import com.ucweb.master.memboost.cleaner.running.ProcessCleaner;
import com.ucweb.master.utils.SizeFormatter;

import mobi.uclean.R;

public class ShakeController extends DaemonWorker
{
	int state = 0;
	
	SensorManager sensorManager;
	/**
	 * The stored previous sample; all zeros means there is nothing to compare against yet.
	 */
	float lastX, lastY, lastZ;
	
	long lastShakeTime;
	/**
	 * Time of the last sample actually checked; samples less than 200 ms after it are skipped.
	 */
	long lastCheckTime;
	
	/**
	 * 检测到的一个抖动与下一个最小允许时间差，它能间接控制灵敏度，越小越灵敏。
	 */
	int interval;
	
	/**
	 * 抖动后是否震动一下。
	 */
	boolean vibrate;
	
	/**
	 * 三个维度之差之和，它能直接控制灵敏度，越小越灵敏。
	 */
	int threshold;
	
	/**
	 * Made once, on the first shake, and reused for later shakes.
	 */
	ProcessCleaner cleaner;
	
	SensorEventListener sensorListener = new SensorEventListener()
	{
		public final void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
		
		public final void onSensorChanged(SensorEvent event)
		{
			boolean postHandled = false;
			switch (state)
			{
				case 1: // Listening idle, occasionally check acceleration.
				{
    				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
    				{
    					// Compute the delta values.
    					long curr = System.currentTimeMillis();
    					long delta = (curr - lastShakeTime);
    					// Example: with interval 3000 ms and a shake at t=10000, no sample is
    					// checked before t=13000, and even then only one sample every 200 ms.
    					if (delta < interval || curr - lastCheckTime < 200) return;
    					
    					// Acquire the acceleration.
    					float x = event.values[0];
    					float y = event.values[1];
    					float z = event.values[2];
    					
    					// Detect acceleration variation.
    					if ((lastX != 0 || lastY != 0 && lastZ != 0) && (Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ) > threshold))
    					{
    						// Do action here.
    						if (vibrate)
    						{
    							Vibrator v = (Vibrator) AppContext.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
	    						if (v == null)
	    						{
    								v = (Vibrator) AppContext.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
	    						}
    							v.vibrate(100);
    						}
    						
    						if (cleaner == null)
    						{
    							cleaner = new ProcessCleaner(ProcessCleaner.ENTRY_SHAKE);
    							cleaner.getObserver().addListener(cleanCallback);
    						}
    						// 开启抖动清理服务。
    	    				cleaner.start();
    	    				lastShakeTime = System.currentTimeMillis();
    	    				// 记下抖动的时间。
    	    				PrefsUtils.getPrefs("lock_clean").edit().putLong("shake_timespace", lastShakeTime).commit();
    	    				
    	    				// Reset position.
    						lastX = 0;
    						lastY = 0;
    						lastZ = 0;
    						
    						// State 2 stops sample handling until the cleaner reports that it has
    						// finished.
    						state = 2;
    						postHandled = true;
    					}
    					// The stored sample moves forward only when no shake fired.
    					if (!postHandled)
    					{
    						lastX = x;
    						lastY = y;
    						lastZ = z;
    					}
    					lastCheckTime = curr;
    				}
    				break;
				}
			}
		}
	};
	
	/**
	 * Keeps the accelerometer off while the screen is off and turns it back on at screen on, in
	 * both the listening and acting states.
	 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver()
	{
		public final void onReceive(Context context, Intent intent)
		{
			switch (state)
			{
				case 1: // Listening.
				case 2: // Acting (Waiting clean finish).
				{
					if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
					{
						// Reopen the accelerometer.
						sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
					}
					else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
					{
						// Close the accelerometer.
						sensorManager.unregisterListener(sensorListener);
					}
					break;
				}
			}
		}
	};
	
	EventListener cleanCallback = new EventListener()
	{
		public final void onEvent(Object sender, int type, Object data)
		{
			switch (type)
			{
				case ProcessCleaner.EVENT_FINISH:
				{
					// Reset the shake controller state.
					switch(state)
					{
						case 2: // Acting (Waiting clean finish).
						{
							// Toast the result: cleaned 10.2 MB. 
		    				BoostBoxToast.makeText(Html.fromHtml(AppContext.getResources().getString(R.string.clear_cache_result, SizeFormatter.formatSize(cleaner.selectedSize, true)))).show();
    						// Works here because the cleaner is already in state 14 when it sends
    						// EVENT_FINISH.
    						cleaner.stop();
    						
    						PublicSignal.fireOn(dialogHelper);
    						
	    					state = 1;
    						break;
						}
					}
				}
				break;
			}
		}
	};
	
	PublicSignal dialogHelper;
	/**
	 * Created on first request and then reused.
	 */
	public final PublicSignal getDialogHelper()
	{
		if (dialogHelper == null)
		{
			dialogHelper = new PublicSignal();
		}
		return dialogHelper;
	}
	
	public final void start()
	{
		switch(state)
		{
			case 0: // IDLE
			{
				sensorManager = (SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE);
				sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
				
				loadPreferences();
				
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				AppContext.getAppContext().registerReceiver(screenReceiver, filter);
				state = 1;
				break;
			}
		}
	}
	
	private void loadPreferences()
	{
		SharedPreferences prefs = PrefsUtils.getPrefs("lock_clean");
		// threshold is 60 minus the pollIntervals entry at the saved index (default 2), so a
		// larger entry gives a smaller threshold and a more sensitive shake.
		threshold = 60 - BackupConfig.pollIntervals[prefs.getInt("seekbar_sensitivity", 2)];
		// The retryIntervals entry at the saved index (default 1) is in seconds and is multiplied
		// by 1000 to get milliseconds.
		interval = BackupConfig.retryIntervals[prefs.getInt("shake_seekbar_timespace", 1)] * 1000;
		vibrate = prefs.getBoolean("shake_checkbox_vibrate", true);
	}
	
	@Override
	protected final void handleEvent(int event, int arg)
	{
		switch (event)
		{
			case 11: // Launched.
			{
				start();
				break;
			}
			
			case 12: // Shutdown.
			{
				switch(state)
				{
					case 1: // Listening.
					case 2: // Acting (Waiting clean finish).
					{
						// Terminate the accelerometer.
						if (sensorManager != null)
						{
							sensorManager.unregisterListener(sensorListener);
						}
						
						// Unregister receiver.
						AppContext.getAppContext().unregisterReceiver(screenReceiver);

    					// Back in state 0, a later launch command can register everything again.
    					state = 0;
					}
					break;
				}
				break;
			}
			
			case 13: // Reload the preferences.
			{
				switch(state)
				{
					case 1: // Listening.
					case 2: // Acting (Waiting clean finish).
					{
						// Settings are reloaded only while the worker is running; when idle, start
						// reads them anyway.
						loadPreferences();
						break;
					}
				}
				break;
			}
		}
	}
}
