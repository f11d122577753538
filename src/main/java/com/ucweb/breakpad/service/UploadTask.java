/*
 * Holds a local file path and the server URL that CrashUploader posts it to; neither changes after
 * construction.
 */
package com.ucweb.breakpad.service;

/**
 * 这个类封装了一次上传过程的数据;
 */
public final class UploadTask {
  private String filePath;
  private String serverUrl;
  
  public UploadTask(String filePath, String serverUrl) {
    this.filePath = filePath;
    this.serverUrl = serverUrl;
  }
  
  public final String getFilePath() {
    return this.filePath;
  }
  
  public final String getServerUrl() {
    return this.serverUrl;
  }
}
