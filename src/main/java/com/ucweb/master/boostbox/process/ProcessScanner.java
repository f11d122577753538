package com.ucweb.master.boostbox.process;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;

import com.ucweb.base.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds one record of type T per package, first from running app processes and then from running
 * services.
 */
public final class ProcessScanner<T extends ProcessRecord> {
    private ProcessFilter<T> filter;
    List<RunningAppProcessInfo> runningAppProcesses;
    List<RunningServiceInfo> runningServices;
    private boolean stopped;
    private Class<T> type;

    public ProcessScanner(Class<T> type) {
        this.type = type;
        this.stopped = false;
    }

    public final List<T> scan() {
        HashMap<String, ProcessRecord> hashMap;
        List<T> appList;
        List<T> serviceList;
        // Both passes share this map, so a service of a package already seen as an app process
        // merges into that record instead of creating a second one.
        hashMap = new HashMap();
        appList = collect(new AppProcessIterator(this), hashMap);
        serviceList = collect(new ServiceIterator(this), hashMap);
        // Records first seen as app processes come first, followed by packages seen only through
        // services.
        appList.addAll(serviceList);
        return appList;
    }

    private T createInstance() {
        try {
            // T needs an accessible no-argument constructor. Any failure gives null.
            return (T) this.type.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    private List<T> collect(ProcessIterator theIterator, HashMap<String, ProcessRecord> hashMap) {
        List<T> beans = new ArrayList();
        String selfPkgName = AppContext.getAppContext().getPackageName();
        while (theIterator.advance() && !this.stopped) {
            String pkgName = theIterator.getPackageName();
            // This app's own package is never recorded.
            if (!selfPkgName.equals(pkgName)) {
                if (hashMap != null) {
                    ProcessRecord existingRecord = (ProcessRecord) hashMap.get(pkgName);
                    if (existingRecord != null) {
                        // Same package seen before: merge into its record
                        theIterator.attachExisting(existingRecord);
                        continue;
                    }
                }
                if (this.filter != null) {
                    theIterator.getProcessName();
                    if (!this.filter.accept()) {
                        continue;
                    }
                }
                T bean = createInstance();
                theIterator.recordNew(bean);
                beans.add(bean);
                if (hashMap != null) {
                    // Mapping the new record lets later entries for the same package merge into
                    // it.
                    hashMap.put(pkgName, (ProcessRecord) beans.get(beans.size() - 1));
                }
            }
        }
        return beans;
    }
}
