/*
 * Two byte totals that PackageUtils.getAppSizes fills, split by where each APK lives.
 */
package com.ucweb.master.utils;

public final class AppSizeInfo {
    public long internalSize;
    public long otherSize;
}
