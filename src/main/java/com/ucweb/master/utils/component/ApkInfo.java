/*
 * Plain record that ApkInfoParser fills; status stays 0 unless parsing reaches the
 * installed-version comparison at its end.
 */
package com.ucweb.master.utils.component;

import android.graphics.drawable.Drawable;

public final class ApkInfo {
    public String label;
    public String packageName;
    public String path;
    public long size;
    public Drawable icon;
    public int status = 0;
}
