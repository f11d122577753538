package com.ucweb.master.boostbox.process;

import java.util.List;

/**
 * ProcessCleaner treats a null result as nothing to clean and reports zero.
 */
public interface ProcessFinder {
    List<RunningProcess> selectProcesses(String pkgToClean);
}
