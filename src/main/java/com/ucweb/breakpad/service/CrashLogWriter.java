/*
 * Turns a crash intent from CrashReporter into a log file in the crash directory, then compresses
 * it with the ziptool binary. The directory is trimmed first, removing at most one oldest file per
 * call once ten or more exist. The log holds a header, the trace strings, up to 256 logcat lines
 * and the extra key/value text. It returns false only when creating or writing the log throws;
 * compression failures are ignored. Being synchronized, concurrent calls write one log at a time.
 */
package com.ucweb.breakpad.service;

import android.content.Intent;
import android.os.Build;

import com.ucweb.base.platform.SdkVersion;
import com.ucweb.base.platform.StringUtils;
import com.ucweb.breakpad.InfoHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CrashLogWriter {
	private final static String TAG = CrashLogWriter.class.getName();

	public synchronized static boolean handleCrashIntent(Intent intent) {
		String crash_type_str = intent.getStringExtra("com.ucweb.breakpad.crash_type");
		ArrayList<String> traces_strs = intent.getStringArrayListExtra("com.ucweb.breakpad.app_statck_traces");
		// Missing pid or tid extras default to 0.
		int pid = intent.getIntExtra("com.ucweb.breakpad.crash_pid", 0);
		int tid = intent.getIntExtra("com.ucweb.breakpad.crash_tid", 0);
		String kvs = intent.getStringExtra("com.ucweb.breakpad.additional_kvs");
		
		String app_state = intent.getStringExtra("com.ucweb.breakpad.app_state");
		
		// Delete the oldest crash file when there are 10 or more
		String crashDir = InfoHelper.getLogDir();
		File dir = new File(crashDir);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			// Example: with 12 files one is deleted, leaving 11, so the count can stay above ten
			// across calls.
			if ((files != null) && (files.length >= 10)) {
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File arg0, File arg1) {
						// Ascending by lastModified, so files[0] is the oldest.
						return (arg0.lastModified() > arg1.lastModified()) ? 1
								: (arg0.lastModified() < arg1.lastModified()) ? -1 : 0;
					}
				});
				files[0].delete();
			}
		}

		// Creat crash directory if not exists
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Create crash log file in crash directory
		String filename = InfoHelper.generateLogFileName(app_state, crash_type_str);
		String logPath = crashDir + File.separator + filename;
		String ziptool = InfoHelper.getZiptoolPath();

		// write the log text file with pid, tid, time, cpu, fingerprint,
		// traces, logcat output and additional kvs.
		try {
			FileOutputStream file_stream = new FileOutputStream(logPath);
			DataOutputStream out = new DataOutputStream(file_stream);
			
			String str = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n";
			str += String.format("Basic Information: 'pid: %d/tid: %d/logver: 2/time: %s/cpu: %s'\n",
					pid, tid, InfoHelper.getCurrentTime(), (SdkVersion.atLeast(21) ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI));
			str += "fingerprint: '" + Build.FINGERPRINT + "'\n";
			
			str += String.format("Runtime Information: 'maxheap: %s'\n", Runtime.getRuntime().maxMemory());
			
			str += "--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---\n";
			// writeBytes writes only the low byte of each char.
			out.writeBytes(str);

			if (traces_strs != null) {
				for (String s : traces_strs) {
					out.writeBytes(s);
				}
			}

			out.writeBytes("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---\n");

			// append the logcat output
			out.writeBytes("loagcat:\n");

			// -d dumps and exits and -t 200 asks for the latest 200 lines, so the reader reaches
			// end of stream on its own.
			Process logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-t", "200" });
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(logcat.getInputStream()),
					8096);
			String line;
			int max = 256;
			int count = 0;
			boolean truncated = false;
			while ((line = reader.readLine()) != null) {				
				// The check runs before writing, so the 257th line sets truncated and is dropped;
				// at most 256 lines are kept.
				if (count >= max) {
					truncated = true;
					break;
				}
				out.writeBytes(line);
				out.writeBytes("\n");

				++count;
			}
			
			if (!StringUtils.isBlank(kvs)) {
			  out.writeBytes("-----------------------additional kvs--------------\n");
			  out.writeBytes(kvs);
			}

			// The marker comes after the key/value block, at the end of the file.
			if (truncated) {
				out.writeBytes(">>>>>>>>>>>>>>>>DLog file NOT integrate, xxx bytes truncated! <<<<<<<<<<<<<<<<");
				out.writeBytes("\n");
			}

			// close the transfer log file i/o stream
			reader.close();
			out.flush();
			out.close();

			file_stream.flush();
			file_stream.close();

			// with Log data cleared!
			Runtime.getRuntime().exec(new String[] { "logcat", "-c" });
		} catch (Exception e) {
			return false;
		}

		// compress the Log file
		try {
			List<String> files = new ArrayList<String>();
			// Below API 16 the ziptool is launched through run_pie instead of directly.
			if (Build.VERSION.SDK_INT < 16) {
				files.add(InfoHelper.getRunpiePath());
			}
			files.add(ziptool);
			files.add("-e");
			files.add(logPath);
			// The log path is given twice, so the file stays at the .jm path CrashFileUploader
			// looks for.
			files.add(logPath);
			ProcessBuilder pBuilder = new ProcessBuilder(files);
			Process exec = pBuilder.start();
			// Waiting means the file is settled before this method returns and uploads start; the
			// exit code is not checked.
			exec.waitFor();
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}

		return true;
	}
}
