/*
 * Posts feedback as JSON to the feedback module and reports the outcome on the inherited cache
 * event source. Only one request runs at a time: submit does nothing while fetcher is set, and the
 * callback clears it when the request ends.
 */
package com.ucweb.master.feedback;

import com.google.gson.reflect.TypeToken;
import com.ucweb.net.response.ApiResponse;
import com.ucweb.net.security.RootCheckRequest;
import com.ucweb.base.collect.event.ObjectEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.data.json.GsonHolder;
import com.ucweb.master.base.cache.CacheKey;
import com.ucweb.net.URLFetcher;
import com.ucweb.net.callback.StatusCallback;

public class FeedbackRequest extends CacheKey {

    private static final String TAG = FeedbackRequest.class.getName();
    URLFetcher fetcher;

    private StatusCallback callback = new StatusCallback() {
        @Override
        public final void onComplete(boolean success, int httpStatus, int errorCode) {
            PooledMap param;
            // Success fires event 1 with the response error under key 2 and the message under key
            // 3. Failure fires event 2 with errorCode under key 2 and httpStatus under key 1. Each
            // map is recycled as soon as fire returns.
            if (success) {
                ApiResponse response = (ApiResponse) GsonHolder.GSON.fromJson(fetcher.getResponseText(), new TypeToken<ApiResponse<Void>>() {
                }.getType());
                param = PooledMap.obtain().put(2, response.getError()).put(3, response.getMsg());
                cache.fire(1, param);
                param.recycle();
            } else {
                param = PooledMap.obtain().put(2, errorCode).put(1, httpStatus);
                cache.fire(2, param);
                param.recycle();
            }
            fetcher = null;
        }
    };

    private FeedbackRequest() {
    }

    @Override
    protected final String getModule() {
        return "feedback";
    }

    @Override
    protected final String getChannel() {
        return "1";
    }

    public final void submit(RootCheckRequest feedbackContent) {
        if (fetcher != null) {
            String tag = TAG;
        } else {
            StatusCallback statusCallback = this.callback;
            ObjectEventSource eventSource = cache;
            getKey();
            fetcher = URLFetcher.newFetcher();
            // The endpoint is getKey() followed by submit, posted with the callback above.
            fetcher.setUrl(new StringBuilder(String.valueOf(getKey())).append("submit").toString()).setPost().setStatusCallback(statusCallback);
            fetcher.setUploadText("application/json", GsonHolder.GSON.toJson(feedbackContent), true).start();
        }
    }

}
