/*
 * Reads device identifiers from the telephony and Wi-Fi services, and hardware facts from Linux
 * and Build. The identifier getters turn any exception or null into an empty string. Memory size
 * and CPU ABI are read once and cached in static fields, and the radio version falls back to
 * "unknown".
 */
package com.ucweb.base.platform;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ucweb.base.AppContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @see android.os.Build.VERSION_CODES
 * @see android.telephony.ServiceState
 * @see android.telephony.PhoneStateListener
 */
public final class DeviceInfo {
	
	public static String getImei() {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) { /*empty*/ }
		// Any failure, such as a missing service or permission, ends here as "" rather than null.
		return StringUtils.nullToEmpty(imei);
	}
	
	public static String getImsi() {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) { /* empty */ }
		return StringUtils.nullToEmpty(imsi);
	}
	
	public static String getMacAddress() {
		String macAddress = null;
		try {
			WifiManager wifi = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		} catch (Exception e) { /*empty*/ }
		return StringUtils.nullToEmpty(macAddress);
	}
	
	/* -------------------------------------------------------------[ LINUX ]------- */
	private static int memTotalKb;
	
	private static String cpuAbi;
	
	/**
	 * 读取 /proc/meminfo 首行中的数值，结果会被缓存。
	 */
	public static int getMemTotal() {
		// Zero doubles as "not read yet", so a failed read is retried on the next call.
		if (memTotalKb == 0) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
				String readLine = reader.readLine();
				if (!TextUtils.isEmpty(readLine)) {
					// The first line looks like "MemTotal:  2048000 kB"; splitting on whitespace
					// makes token 1 the size in kB, here 2048000.
					String[] info = readLine.split("\\s+");
					if (info.length > 1) {
						memTotalKb = Integer.valueOf(info[1]);
					}
				}
			} catch (IOException e) {
				
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e2) {
					}
				}
			}
		}
		return memTotalKb;
	}
	
	public static String getCpuAbi() {
		// Null means not read yet; a null or empty getprop answer falls back to Build below.
		if (cpuAbi == null) {
			BufferedReader reader = null;
			try {
				Process p = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
				reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				cpuAbi = reader.readLine();
			}
			catch (IOException e) { /* empty */ }
			finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// ignore
					}					
				}
			}
			
			if (TextUtils.isEmpty(cpuAbi)) {
				// From API 21, the first entry of SUPPORTED_ABIS, the most preferred ABI, is used
				// instead of the older CPU_ABI field.
				cpuAbi = SdkVersion.atLeast(21) ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
			}
		}
		return cpuAbi;
	}
	
	@TargetApi(14)
	public static String getRadioVersion() {
		// Build.getRadioVersion exists from API 14; on older systems, or if the call throws,
		// "unknown" is returned.
		if (SdkVersion.atLeast(14)) {
			try {
				return Build.getRadioVersion();
			} catch (Throwable e) { /* empty */ }
		}
		return "unknown";
	}
}
