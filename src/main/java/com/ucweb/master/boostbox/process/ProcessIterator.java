package com.ucweb.master.boostbox.process;

import java.util.Iterator;

/**
 * Walks one list of running-process info. advance must return true before any accessor reads
 * current, and a null iterator gives an empty walk.
 */
abstract class ProcessIterator<A, Info> {
    final ProcessScanner scanner;
    protected Info current;
    protected Iterator<Info> iterator;

    abstract void attachExisting(A record);

    abstract String getPackageName();

    abstract String getProcessName();

    abstract void recordNew(A record);

    ProcessIterator(ProcessScanner scanner) {
        this.scanner = scanner;
    }

    public final boolean advance() {
        if (this.iterator == null || !this.iterator.hasNext()) {
            return false;
        }
        this.current = this.iterator.next();
        return true;
    }
}
