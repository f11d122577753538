package com.ucweb.net;

import android.text.TextUtils;

import com.ucweb.base.Preconditions;
import com.ucweb.net.callback.ProgressCallback;
import com.ucweb.net.callback.ResponseCallback;
import com.ucweb.net.callback.StatusCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.chromium.base.CalledByNative;

/**
 * 
 * URLFetcher.
 * 
 */
public class URLFetcher {
	private static final String TAG = URLFetcher.class.getName();

	/**
	 * Zero means no native fetcher exists. start sets it, and onNativeDestroyed resets it to 0
	 * when the native side reports destruction.
	 */
	private long nativePtr;
	private final HashMap<String, String> headers;

	private String url;
	private String referrer;
	private int requestType;
	private boolean connectionEnabled;

	// Upload
	private String uploadFieldName;
	private byte[] uploadData;
	private String uploadFilePath;
	private boolean uploadCompressed;

	// Download
	private String responseFilePath;

	private StatusCallback statusCallback;
	private ProgressCallback progressCallback;
	private ResponseCallback responseCallback;

	/**
	 * @param url
	 * @param callback
	 */
	public static URLFetcher newFetcher(String url, StatusCallback callback) {
		return new URLFetcher(url, callback);
	}

	/**
	 * @return a new fether, make sure set URL and callback.
	 */
	public static URLFetcher newFetcher() {
		return new URLFetcher(null, null);
	}

	/**
	 * URLFetcher.
	 * 
	 * @param url
	 * @param callback
	 */
	private URLFetcher(String url, StatusCallback callback) {
		this.url = url;
		// Requests default to GET. setPost is the only setter that changes the type.
		requestType = URLREQ_TYPE_GET;
		statusCallback = callback;
		connectionEnabled = false;

		headers = new HashMap<String, String>();
	}

	/**
	 * Set url that will be fetched.
	 * 
	 * @param newUrl
	 *            new url will be fetched.
	 * @return URLFetcher.
	 */
	public final URLFetcher setUrl(String newUrl) {
		url = newUrl;
		return this;
	}

	/**
	 * Set request type: POST.
	 * 
	 * @return URLFetcher.
	 */
	public final URLFetcher setPost() {
		requestType = URLREQ_TYPE_POST;
		return this;
	}

	/**
	 * Set a callback which will be called when fetch status changes.
	 * 
	 * @param cb
	 *            status callback.
	 * @return URLFetcher.
	 */
	public final URLFetcher setStatusCallback(StatusCallback cb) {
		statusCallback = cb;
		return this;
	}

	/**
	 * Add key-value pair in HTTP header.
	 * 
	 * @param key
	 * @param value
	 * @return URLFetcher.
	 */
	public final URLFetcher addHeader(String key, String value) {
		// A repeated key replaces the earlier value, because the headers are kept in a HashMap.
		headers.put(key, value);
		return this;
	}

	//
	// POST Data
	//
	public static final int URLREQ_TYPE_GET = 0;
	public static final int URLREQ_TYPE_POST = 1;
	public static final int URLREQ_TYPE_POST_FILE = 4;

    /**
     * Set request data which should be posted in string format.
     * 
     * @param name Upload field name.
     * @param data
     *          Data should be posted.
     * @return URLFetcher.
     */
    public final URLFetcher setUploadString(String name, String data) {
        return setUploadText(name, data, false);
    }

    /**
     * Set upload text data, which may be compressed.
     *
     * @param name Upload field name.
     * @param data Data should be posted.
     * @param compress Should use gzip.
     * @return URLFetcher.
     */
    public final URLFetcher setUploadText(String name, String data,
            boolean compress) {
        byte[] post = null;
        try {
            // Every Java runtime must support UTF-8. A null data throws NullPointerException here,
            // before anything is stored.
            post = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return setUploadData(name, post, compress);
    }

    /**
     * Set request data which should be posted in byte[] format.
     *
     * @param name Upload field name.
     * @param data Data should be posted.
     * @return URLFetcher.
     */
    public final URLFetcher setUploadBytes(String name, byte[] data) {
        return setUploadData(name, data, false);
    }

    private URLFetcher setUploadData(String name, byte[] data, boolean compress) {
        uploadFieldName = name;
        uploadData = data;
        uploadCompressed = compress;
        return this;
    }

    /**
     * Set request data which should be posted in file format.
     * 
     * @param name upload field name.
     * @param path file path of should be posted.
     * @return URLFetcher.
     */
    public final URLFetcher setUploadFile(String name, String path) {
        // This does not clear uploadData. start uses non-empty byte data in preference to the
        // file path.
        uploadFieldName = name;
        uploadFilePath = path;
        return this;
    }

    /**
     * Enable upload data will compressed with gzip.
     * 
     * @return URLFetcher.
     */
    public final URLFetcher enableGzip() {
        // This turns on compression for uploaded bytes and also asks the server for a gzip or
        // deflate response.
        uploadCompressed = true;
        return addHeader("Accept-Encoding", "gzip, deflate");
    }

	//
	// Start fetch
	//
	public final void start() {
		// A fetcher can start again only after onNativeDestroyed has reset nativePtr to 0.
		Preconditions
				.assertThat(nativePtr <= 0, "Native ptr should be 0");
		Preconditions.assertThat(!TextUtils.isEmpty(url),
				"Setting a url before start() !");
		Preconditions.assertThat(statusCallback != null,
				"Setting a StatusCallback before start() !");

		nativePtr = nativeCreate(url, requestType, statusCallback);
		// If creation fails, nothing else is passed to native code and the fetch never starts.
		if (!nativeCreateURLFetcher(nativePtr)) {
			return;
		}

		if (progressCallback != null) {
			nativeSetProgressCallback(nativePtr, progressCallback);
		}

		if (responseCallback != null) {
			nativeSetResponseCallback(nativePtr, responseCallback);
		}

		if (!TextUtils.isEmpty(referrer)) {
			nativeSetReferrer(nativePtr, referrer);
		}

		// Headers reach native code in HashMap iteration order, not in the order they were added.
		if (!headers.isEmpty()) {
			Set<Map.Entry<String, String>> entrySet = headers.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				nativeAddHeader(nativePtr, entry.getKey(), entry.getValue());
			}
		}

		// Upload data is sent only for POST types with a non-empty field name. An empty byte array
		// falls through to the file path.
		if (((requestType == URLREQ_TYPE_POST)
				|| (requestType == URLREQ_TYPE_POST_FILE))
				&& !TextUtils.isEmpty(uploadFieldName)) {
			if ((uploadData != null) && (uploadData.length > 0)) {
				nativeSetUploadData(nativePtr, uploadFieldName, uploadData,
						uploadCompressed);

			} else if (!TextUtils.isEmpty(uploadFilePath)) {
				nativeSetUploadFilePath(nativePtr, uploadFieldName,
						uploadFilePath);
			}
		}

		if (!TextUtils.isEmpty(responseFilePath)) {
			// A response callback takes precedence over saving to a file.
			if (responseCallback == null) {
				nativeSaveResponseToFile(nativePtr, responseFilePath);
			}
		}

		// This is always sent, so native code receives false unless the flag was changed.
		nativeSetConnection(nativePtr, connectionEnabled);

		nativeStart(nativePtr);
	}

	//
	// Get Response data
	//
	public final String getResponseText() {
		// An empty string is returned when no native fetcher exists.
		String result = "";
		if (nativePtr != 0) {
			result = nativeGetResponseAsString(nativePtr);
		}
		return result;
	}

	
	public final byte[] getResponseBytes() {
		// With no native fetcher, this returns a one-element zero array, not an empty one.
		byte[] result = new byte[1];
		if (nativePtr != 0) {
			result = nativeGetResponseAsByteArray(nativePtr);
		}
		return result;
	}

	/**
	 * just called by native func.
	 */
	@CalledByNative
	private void onNativeDestroyed(long ptr) {
		// The pointer native code reports must be the one this object holds.
		Preconditions.assertThat(nativePtr == ptr, "Invalid native ptr");
		nativePtr = 0;
	}

	//
	// Native methods.
	//
	private native long nativeCreate(String url, int requestType,
			StatusCallback callback);

	private native boolean nativeCreateURLFetcher(long nativePtr);

	private native void nativeSetProgressCallback(long nativePtr,
			ProgressCallback callback);

	private native void nativeSetResponseCallback(long nativePtr,
			ResponseCallback callback);

	private native void nativeSetReferrer(long nativePtr, String referrer);

	private native void nativeAddHeader(long nativePtr, String name,
			String value);

	private native void nativeSetUploadData(long nativePtr, String name,
			byte[] data, boolean compress);

	private native void nativeSetUploadFilePath(long nativePtr,
			String name, String filePath);

	private native void nativeSaveResponseToFile(long nativePtr,
			String filePath);

	private native void nativeSetConnection(long nativePtr, boolean enabled);

	private native void nativeStart(long nativePtr);

	private native String nativeGetResponseAsString(long nativePtr);

	private native byte[] nativeGetResponseAsByteArray(long nativePtr);
}
