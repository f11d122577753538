/*
 * Checks for an app upgrade by posting request info as JSON to the upgrade module's check
 * endpoint, with this object acting as the status callback. One check runs at a time: checkUpgrade
 * does nothing while fetcher is set, and onComplete clears it.
 */
package com.ucweb.master.upgrade;

import com.google.gson.reflect.TypeToken;
import com.ucweb.net.appinfo.AppInfoRequest;
import com.ucweb.net.appinfo.DownloadInfo;
import com.ucweb.net.response.ApiResponse;
import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.data.json.GsonHolder;
import com.ucweb.master.base.cache.CacheKey;
import com.ucweb.net.URLFetcher;
import com.ucweb.net.callback.StatusCallback;

public class UpgradeRequest extends CacheKey implements StatusCallback {

    private static final String TAG = UpgradeRequest.class.getSimpleName();
    private URLFetcher fetcher;

    private UpgradeRequest() {
    }

    @Override
    protected final String getModule() {
        return "upgrade";
    }

    @Override
    protected final String getChannel() {
        return "1";
    }

    public final void checkUpgrade(AppInfoRequest requestInfo) {
        if (this.fetcher != null) {
            String tag = TAG;
        } else {
            ObjectEventSource cache = this.cache;
            getKey();
            this.fetcher = URLFetcher.newFetcher();
            this.fetcher.setUrl(new StringBuilder(String.valueOf(getKey())).append("check").toString()).setPost().setStatusCallback(this)
                    .setUploadString("application/json", GsonHolder.GSON.toJson(requestInfo)).start();
        }
    }

    @Override
    public void onComplete(boolean success, int httpStatus, int errorCode) {
        PooledMap param;
        // Success fires event 1 with the error under key 2 and the message under key 3. The
        // download URL goes under key 4 and the description under key 5, but only when the
        // response carries data. Failure fires event 2 with errorCode under key 2 and httpStatus
        // under key 1.
        if (success) {
            ApiResponse response = (ApiResponse) GsonHolder.GSON.fromJson(this.fetcher.getResponseText(), new TypeToken<ApiResponse<DownloadInfo>>() {
            }.getType());
            param = PooledMap.obtain().put(2, response.getError()).put(3, response.getMsg());
            if (response.getData() != null) {
                param.put(4, ((DownloadInfo) response.getData()).getUrl()).put(5, ((DownloadInfo) response.getData()).getDesc());
            }
            this.cache.fire(1, param);
            // The map is recycled once fire returns, so listeners should read it during the call.
            param.recycle();
        } else {
            param = PooledMap.obtain().put(2, errorCode).put(1, httpStatus);
            this.cache.fire(2, param);
            param.recycle();
        }
        this.fetcher = null;
    }

}
