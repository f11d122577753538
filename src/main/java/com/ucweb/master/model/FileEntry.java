/*
 * Plain mutable record of one file: its name, path, raw bytes, size, modification time and an int
 * state, each stored and returned as given with no checks or derived values.
 */
package com.ucweb.master.model;

public final class FileEntry {
    private String name;
    private byte[] data;
    private String path;
    private long size;
    private long modifiedTime;
    /**
     * This class gives no meaning to particular values; it starts at 0 until setState runs.
     */
    private int state;

    public final long getModifiedTime() {
		return modifiedTime;
	}

	public final void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public final String getPath() {
        return path;
    }

    public final void setPath(String _path) {
        path = _path;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String _name) {
        name = _name;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] _data) {
        // Keeps the caller's array itself, not a copy, so changes made to it later are visible
        // through getData.
        data = _data;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long _size) {
        size = _size;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int _state) {
        state = _state;
    }
}
