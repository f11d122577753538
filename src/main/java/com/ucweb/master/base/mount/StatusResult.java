/*
 * Immutable result of a shell command: exit code, output and error text, with predicates that
 * compare the code to StatusListener's constants.
 */
package com.ucweb.master.base.mount;

public final class StatusResult {
    /**
     * Shared placeholder with the IGNORED code and no output or error, so isUnknown is true and
     * isSuccess is false.
     */
    public static final StatusResult UNKNOWN = new StatusResult(StatusListener.IGNORED, null, null);

    public final int code;
    public final String output;
    public final String error;

    public StatusResult(int code, String output, String error) {
        this.code = code;
        this.output = output;
        this.error = error;
    }

    public final boolean isSuccess() {
        return code == StatusListener.SUCCESS;
    }

    public final boolean isNotFound() {
        return code == StatusListener.NOT_FOUND;
    }

    public final boolean isTimeout() {
        return code == StatusListener.TIMEOUT;
    }

    public final boolean isUnknown() {
        return code == StatusListener.IGNORED;
    }
}
