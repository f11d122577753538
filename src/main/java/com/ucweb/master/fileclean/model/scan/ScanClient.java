/*
 * Client side of the scan daemon. The public methods send command codes with a caller-chosen id,
 * and onDaemonMessage turns the service's replies back into PooledMap events on the source
 * returned by ensureProcess. ScanService.handleEvent treats code 0 as a full scan, 4 as a standard
 * scan, and 1 and 5 as stopping the scan whose result code equals the id.
 */
package com.ucweb.master.fileclean.model.scan;

import android.os.Bundle;

import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.master.daemon.DaemonModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public  class ScanClient extends DaemonModule<ScanService> {
  public static final AtomicInteger requestIds;
  /**
   * Created on the first ensureProcess call; events 1 (item found) and 2 (scan finished) are fired
   * on it.
   */
  private ObjectEventSource sender;

  protected ScanClient() {
    super(ScanService.class);
  }

  public final void startScan(int id) {
    this.sendCommandWithArg(0, id);
  }

  public final void stopScan(int id) {
    this.sendCommandWithArg(1, id);
  }

  public final void startStandardScan(int id) {
    this.sendCommandWithArg(4, id);
  }

  public final void cancelScan(int id) {
    this.sendCommandWithArg(5, id);
  }

  @Override
  protected final void onDaemonMessage(int arg, int resultCode, Bundle bundle) {
    PooledMap map;
    // Message 2 carries one found item and 3 the end of a scan; resultCode is the task's result
    // code, stored under key 12.
    switch(arg) {
      case 2:
        // Rebuild the found item from the bundle sent by the scan service
        map = PooledMap.obtain().put(12, resultCode)
            .put(11, bundle.getInt("KEY_ITEM_TYPE"))
            .put(5, bundle.getLong("KEY_RULE_ID"))
            .put(6, bundle.getLong("KEY_TAG_ID"));

        String pkgName = bundle.getString("KEY_PKG");
        // Package, alias and path entries are added only when present, under the keys
        // ScanService.eventFired reads: 0, 7 and 13.
        if (!StringUtils.isBlank(pkgName)) {
          map.put(0, pkgName);
        }

        String[] pkgAlises = bundle.getStringArray("KEY_PKG_ALIAS");
        if (pkgAlises != null) {
          ArrayList<String> aliasList = new ArrayList<>();
          Collections.addAll(aliasList, pkgAlises);
          map.put(7, aliasList);
        }

        String[] privatePath = bundle.getStringArray("KEY_RULE_PATH_LIST");
        if (privatePath != null) {
          ArrayList<String> pathList = new ArrayList<>();
          Collections.addAll(pathList, privatePath);
          map.put(13, pathList);
        }

        ObjectEventSource.fireIfPresent(sender, this, 1, map);
        // The map is recycled right after firing, so listeners must copy anything they keep.
        map.recycle();
        break;
      case 3:
        map = PooledMap.obtain().put(12, resultCode);
        ObjectEventSource.fireIfPresent(sender, this, 2, map);
        map.recycle();
        break;
      default:
        Preconditions.assertThat(false, "");
    }
  }

  public final ObjectEventSource ensureProcess() {
    if (this.sender == null) {
      this.sender = new ObjectEventSource();
    }

    return this.sender;
  }

  static {
    requestIds = new AtomicInteger(1);
  }
}
