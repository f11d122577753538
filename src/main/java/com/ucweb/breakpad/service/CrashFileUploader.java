/*
 * Walks the crash log directory once, uploading each .jm file to the URL stored in preferences and
 * deleting it on success.
 */
package com.ucweb.breakpad.service;

import com.ucweb.breakpad.InfoHelper;

import java.io.File;

/**
 * 负责文件上传的类, 在导入Crash进程被启动时, 会尝试进行;
 */
public class CrashFileUploader {
	private static final String TAG = CrashFileUploader.class.getName();
	
	static public void uploadPendingCrashFiles() {
		String logDir = InfoHelper.getLogDir();
	
		File dir = new File(logDir);
		
		try {
			File[] files = dir.listFiles();
			
			if (null == files) {
				return;
			}
	    
			for (File file: files) {
				if (file.isFile()) {
					UploadTask task = new UploadTask(file.getAbsolutePath(), InfoHelper.getPref("http://crashlog.example:8012/log.php"));
					boolean taskResult = true; 
					
					// Files without the .jm suffix keep taskResult true and are deleted unsent; a
					// failed upload keeps the file for a later run.
					if (file.getName().endsWith(".jm"))
					{
						taskResult = taskResult&CrashUploader.getInstance().upload(task);
					}
					
					if (taskResult)
					{
						file.delete();
					}
				} 
			}
		} catch(Exception e) {
		}
	}
}
