/*
 * Serializable set of strings at version 0. systemApps creates a HashSet with initial capacity 500
 * on first access and returns it as a Collection, never null.
 */
package com.ucweb.master.memboost.store.running.lists.system;

import com.ucweb.data.SerializableData;

import java.util.Collection;
import java.util.HashSet;

public class SystemAppList extends SerializableData
{
    private HashSet<String> systemApps;

    @Override
    protected int version()
    {
        return 0;
    }

    public Collection<String> systemApps()
    {
        if (systemApps == null)
            systemApps = new HashSet<String>(500);

        return systemApps;
    }
}
