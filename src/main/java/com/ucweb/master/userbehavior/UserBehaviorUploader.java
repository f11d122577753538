package com.ucweb.master.userbehavior;

import com.google.gson.reflect.TypeToken;
import com.ucweb.base.model.PooledMap;
import com.ucweb.data.json.GsonHolder;
import com.ucweb.master.base.cache.CacheKey;
import com.ucweb.net.URLFetcher;
import com.ucweb.net.callback.StatusCallback;
import com.ucweb.net.response.ApiResponse;
import com.ucweb.net.events.EventUploadRequest;

import java.lang.reflect.Type;

/**
 * Posts one EventUploadRequest as JSON, with gzip enabled, to the key plus "upload" and reports
 * the result on the inherited cache. Flag 1 means the server answered, with key 2 holding its
 * error code and key 3 its message. Flag 2 means the request failed, with key 2 holding the error
 * and key 1 the HTTP status. The fetcher field doubles as a busy marker: it is set when a request
 * starts and cleared after the result is fired.
 */
public class UserBehaviorUploader extends CacheKey {
	private static final String TAG = UserBehaviorUploader.class.getName();

	URLFetcher fetcher;

	private UserBehaviorUploader() {
	}
	
	@Override
	protected final String getModule() {
		return "userbehavior";
	}

	@Override
	protected final String getChannel() {
		return "1";
	}
	
	/**
	 * upload the event record to server
	 * @param request
	 */
	public final void upload(final EventUploadRequest request) {
		// A call made while an upload is running is dropped, not queued.
		if (fetcher != null) {
			// an upload is still running
		} else {
	        final StatusCallback callback = new StatusCallback() {
	                @Override
	                public final void onComplete(boolean success, int statusCode, int error) {
	                    if (success) {
	                        Type type = new TypeToken<ApiResponse<Void>>() {
	                        }.getType();
	                        // The response text is read from fetcher before it is cleared at the
	                        // end of the callback.
	                        ApiResponse<Void> response = GsonHolder.GSON.fromJson(fetcher.getResponseText(), type);
	                        PooledMap map = PooledMap.obtain().put(2, response.getError()).put(3, response.getMsg());
	                        // 1: upload completed
	                        UserBehaviorUploader.this.cache.fire(1, map);
	                        // The map is recycled right after firing, so listeners must take their
	                        // values during the call.
	                        map.recycle();
	                    } else {
	                        PooledMap map = PooledMap.obtain().put(2, error).put(1, statusCode);
	                        // 2: upload failed
	                        UserBehaviorUploader.this.cache.fire(2, map);
	                        map.recycle();
	                    }
	                    // Cleared last so a new upload can start only after listeners have seen
	                    // this result.
	                    fetcher = null;
	                }
	            };
	            
	            // "upload" is appended directly, so a key ending in "/" gives "<key>upload".
	            String apiUrl = getKey() + "upload";
	            fetcher = URLFetcher.newFetcher();
	            fetcher.setUrl(apiUrl).setPost().setStatusCallback(callback);

	            String jsonData = GsonHolder.GSON.toJson(request);
	            fetcher.setUploadString("application/json", jsonData).enableGzip().start();
		}
	}

}
