package com.ucweb.master.memboost.cleaner.running;

/**
 * Progress message from the scan. Type 1 carries a package name, type 2 a list of RunningProcess.
 */
final class CleanMessage {
    public int type;
    public Object payload;

    private CleanMessage() {
    }

    CleanMessage(byte paramByte)
    {
        this();
    }
}
