/*
 * Fetches a QueryResult from the dispatcher URL kept in the default preferences and reports it on
 * an event source created on first request. query does nothing while a fetch is outstanding, and
 * onComplete clears the fetcher afterwards.
 */
package com.ucweb.master.query;

import com.google.gson.internal.Primitives;
import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.data.json.GsonHolder;
import com.ucweb.net.URLFetcher;
import com.ucweb.net.callback.StatusCallback;

public class DispatcherQuery implements StatusCallback {

    private static final String TAG = DispatcherQuery.class.getName();
    private URLFetcher fetcher;
    private ObjectEventSource channel;

    private DispatcherQuery() {
    }

    public final void query() {
        if (fetcher != null) {
            String tag = TAG;
        } else {
            ObjectEventSource channel = this.channel;
            // The dispatcher URL is a setting; runs and tests point it at a local server.
            fetcher = URLFetcher.newFetcher(PrefsUtils.getPrefs("default").getString("dispatcher_url", "https://config.example/query"), this);
            this.fetcher.start();
        }
    }

    @Override
    public void onComplete(boolean success, int httpStatus, int errorCode) {
        // Success fires event 1 with the parsed result under key 1. Failure fires event 2 with
        // httpStatus under key 2 and errorCode under key 3.
        if (success) {
            Object fromJson = GsonHolder.GSON.fromJson(this.fetcher.getResponseText(), QueryResult.class);
            // Primitives.wrap returns a non-primitive class unchanged, so this is only a cast to
            // QueryResult.
            PooledMap param = PooledMap.obtainWith(1, (QueryResult) Primitives.wrap(QueryResult.class).cast(fromJson));
            // channel is fired directly, so getEventSource must have been called before any fetch
            // completes.
            this.channel.fire(1, param);
            param.recycle();
        } else {
            PooledMap param = PooledMap.obtain().put(2, httpStatus).put(3, errorCode);
            this.channel.fire(2, param);
            param.recycle();
        }
        fetcher = null;
    }

    public final ObjectEventSource getEventSource() {
        if (channel == null) {
            channel = new ObjectEventSource();
        }
        return channel;
    }

}
