/*
 * Persistent store for an IgnoreList, bound through DataFile to the name running_app_ignore_list.
 */
package com.ucweb.master.memboost.store.running.lists.ignore;

import com.ucweb.data.PersistentData;
import com.ucweb.master.model.DataFile;

@DataFile(name="running_app_ignore_list")
public class IgnoreListData extends PersistentData<IgnoreList>
{
    protected IgnoreListData()
    {
        super(IgnoreList.class);
    }
}
