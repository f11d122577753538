/*
 * Sends one crash file per call as a multipart HTTP POST and reports success from the response
 * code. A lazily created singleton sits in a static field, and a state observer registered when
 * the class initializes clears it when App reports state 1. upload itself is static and uses no
 * instance state.
 */
package com.ucweb.breakpad.service;

import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 这个类负责最终的crash文件上传.
 */
public class CrashUploader {
	static CrashUploader instance;
	
	static private final String TAG = CrashUploader.class.getName();
	
	/**
	 * Synchronized so concurrent first calls create only one instance until the observer clears
	 * it.
	 */
	static synchronized CrashUploader getInstance()
    {

        if (instance == null)
        {
        	instance = new CrashUploader();
        }

        return instance;
    }
	
	private CrashUploader() {}
	
	 private static final StateObserver listener = new StateObserver()
	    {

	        @Override
	        public final void onStateChanged(int state)
	        {
	            switch (state)
	            {
	            case 1:
	            	// Clearing lets the next getInstance build a fresh object.
	            	instance = null;
	                break;

	            default:
	                break;
	            }
	        }

	    };

	static {
	      // Runs once at class initialization, so App.instance must exist before CrashUploader is
	      // first used.
	      App.instance.getStateNotifier().addObserver(listener);
	}
	
	/**
	 * POSTs the file as a single multipart/form-data part named "file". Returns false if a
	 * step throws or the server answers with a response code outside the 2xx range.
	 */
	public static boolean upload(UploadTask task) {
		boolean uploadResult = true;
		
		String fileName = task.getFilePath();
		String server = task.getServerUrl();

		try {
	        URL url = new URL(server);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setDoInput(true);
	        urlConnection.setDoOutput(true);
	        urlConnection.setUseCaches(true);
	        urlConnection.setRequestMethod("POST");

	        // The body lines below prefix this boundary with "--", as multipart framing requires.
	        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "------sample_multipart_boundary_1QAZ_5yuiop");

	        DataOutputStream request = new DataOutputStream( urlConnection.getOutputStream());
	        FileInputStream fileInputStream = new FileInputStream(fileName);

	        // fileName is the absolute path from CrashFileUploader, sent as the part's filename.
	        request.write(("--------sample_multipart_boundary_1QAZ_5yuiop\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\""
                    + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes());

	        int bytesAvailable = fileInputStream.available();

	        int maxBufferSize = 128 * 1024;
	        // Chunk size is min(available, 128 KiB); e.g. a 300 KiB file goes out as 128, 128 and
	        // 44 KiB, then a zero-length read ends the loop, and an empty file sends no data.
	        int bufferSize = Math.min(bytesAvailable, maxBufferSize);

	        byte[] buffer = new byte[bufferSize];

	        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

	        while (bytesRead > 0) {
	            request.write(buffer, 0, bytesRead);
	            bytesAvailable = fileInputStream.available();
	            bufferSize = Math.min(bytesAvailable, maxBufferSize);
	            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	        }

	        // send multipart form data necesssary after file data…
	        request.writeBytes("\r\n");
	        // The boundary with a trailing "--" closes the multipart body.
	        request.writeBytes("--" + "------sample_multipart_boundary_1QAZ_5yuiop" + "--");
	        // Reading the response code sends the request and waits for the server's reply.
	        int responseCode = urlConnection.getResponseCode();
	        if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
	        	uploadResult = false;
	        }
	        urlConnection.getResponseMessage();
	        // close streams
	        request.flush();
	        request.close();
	        fileInputStream.close();
		} catch (Exception e) {
			// Any failure, including an unreachable server, yields false, so CrashFileUploader
			// keeps the file.
			uploadResult = false;
		}
		
		return uploadResult;
	 }
}
