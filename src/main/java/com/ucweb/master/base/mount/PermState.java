/*
 * Mutable record for one key: the key is fixed, and its two result flags are false until set.
 */
package com.ucweb.master.base.mount;

/**
 * CommandRunner's cache entry for one tool: whether it has been looked up, and whether it was found.
 */
final class PermState {
    final String key;
    boolean testResult;
    boolean gainResult;

    PermState(String key) {
        this.key = key;
    }
}
