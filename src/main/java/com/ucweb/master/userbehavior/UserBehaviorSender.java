/*
 * Decides whether collected user events are uploaded and reports the outcome on its worker event
 * source. send() returns early with flag 1 without wifi or inside the back-off interval. Otherwise
 * it starts loading the event file, and taskListener runs once it is loaded, builds the request,
 * records the newest event time and starts the upload. resultListener then resets or grows the
 * back-off counter, promotes the recorded time on success and fires 2 on success or 3 on failure.
 */
package com.ucweb.master.userbehavior;

import com.ucweb.analytics.FlurryAnalytics;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.prefs.ConfigStore;
import com.ucweb.master.model.UserInfoDataStore;
import com.ucweb.master.statistic.StatisticPrefs;
import com.ucweb.master.statistic.UserEventFile;
import com.ucweb.master.statistic.UserEventStore;
import com.ucweb.master.toggle.ToggleHelper;
import com.ucweb.net.events.EventRecord;
import com.ucweb.net.events.EventUploadRequest;

import java.util.List;

public class UserBehaviorSender {
	static final String TAG = UserBehaviorSender.class.getName();

    /**
     * Base back-off interval of one hour in milliseconds.
     */
    static private long intervalMillis = 3600000;
	
	private ObjectEventSource worker;

	/** What send() set up for taskListener: after state 6, InstanceCache hands out new ones. */
	private UserEventFile binary;
	private UserBehaviorUploader uploader;
	
	public final ObjectEventSource getWorker() {
		if (worker == null) {
			worker = new ObjectEventSource();
		}
		return worker;
	}
	
	private UserBehaviorSender() {
	}
		
	public final void send(String apiUrl) {
		if (!ToggleHelper.isWifiConnected()) {
			getWorker().fire(1);
		} else {
			// A stored time of 0 skips the interval check, so an upload is attempted.
			long lastTriggerTime = InstanceCache.getInstance(ConfigStore.class).getLastSendTime();
			long defer = InstanceCache.getInstance(ConfigStore.class).getCounter();
			// the interval doubles with every failed upload
			long interval = (long) Math.pow(2, defer) * intervalMillis;
			// Example: counter 2 gives an interval of 4 × 3,600,000 = 14,400,000 ms, so a send
			// three hours (10,800,000 ms) after the last one fires 1 and returns. Math.abs makes a
			// stored time ahead of the clock count by its distance.
			if (lastTriggerTime > 0 && Math.abs(System.currentTimeMillis() - lastTriggerTime) < interval) {
				getWorker().fire(1);
			} else {
				uploader = InstanceCache.getInstance(UserBehaviorUploader.class);
				uploader.setKey(apiUrl);
		    	binary = InstanceCache.getInstance(UserEventFile.class);
		    	// The listener is added before load() so the load's completion reaches it.
		    	binary.getListener().add(taskListener);
				if (!binary.isLoaded()) {
					binary.load();
				}		        
			}
		}
	}
	
	Subscriber taskListener = new Subscriber() {
		@Override
	    public final void run() {
	    	
	    	List<EventRecord> events = ((UserEventStore) binary.getData()).events();
	    	if (!events.isEmpty()) {
	    		EventUploadRequest request = new EventUploadRequest();
	    		request.setEvents(events);
	    		request.setUserToken(InstanceCache.getInstance(UserInfoDataStore.class).loadUserInfo());
	    		
	    		// find the newest event time, and save it
	    		long newestTime = 0;
	    		for (EventRecord event : events) {
	    			// Example: log times 5, 9 and 7 leave newestTime at 9.
	    			if (event.getLogTime() >= newestTime) {
	    				newestTime = event.getLogTime();
	    			}
	    		}
	    		InstanceCache.getInstance(StatisticPrefs.class).setSendTime(newestTime);
				FlurryAnalytics.startTimedEvent("server.userbehavior.upload");
	    		// The result listener is added for each upload and removed at the end of
	    		// resultListener.
	    		uploader.getCache().add(resultListener);
	    		uploader.upload(request);
		    } else {
		    	getWorker().fire(1);
		    }
	    	
	    	// Removed after one run so later loads of the same file do not start another upload.
	    	binary.getListener().remove(taskListener);
	    }
	};
	
	
	EventListener resultListener = new EventListener() {
	    @Override
	    public final void onEvent(Object source, int eventFlag, Object data) {
	        
	        PooledMap dataMap = (PooledMap) data;
	        boolean uploaded = false;
	        switch (eventFlag) {
	        	// upload completed
	        	case 1: {
	        		// Key 2 holds the server's error code; a missing value reads as 0 and counts
	        		// as success.
	        		int errorCode = PooledMap.takeValue(dataMap, 2, Integer.valueOf(0)).intValue();
					uploaded = errorCode == 0;
					if (uploaded) {
						InstanceCache.getInstance(ConfigStore.class).saveLastSendTime(System.currentTimeMillis());
						// Resetting the counter brings the next interval back to one hour.
						InstanceCache.getInstance(ConfigStore.class).resetCounter();
						long deferTime = InstanceCache.getInstance(StatisticPrefs.class).getSendTime();
						InstanceCache.getInstance(StatisticPrefs.class).setUploadTime(deferTime);
						getWorker().fire(2);
						break;
					}
					// A nonzero error code in the response body falls through to the failure below.
	        	}
	        	default: {
					// Each failure adds one to the counter, doubling the next interval; this
					// covers transport failure (flag 2) and any other flag.
					InstanceCache.getInstance(ConfigStore.class).incrementCounter();
					getWorker().fire(3);
	        		break;
	        	}
	        }
            // Only flags 1 and 2 end the timed event started before the upload.
            switch (eventFlag) {
                // upload completed or failed
                case 1:
                case 2:
                {
                    saveServerResult("server.userbehavior.upload", uploaded);
                    break;
                }
            }
	        // Clears every listener on the uploader's cache, not only resultListener.
	        InstanceCache.getInstance(UserBehaviorUploader.class).getCache().clear();
	    }
	};
	
	// records the server result of an action
	public static void saveServerResult(String action, boolean success) {
		Log2.endTimedEventWithArgs(action, "server.ret", Boolean.toString(success));
	}
}
