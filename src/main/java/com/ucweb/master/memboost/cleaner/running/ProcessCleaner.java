/*
 * Runs one memory boost as a state machine held in the int field state. start waits for the white
 * list and ignore list data, then loadLists launches a RunningProcessCleaner scan task, whose
 * messages and end come back through onScanMessage and onScanComplete. onScanFinished picks a
 * ProcessKiller after an asynchronous root check. performClean hands the killer the sorted
 * selected processes, and killerListener turns kill callbacks into progress and finish events.
 * Shortcut, shake and lock screen entries go from scan completion straight into cleaning, while
 * the memory page entry waits for an outside call to onScanFinished. start, pause, resume, stop
 * and the callbacks switch on state, so a call made in any other state does nothing.
 */
package com.ucweb.master.memboost.cleaner.running;

import android.os.Build;

import com.ucweb.base.collect.Consumer;
import com.ucweb.base.collect.event.Listener;
import com.ucweb.base.collect.event.Subscriber;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.data.model.ObservableSet;
import com.ucweb.master.base.androidsettings.auto.AutoExecutorClient;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.memboost.store.running.RunningWhiteList;
import com.ucweb.master.memboost.store.running.RunningWhiteListData;
import com.ucweb.master.memboost.store.running.lists.ignore.IgnoreList;
import com.ucweb.master.memboost.store.running.lists.ignore.IgnoreListData;
import com.ucweb.master.memboost.utils.cleaner.ProcessRecord;
import com.ucweb.master.memboost.utils.cleaner.running.ProcessComparator;
import com.ucweb.master.memboost.utils.cleaner.running.RunningProcess;
import com.ucweb.master.memboost.utils.cleaner.running.killer.KillListener;
import com.ucweb.master.memboost.utils.cleaner.running.killer.ProcessKiller;
import com.ucweb.master.memboost.utils.cleaner.running.killer.forcestop.ForceStopKiller;
import com.ucweb.master.memboost.utils.cleaner.running.killer.restart.RestartKiller;
import com.ucweb.master.memboost.utils.cleaner.running.killer.superboost.SuperBoostKiller;
import com.ucweb.master.utils.MemoryUtils;
import com.ucweb.master.utils.RootChecker;
import com.ucweb.master.utils.SizeFormatter;
import com.ucweb.ui.gate.DataGate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Scans running processes and kills the selected ones. state values: 0 idle, 1 waiting for lists,
 * 2 paused while waiting, 3 scanning, 4 scan canceled, 5 scan finished, 10 killer being created,
 * 11 canceled during creation, 12 cleaning, 13 kill started, 14 clean finished.
 */
public final class ProcessCleaner extends DataGate
{
    /**
     * The scan in progress; a new one is made for each run, and pause cancels it while scanning.
     */
    private RunningProcessCleaner scanTask;
    private RunningWhiteListData whiteListService;
    IgnoreListData ignoreListService;
    /**
     * Stays null until the root check in onScanFinished answers. It is reset to null after a
     * finish or cancel so the next run chooses a killer again.
     */
    ProcessKiller killer;
    /**
     * Both lists are read in loadLists. removeItem adds to whiteList and checkListener edits
     * ignoreList, and each change is saved through its service.
     */
    ObservableSet<String> whiteList;
    HashMap<String, Boolean> ignoreList;
    
    /**
     * Set to zero in loadLists; removeItem subtracts a removed item's memory only when the item
     * was really in items.
     */
    public long totalSize;
    /**
     * Recomputed by collectSelected. onFinish adds it to the cleaned total, and the shake toast
     * shows it.
     */
    public long selectedSize;
    List<RunningProcess> items = new ArrayList<RunningProcess>();
    HashMap<String, ProcessRecord> appInfos = new HashMap<String, ProcessRecord>();
    /**
     * One list reused by every collectSelected call and cleared at its start, so a list returned
     * earlier changes with each later call.
     */
    private List<RunningProcess> selectedItems = new ArrayList<RunningProcess>();
    
    public ProcessCleaner(int entry)
    {
        entryPoint = entry;
        // isDone and whenReady in start depend on these two data classes being declared here.
        setDependencies(RunningWhiteListData.class, IgnoreListData.class);
    }

    /**
     * 清理入口
     */
    int entryPoint;
    /**
     * 从查看内存界面进入
     */
    final public static int ENTRY_MEMORY_PAGE = 1;
    /**
     * 桌面快捷方式
     */
    final public static int ENTRY_SHORTCUT = 2;
    /**
     * 抖一抖清理
     */
    final public static int ENTRY_SHAKE = 3;
    /**
     * 锁屏锁住清理
     */
    final public static int ENTRY_LOCKCLEAR = 4;
    
    /**
     * Reads the current lists out of the two services, then clears totalSize and appInfos before
     * the new scan task starts to fill results.
     */
    final void loadLists()
    {
    	whiteList = ((RunningWhiteList) whiteListService.getData()).whiteList();

    	ignoreList = ((IgnoreList) ignoreListService.getData()).ignoreList();

		totalSize = 0;
    	appInfos.clear();

    	scanTask = new RunningProcessCleaner(this, (byte) 0);
    	scanTask.execute();
    }
    
    int state = 0;
    
    public final void start()
    {
    	// State 5 or 14 falls through into case 0 after resetState, so calling start on a finished
    	// run begins a fresh scan.
    	switch(state)
        {
        	case 5: // Scan finished.
        	case 14: // Clean finished.
        	{
        		resetState();
        	}
        	case 0: // Idle.
            {
                if (isDone())
                {
                	loadLists();
                	
                	dispatch(EVENT_SCAN_START, null);
                	state = 3;
                }
                else
                {
                    // The lists are not ready yet, so state 1 waits and scanCallback starts the
                    // scan once whenReady fires.
                    whiteListService = InstanceCache.getInstance(RunningWhiteListData.class);
                    ignoreListService = InstanceCache.getInstance(IgnoreListData.class);
                    
                    state = 1;
                    whenReady(scanCallback);
                }
                break;
            }
            // State 1 is restored here. Scanning begins from scanCallback, run now if the lists
            // became ready during the pause.
            case 2: // Paused while waiting for the lists.
            {
            	state = 1;
            	if (isDone())
            	{
            		scanCallback.run();
            	}
                break;
            }
        }
    }
    
    public final static int EVENT_SCAN_START = 1;
    
    /**
     * In state 1, moving to 2 makes scanCallback ignore readiness until start restores 1. In state
     * 3 the task is cancelled and state 4 makes onScanComplete report a cancel instead of a
     * finish.
     */
    public final void pause()
    {
        switch (state)
        {
            case 1: // Waiting for the lists.
            {
            	state = 2;
            	break;
        	}
            case 3: // Detecting processes.
            {
            	if (scanTask != null)
            	{
            		scanTask.cancel();
            	}
            	
            	state = 4;
            	break;
            }
        }
    }
    
    public final static int EVENT_SCAN_CANCEL = 4;
    
    /**
     * Only a finished scan or clean is torn down; during waiting, scanning or killing this call
     * does nothing.
     */
    public final void stop()
    {
        switch(state)
        {
        	case 5: // Finished.
        	case 14: // Clean finished.
        	{
        		resetState();
        		state = 0;
        		break;
        	}
        }
    }
    
    /**
     * killerListener is detached before the killer is dropped, so the old killer no longer reports
     * into this cleaner.
     */
    private void resetState()
    {
    	items.clear();
    	appInfos.clear();
    	if (killer != null)
    	{
    		killer.setListener(null);
    		killer = null;
    	}
    }
    
    /**
     * Handles a message posted by the scan task.
     */
    final void onScanMessage(CleanMessage message)
    {
        // Scan messages are forwarded only while scanning. Type 1 goes out as event 2 with the
        // payload under key 1, and type 2 goes out as event 5 with the payload under key 3. Each
        // parcel is recycled as soon as dispatch returns.
        switch (state)
        {
        	case 3: // Detecting processes.
        	{
        		if (message.type == 1)
        		{
        			PooledMap parcel = PooledMap.obtain().put(1, message.payload);
        			dispatch(2, parcel);
        			parcel.recycle();
        			break;
        		}
        		if (message.type == 2)
        		{
        			PooledMap parcel = PooledMap.obtain().put(3, message.payload);
        			dispatch(5, parcel);
        			parcel.recycle();
        		}
        		break;
        	}
        }
    }
    
    /**
     * Called when the scan task has ended.
     */
    final void onScanComplete()
    {
        // In state 3 the scan ended on its own and event 3 is sent. In state 4 a pause cancelled
        // it and a cancel event is sent instead. Both cases end in state 5.
        switch (state)
        {
        	case 3: // Detecting processes.
        	{
        		dispatch(3, null);
        		state = 5;
        		// These entries clean right after scanning.
        		if (entryPoint != ENTRY_SHORTCUT && entryPoint != ENTRY_SHAKE && entryPoint != ENTRY_LOCKCLEAR)
        		{
        			break;
        		}
        		onScanFinished();
        		break;
        	}
        	case 4: // Scan canceled.
        	{
        		dispatch(EVENT_SCAN_CANCEL, null);
        		state = 5;
        		break;
        	}
        }
    }
    
    /**
     * Runs when the list dependencies are ready, and also directly from start after a pause. In
     * state 1 it loads the lists and begins scanning; in state 4 it reports a cancel and returns
     * to idle.
     */
    private Subscriber scanCallback = new Subscriber()
    {
        public final void run()
        {
            switch(state)
            {
            	case 1: // Waiting for the lists.
            	{
            		// The lists are ready.
                	loadLists();
                	
					dispatch(EVENT_SCAN_START, null);
                	state = 3;
					break;
            	}
            	
            	case 4: // Scan canceled.
            	{
            		// Scanning canceled.
            		dispatch(EVENT_SCAN_CANCEL, null);
            		state = 0;
            		break;
            	}
            }
        }
    };
    
    public final void onScanFinished()
    {
        switch(state)
        {
        	case 5: // Scan finished.
            {
            	// The killer is chosen once per run, after an asynchronous root check. Until that
            	// check answers, state is 10, and the callback acts only in state 10 or 11.
            	if (killer == null)
	        	{
					// Killer choice: with root it is ForceStopKiller. Without root, the memory
					// page entry on Jelly Bean or later uses SuperBoostKiller when accessibility
					// is enabled. Every other case uses RestartKiller.
					RootChecker.checkRootAccess(new Consumer()
					{
						public final void accept(Object value)
						{
							if ((Boolean)value)
			    			{
			    				// Has root.
			    				killer = new ForceStopKiller();
			    			}
							else
							{
								// No root.
								if (entryPoint == ENTRY_MEMORY_PAGE && SdkVersion.atLeast(Build.VERSION_CODES.JELLY_BEAN))
								{
									// If accessible boosting is enabled, we can use SuperBoost, if not, just use the normal mode.
						    		InstanceCache.getInstance(AutoExecutorClient.class);
									boolean superBoost = AutoExecutorClient.isAccessibilityEnabled();
						    		if (superBoost)
						    		{
						    			Log2.logEvent("SuperBoost.Boost");
						    			killer = new SuperBoostKiller();
						    		}
							    	else
							    	{
							    		// Use the normal kill mode.
						    			killer = new RestartKiller();
							    	}
								}
								else
								{
									// Use the normal kill mode.
					    			killer = new RestartKiller();
								}
							}
							killer.setListener(killerListener);
							
							// Killer创建可能耗时，期间状态可能已变化
							switch (state)
							{
						    	case 10: // Will start cleaning once the killer is ready.
						    	{
							    	// Perform the clean action.
									performClean();
									state = 12;
							    	break;
								}
						    	
						    	case 11: // Canceled while the killer was being created.
						    	{
						    		// Finish the cleaning.
						    		killer.setListener(null);
						    		killer = null;
						    		
						    		dispatch(EVENT_FINISH, null);
						        	state = 14;
						    		break;
						    	}
							}
						}
					});
					// State 10 marks that the answer is still pending; resume moves it to 11, and
					// the callback then finishes without cleaning.
					state = 10;
					break;
	        	}
        		
        		// Perform the clean action.
				performClean();
				state = 12;
		    	break;
        	}
        }
    }
    
    public final static int EVENT_FINISH = 13;
    
    /**
     * Kill callbacks are honoured only in cleaning states, so reports arriving after a finish or
     * reset are ignored.
     */
    KillListener killerListener = new KillListener()
    {
		public final void onStart()
		{
		}
		
		public final void onProcessKilled(RunningProcess item)
		{
			switch (state)
			{
				case 12: // Cleaning.
				{
		            // Each killed process is reported with its memory under PKEY_SIZE.
		            PooledMap parcel = PooledMap.obtain().put(PKEY_SIZE,  item.getMemory());
		            dispatch(EVENT_CLEAN_PROGRESS, parcel);
		            parcel.recycle();
					break;
				}
			}
		}
		
		public final void onFinish()
		{
			switch (state)
			{
				case 12: // Cleaning.
				case 13:
				{
					// The cleaned total uses selectedSize as computed before the kill, not the sum
					// of the per-process reports.
					MemoryUtils.addCleanedSize(selectedSize);
					
		    		// Finish the cleaning.
		    		killer.setListener(null);
		    		killer = null;
		    		
		    		// State becomes 14 before the finish event is dispatched, so a listener that
		    		// calls stop from that event, as the shake controller does, finds a finished
		    		// state.
		    		state = 14;
		    		dispatch(EVENT_FINISH, null);
		    		break;
				}
			}
		}
    };
    
    /**
     * 一次清理数据变更的通知
     * 包含数据:
     * 	2: Long, 被清理进程的内存
     */
    public final static int EVENT_CLEAN_PROGRESS = 12;
    
    public final static int PKEY_SIZE = 2;
    
    /**
     * In state 12 the killer's startKill runs and state moves to 13, where onFinish still
     * completes the clean. In state 10, with the killer not yet chosen, state moves to 11 so the
     * root check callback ends the run without killing anything.
     */
    public final void resume()
    {
        switch(state)
        {
            case 12: // Cleaning.
            {
            	if (killer != null) killer.startKill();
            	
               	state = 13;
            	break;
            }
            
            case 10: // Will start cleaning once the killer is ready.
            {
            	state = 11;
            	break;
            }
        }
    }
    
    /**
     * Only items whose flag differs are changed.
     */
    public final void selectAll(boolean need)
    {
        for (RunningProcess v : items)
        {
            if (v.isSelected() != need)
            {
            	v.setSelected(need);
            }
        }
    }
    
    /**
     * Returns true for an empty item list.
     */
    public final boolean isAllSelected()
    {
        for (RunningProcess v : items)
        {
            if (!v.isSelected())
            {
            	return false;
            }
        }
        return true;
    }
    
    public final int getSelectedCount()
    {
    	int count = 0;
        for (RunningProcess v : items)
        {
            if (v.isSelected())
            {
            	count++;
            }
        }
        return count;
    }
    
    /**
     * Sums live selection flags on each call rather than using selectedSize, so the text follows
     * check box changes at once.
     */
    public final String getSelectedSizeText()
    {
        long size = 0;
        for (RunningProcess v : items)
        {
            if (v.isSelected())
            {
            	size += v.getMemory();
            }
        }
        return SizeFormatter.formatSize(size, true);
    }
    
    public final List<RunningProcess>getItems()
    {
    	return items;
    }
    
    public final static int EVENT_REMOVE_COMPLETE = 23;

    public final static int EVENT_IGNORELIST_CHANGED = 21;
    
    /**
     * A true value removes the package from ignoreList. A false value stores it with false, so
     * unchecking a process records its package name. The list is saved and
     * EVENT_IGNORELIST_CHANGED is sent either way.
     */
    Listener<RunningProcess, Boolean> checkListener = new Listener()
    {
		public final void onEvent(Object object, int type, Object value)
		{
			RunningProcess item = (RunningProcess) object;
			if ((Boolean)value)
			{
				ignoreList.remove(item.getPackageName());
			}
			else
			{
				ignoreList.put(item.getPackageName(), false);
			}
			ignoreListService.save();
			dispatch(EVENT_IGNORELIST_CHANGED, null);
		}
    };

    /**
     * 执行一次清理操作。
     */
	final void performClean()
	{
		// Selection is gathered first so that selectedSize matches exactly the processes passed to
		// the killer.
		collectSelected();
		killer.kill(selectedItems);
		
		// 统计清理次数
		HashMap<String, String> params = new HashMap<String, String>();
		String entry;
		switch (entryPoint)
		{
			case ENTRY_MEMORY_PAGE:
			{
				entry = "mem_page";
				break;
			}
			case ENTRY_SHORTCUT:
			{
				entry = "shortcut";
				break;
			}
			case ENTRY_SHAKE:
			{
				entry = "shake";
				break;
			}
			case ENTRY_LOCKCLEAR:
			{
				entry = "lock_clean";
				break;
			}
			default:
			{
				entry = "unknown";
				break;
			}
		}
		params.put("boost.entry", entry);

		String type;
		// Killer type codes 1, 2 and 3 map to names; any other code is logged as unknown.
		switch(killer.getType())
		{
			case 1:
			{
				type = "common";
				break;
			}
			case 2:
			{
				type = "root";
				break;
			}
			case 3:
			{
				type = "forcestop";
				break;
			}
			default:
			{
				type = "unknown";
				break;
			}
		}
		params.put("boost.type", type);
		Log2.logEventWithParams("memory.boost", params);
	}
	
	/**
	 * Rebuilds selectedItems and selectedSize from the selection flags, then sorts with
	 * ProcessComparator(false).
	 */
	public final List<RunningProcess> collectSelected()
	{
		selectedItems.clear();
	    selectedSize = 0;
		for (RunningProcess v : items)
		{
			if (v.isSelected())
			{
				selectedItems.add(v);
				selectedSize += v.getMemory();
			}
		}
		
		// Sort the selected items.
		Collections.sort(selectedItems, new ProcessComparator(false));
		
		return selectedItems;
	}

	/**
	 * The package is added to the white list and saved even when pf was not in items, and
	 * EVENT_REMOVE_COMPLETE is sent after the save.
	 */
	public final void removeItem(RunningProcess pf)
	{
	    if (items.remove(pf))
	    {
	        totalSize -= pf.getMemory();
	    }

	    whiteList.add(pf.getPackageName());

	    whiteListService.save();

	    dispatch(EVENT_REMOVE_COMPLETE, null);
	}
}
