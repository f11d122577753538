/*
 * Persistent store for a RunningWhiteList, bound through DataFile to the name
 * running_app_white_list.
 */
package com.ucweb.master.memboost.store.running;

import com.ucweb.data.PersistentData;
import com.ucweb.master.model.DataFile;

@DataFile(name="running_app_white_list")
public class RunningWhiteListData extends PersistentData<RunningWhiteList>
{
    protected RunningWhiteListData()
    {
        super(RunningWhiteList.class);
    }
}
