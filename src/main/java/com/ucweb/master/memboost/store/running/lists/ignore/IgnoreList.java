/*
 * Serializable map, at version 0, from strings to Boolean flags. ignoreList creates the HashMap on
 * first access, so callers never receive null.
 */
package com.ucweb.master.memboost.store.running.lists.ignore;

import com.ucweb.data.SerializableData;

import java.util.HashMap;

public class IgnoreList extends SerializableData
{
  private HashMap<String, Boolean> ignoreList;

    @Override
    protected int version()
    {
      return 0;
    }

    public HashMap<String, Boolean> ignoreList()
    {
      if (ignoreList == null)
        ignoreList = new HashMap();

      return ignoreList;
    }
}
