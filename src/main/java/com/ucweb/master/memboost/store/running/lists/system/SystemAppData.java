/*
 * Persistent store for a SystemAppList, bound through DataFile to the name system_app_data.
 */
package com.ucweb.master.memboost.store.running.lists.system;

import com.ucweb.data.PersistentData;
import com.ucweb.master.model.DataFile;

@DataFile(name = "system_app_data")
public class SystemAppData extends PersistentData<SystemAppList>
{
    protected SystemAppData()
    {
        super(SystemAppList.class);
    }
}
