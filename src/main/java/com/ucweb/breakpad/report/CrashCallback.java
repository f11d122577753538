/*
 * Supplies the app-state string that CrashReporter puts in each Java crash report.
 */
package com.ucweb.breakpad.report;

/**
 * 用于java层的crash回调;
 */
public abstract class CrashCallback {
	protected abstract String getAppState();
}
