/*
 * Serializable holder, at version 0, for a set of strings. whiteList creates the ObservableSet on
 * first access, so it never returns null.
 */
package com.ucweb.master.memboost.store.running;

import com.ucweb.data.SerializableData;
import com.ucweb.data.model.ObservableSet;

public class RunningWhiteList extends SerializableData
{
    private ObservableSet<String> whiteList;

    @Override
    protected int version()
    {
        return 0;
    }

    public ObservableSet<String> whiteList()
    {
        if (whiteList == null)
            whiteList = new ObservableSet();

        return whiteList;
    }
}
