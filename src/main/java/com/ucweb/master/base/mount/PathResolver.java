/*
 * Maps a path to the mount point used for lookup; a null result makes the check report null.
 */
package com.ucweb.master.base.mount;

public interface PathResolver {
    String resolve(String path);
}
