/*
 * Supplies static crash-reporting helpers, most marked for calls from native code: paths under the
 * app's data directory, a 14-digit time stamp, heap and SDK limits, and the crash log file name.
 * generateLogFileName joins the private version, model, OS and MAC helpers into one name, which
 * CrashLogWriter uses for each new log. getPref looks up the upload URL for CrashFileUploader, and
 * getAdditionalKvs turns the shared kvs map into the text that CrashReporter attaches to its
 * intent.
 */
package com.ucweb.breakpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ucweb.base.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.chromium.base.CalledByNative;

public class InfoHelper {
	/**
	 * Shared key/value pairs that getAdditionalKvs renders into crash reports.
	 */
	static private Map<String, String> kvs = new HashMap<String, String>();
	
	@CalledByNative
	public static String getLogDir() {
		// The trailing separator lets callers append a file name directly.
		return AppContext.getAppContext()
				.getApplicationInfo().dataDir + File.separator + "crash" + File.separator;
	}
	
	@CalledByNative
	public static long getMaxHeapSize() {
		return Runtime.getRuntime().maxMemory();
	}
	
	@CalledByNative
	public static String getCurrentTime() {
		// The pattern yields 14 digits from year down to second, so equal-length stamps sort in
		// time order.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		return dateFormat.format(new Date());
	}
	
	@CalledByNative
	public static String getZiptoolPath() {
		return AppContext.getAppContext().getApplicationInfo().dataDir + File.separator + "ziptool";
	}
	
	@CalledByNative
	public static String getRunpiePath() {
		return AppContext.getAppContext().getApplicationInfo().dataDir + File.separator + "run_pie";
	}
	
	@CalledByNative
	public static String getBgFilePath() {
		return AppContext.getAppContext().getApplicationInfo().dataDir + File.separator + "bg";
	}
	
	@CalledByNative
	public static String generateLogFileName(String appState, String crashType)
	{
		String curTime = getCurrentTime();
		
		// Result shape: LOG_<version>(<fixed
		// number>)_<model>_<os>_<mac>_<time>_<appState>_<crashType>.jm; the .jm suffix is what
		// CrashFileUploader selects for upload, and a null appState or crashType is appended as
		// "null".
		StringBuffer sb = new StringBuffer();
		sb.append("LOG_").append(getAppVersion()).append("(").append("1505150950").append(")_");
		sb.append(getDeviceModel()).append("_");
		sb.append(getOsVersion()).append("_");
		sb.append(getMacAddress()).append("_");	
		sb.append(curTime).append("_");
		sb.append(appState).append("_");
		sb.append(crashType);
		sb.append(".jm");
		
		return sb.toString();		
	}
	
	@CalledByNative
	public static int getSDKLevel() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	private static String getAppVersion() {
		String v = null;
		try {
			Context c = AppContext.getAppContext();
			// Any lookup failure leaves v null, which becomes "unknown".
			v = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA).versionName; 	
		} catch (Exception e) {	
		}		
		return (v == null)?"unknown":v;
	}
	
	private static String getDeviceModel() {
		String v = android.os.Build.MODEL;
		String result = "unknown";
		try {
			// Each character outside the listed class becomes '-', e.g. model "Nexus 5" gives
			// "Nexus-5"; a null MODEL throws inside the try and leaves "unknown".
			result = v.replaceAll("[^0-9a-zA-Z-.]", "-");
		} catch (Exception e) {
		}
		return result;
	}
	
	private static String getOsVersion() {
		String v = android.os.Build.VERSION.RELEASE;
		String result = "unknown";
		try {
			result = v.replaceAll("[^0-9a-zA-Z-.]", "-");
		} catch (Exception e) {
		}
		return result;
	}
	
	private static String getMacAddress() {
		String ret = null;
		try {
			WifiManager wifiMng = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);	
		    WifiInfo wifiInf = wifiMng.getConnectionInfo();
		    ret = wifiInf.getMacAddress();
		} catch (Exception e) {}
		
		if (ret == null) {
			ret = "";
		}
		
		String part = ret;
		if (ret != null){
		    // Colons are dropped, so a 17-character colon-separated MAC becomes 12 characters;
		    // with no Wi-Fi info the name gets an empty segment.
		    part = ret.replace(":", "");
		} else {
			part = "";
		}
		
		return part;
	}
	
	private static native void nativeRegisterKV(String key, String value);
	
	public static String getPref(String defaultUrl) {
		// The same string names the preferences file and the key; the caller's default is returned
		// when no value is stored.
		SharedPreferences pref = AppContext.getSharedPreferences("name_)(_pref");
		
		return pref.getString("name_)(_pref", defaultUrl);
	}
	
	public static String getAdditionalKvs() {
		String result = "";
		
		Set<Map.Entry<String,String>> s = kvs.entrySet();
		Iterator<Map.Entry<String,String>> it = s.iterator();
		while (it.hasNext()) {
			Map.Entry<String,String> entry = it.next();
			// Each entry becomes "[key: value]" on its own line, in HashMap iteration order; an
			// empty map yields "".
			result  = result + "[" + entry.getKey()  + ": " +  entry.getValue() + "]"; 
			result += "\n"; 
		}
		
		return result;
	}

}
