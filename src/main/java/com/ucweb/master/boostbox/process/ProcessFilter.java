package com.ucweb.master.boostbox.process;

/**
 * When set on a scanner, it can reject a new package before any record is created for it.
 */
public interface ProcessFilter<T> {
    boolean accept();
}
