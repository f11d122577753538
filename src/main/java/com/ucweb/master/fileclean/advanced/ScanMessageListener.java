/*
 * Turns scan messages from the ScanClient process into CleanItem groups for the controller. A
 * message whose request id under key 12 differs from currentTaskId is dropped; event 1 carries
 * results and event 2 ends the scan. Rule results (types 1 and 2) group paths by rule id, filter
 * out excluded folders and measure regular files at once. Package results (type 0) group paths by
 * package name and leave measuring to the loader. Groups wait in resultItems until a loader takes
 * them, and the end message hands over the rest and resumes the controller at step 4.
 */
package com.ucweb.master.fileclean.advanced;

import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.base.file.FileUtils;
import com.ucweb.master.fileclean.model.CleanItem;
import com.ucweb.base.platform.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class ScanMessageListener
        implements EventListener
{

    final AdvancedCleanController controller;

    ScanMessageListener(AdvancedCleanController controller1)
    {
        controller = controller1;
    }

    @Override
    public final void onEvent(Object source, int i, Object data)
    {
        PooledMap message = (PooledMap)data;
        int type = message.getOrDefault(12, Integer.valueOf(-1)).intValue();

        AdvancedCleanController parentHandler = controller;
        int s = parentHandler.currentTaskId;
        // Replies to another request, such as the standard clean's, are ignored.
        if (type != s) {
            return;
        }
        switch(i)
        {
        case 1:
        {
            // Key 11 gives the result type, which also becomes the type of any newly created
            // group.
            final int iType = message.getOrDefault(11, Integer.valueOf(-1)).intValue();
            switch(iType){
            case 1:
            case 2:
            {
            	ArrayList<String> paths = (ArrayList<String>)message.getOrDefault(13, null);
            	if(paths != null){
            		ArrayList<String> filteredPaths = new ArrayList<String>();
            		for(String path : paths){
            			// Blank paths are kept; only non-blank paths that match an excluded folder
            			// are dropped.
            			if(StringUtils.isBlank(path) || !controller.isExcluded(path))
            				filteredPaths.add(path);
            		}
            		// When every path is excluded, the first path still goes to addScannedSize
            		// with 0 bytes, so progress shows it.
            		if(filteredPaths.isEmpty()){
            			controller.addScannedSize(0L, paths.get(0));
            			break;
            		}
            		long ruleId = (Long) message.get(5);
                    long tagId = (Long) message.get(6);
                    long addedSize = 0L;
                    CleanItem cleanItem;
                    // Looks up the group with the same rule id in extra 5, and creates one that
                    // also records the tag id if none exists.
                    Iterator<CleanItem> groups = parentHandler.resultItems.iterator();
                    do{
                    	if(!groups.hasNext()){
                    		cleanItem = null;
                    		break;
                    	}
                    	cleanItem = groups.next();
                    }while(cleanItem.getExtra(5, Long.valueOf(-1L)).longValue() != ruleId);
                    if(cleanItem == null){
                    	cleanItem = new CleanItem(iType);
                    	cleanItem.putExtra(5, Long.valueOf(ruleId));
                    	cleanItem.putExtra(6, Long.valueOf(tagId));
                    	parentHandler.resultItems.add(cleanItem);
                    }
                    Iterator<String> pathIterator = filteredPaths.iterator();
                    while(pathIterator.hasNext()){
                    	String path = pathIterator.next();
                    	CleanItem item = new CleanItem(3);
                        item.putExtra(4, path);
                        item.getObservers().addListener(parentHandler.selectionListener);
                        // Only regular files are measured here; other paths keep no size, so the
                        // loader measures them later.
                        if(FileUtils.isRegularFile(path)){
                            long fileSize = FileUtils.getTotalSize(path);
                            item.putExtra(3, Long.valueOf(fileSize));
                            addedSize += fileSize;
                        }
                        cleanItem.addChild(item);
                    }
                    if(addedSize > 0L){
                    	cleanItem.putExtra(3, Long.valueOf(cleanItem.getExtra(3, Long.valueOf(0L)).longValue() + addedSize));
                    }
                    // Reports just the bytes measured in this message, with the first kept path as
                    // the current path.
                    parentHandler.addScannedSize(addedSize, filteredPaths.get(0));
            	}
            	break;
            }
            case 0:
            {
            	String str = message.getOrDefault(0, "");
            	if(StringUtils.isBlank(str)){
            		break;
            	}
            	CleanItem group;
            	// Package names match ignoring case. A new group also stores the message's key 7
            	// value, which the loader uses to look up app info.
            	Iterator<CleanItem> iter = parentHandler.resultItems.iterator();
            	do{
               		if(!iter.hasNext()){
               			group = null;
               			break;
               		}
               		group = iter.next();
               	}while(!group.getExtra(0, "").equalsIgnoreCase(str));
            	if(group == null){
            		group = new CleanItem(0);
            		group.putExtra(0, str);
            		group.putExtra(7, message.get(7));
            		parentHandler.resultItems.add(group);
            	}
            	long tagId = (Long) message.get(6);
            	Collection<String> paths = (Collection<String>)message.getOrDefault(13, null);
            	if(paths == null){
            		break;
            	}
            	for(String path : paths){
            		CleanItem item2add = new CleanItem(3);
                    item2add.putExtra(5, message.get(5));
                    item2add.putExtra(4, path);
                    item2add.putExtra(6, Long.valueOf(tagId));
                    item2add.getObservers().addListener(parentHandler.selectionListener);
                    group.addChild(item2add);
            	}
            	// When a message targets a group other than the oldest waiting one, that oldest
            	// group goes to a loader and leaves resultItems. For example, results for A then B
            	// start A's loader as soon as B's first message arrives.
            	CleanItem item = (CleanItem)parentHandler.resultItems.get(0);
            	if(item != group){
            		parentHandler.runTask(item);
            		parentHandler.resultItems.remove(item);
            	}
            	break;
            }
            default:
            	break;
            }
            break;
        }
        //扫描结束
        case 2:
        	// Clearing currentTaskId makes later messages of this scan fail the id check and lets
        	// step 6 skip the stop request.
        	parentHandler.scanning = false;
        	parentHandler.currentTaskId = -1;
        	// Every untaken group goes to a loader before step 4 runs, so runningTasks already
        	// holds them when step 4 checks it.
        	for(CleanItem resultItem : parentHandler.resultItems){
        		parentHandler.runTask(resultItem);
        	}
        	parentHandler.resultItems.clear();
        	parentHandler.step = 4;
        	parentHandler.runStateMachine(0);
            break;
        default:
            Preconditions.assertThat(false, "");
            break;
        }
    }
}
