/*
 * Integer constants that name the two process kinds; the class only holds constants and cannot be
 * instantiated.
 */
package app.process.config;

/**
 * The kinds of process that a NativeAppProcess runs as.
 */
public final class ProcessConfig {
    /** The main (UI) process. */
    public static final int MAIN_PROCESS = 1;
    /** The daemon service's process. */
    public static final int EXECUTABLE = 2;

    private ProcessConfig() {
    }
}
