/*
 * Status codes: 0 for success and 127, the shell's command-not-found status; the two large
 * sentinels lie outside real exit codes (0–255).
 */
package com.ucweb.master.base.mount;

public interface StatusListener {
    int IGNORED   = Integer.MAX_VALUE - 3;
    int TIMEOUT   = Integer.MAX_VALUE - 1;
    int SUCCESS   =        0;
    int NOT_FOUND =      127;

    void onStatus(int code);
}
