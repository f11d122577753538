/*
 * Plain mutable holder for one package entry: names, version, size, icon, category, path, raw
 * bytes, timestamps, a level and UI flags such as checked, enabled, pinned and visible. Values
 * pass through without any checks, so callers own every rule about them. Only subtitle and hint
 * start non-null, as empty strings, and this class never reassigns them.
 */
package com.ucweb.master.model;

import android.graphics.drawable.Drawable;

public final class AppItem {
    /**
     * Unlike subtitle and hint, the String fields start as null until a setter runs.
     */
    private String packageName;
    private String appName;
    private String versionName;
    private long size;
    private Drawable icon;
    private String category;
    private String path;
    /**
     * This flag and the three below default to false, since no setter has run.
     */
    private boolean checked;

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getData.
     */
    private byte[] data;
    private boolean enabled;
    private boolean pinned;
    private boolean visible;
    private String summary;
	private long timestamp;
    /**
     * Stored exactly as given; this class fixes no unit or epoch for it, nor for timestamp.
     */
    private long lastUsed;
    /**
     * Any int is accepted by setLevel with no range check; starts at 0.
     */
    private int level = 0;

    public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setLevel(int level) {
        this.level = level;
    }

    public final int getLevel() {
        return level;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] _data) {
        data = _data;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setEnabled(boolean _enabled) {
        enabled = _enabled;
    }

    public final long getLastUsed() {
        return lastUsed;
    }

    public final void setLastUsed(long _lastUsed) {
        lastUsed = _lastUsed;
    }

    /**
     * Never returns null from this class, because subtitle starts as the empty string and nothing
     * here changes it.
     */
    public final String getSubtitle() {
        return subtitle;
    }

    /**
     * Same as getSubtitle: the field starts as the empty string and is never reassigned here.
     */
    public final String getHint() {
        return hint;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String _summary) {
        summary = _summary;
    }

    private String subtitle = "";

    private String hint = "";

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String _packageName) {
        packageName = _packageName;
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String _appName) {
        appName = _appName;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final void setVersionName(String _versionName) {
        versionName = _versionName;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long _size) {
        size = _size;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable _icon) {
        icon = _icon;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String _category) {
        category = _category;
    }

    public final boolean isPinned() {
        return pinned;
    }

    public final void setPinned(boolean _pinned) {
        pinned = _pinned;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String _path) {
        path = _path;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean _checked) {
        checked = _checked;
    }

    public final void setVisible(boolean _boolean) {
        visible = _boolean;
    }
}
