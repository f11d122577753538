/*
 * Requests a user token by posting device info as gzip-enabled JSON to the userinfo module key,
 * and reports the outcome on the inherited cache event source. fetchUserInfo does nothing while
 * fetcher is set, and the callback clears it when the request ends.
 */
package com.ucweb.master.userinfo;

import com.google.gson.reflect.TypeToken;
import com.ucweb.net.device.DeviceInfoRequest;
import com.ucweb.net.device.UserTokenResponse;
import com.ucweb.net.response.ApiResponse;
import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.data.json.GsonHolder;
import com.ucweb.master.base.cache.CacheKey;
import com.ucweb.net.URLFetcher;
import com.ucweb.net.callback.StatusCallback;

public class UserInfoRequest extends CacheKey {

    private static final String TAG = UserInfoRequest.class.getName();
    URLFetcher fetcher;

    private StatusCallback callback = new StatusCallback() {
        @Override
        public final void onComplete(boolean success, int httpStatus, int errorCode) {
            PooledMap param;
            // Success fires event 1 with the error under key 3 and the message under key 4; the
            // user token goes under key 1 only when data is present. Failure fires event 2 with
            // errorCode under key 3 and httpStatus under key 2. These keys differ from those of
            // the feedback and upgrade requests.
            if (success) {
                ApiResponse response = (ApiResponse) GsonHolder.GSON.fromJson(fetcher.getResponseText(), new TypeToken<ApiResponse<UserTokenResponse>>() {
                }.getType());
                param = PooledMap.obtain().put(3, response.getError()).put(4, response.getMsg());
                if (response.getData() != null) {
                    param.put(1, ((UserTokenResponse) response.getData()).getUserToken());
                }
                cache.fire(1, param);
                // The map is recycled once fire returns, so listeners should read it during the
                // call.
                param.recycle();
            } else {
                param = PooledMap.obtain().put(3, errorCode).put(2, httpStatus);
                cache.fire(2, param);
                param.recycle();
            }
            fetcher = null;
        }
    };

    private UserInfoRequest() {
    }

    @Override
    protected final String getModule() {
        return "userinfo";
    }

    @Override
    protected final String getChannel() {
        return "1";
    }

    public final void fetchUserInfo(DeviceInfoRequest deviceInfo) {
        if (fetcher != null) {
            String tag = TAG;
        } else {
            StatusCallback statusCallback = this.callback;
            ObjectEventSource eventSource = cache;
            getKey();
            fetcher = URLFetcher.newFetcher();
            fetcher.setUrl(new StringBuilder(String.valueOf(getKey())).append("").toString()).setPost().setStatusCallback(statusCallback);
            fetcher.setUploadString("application/json", GsonHolder.GSON.toJson(deviceInfo)).enableGzip().start();
        }
    }

}
