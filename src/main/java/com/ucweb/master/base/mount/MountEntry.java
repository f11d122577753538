/*
 * Holds one parsed line of the mount table, with its options kept as a comma-split set for exact
 * lookups.
 */
package com.ucweb.master.base.mount;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

final class MountEntry {
    final String device;
    final String mountPoint;
    final String fsType;
    final Set<String> options;

    public MountEntry(String device, String mountPoint, String fsType, String options) {
        this.device = device;
        this.mountPoint = mountPoint;
        this.fsType = fsType;
        // LinkedHashSet keeps the listed order and drops duplicates, so "rw,relatime" becomes [rw,
        // relatime]; options must not be null.
        this.options = new LinkedHashSet<>(Arrays.asList(options.split(",")));
    }

    public final boolean hasOption(String option) {
        return options.contains(option);
    }

    @Override
    public final String toString() {
        return String.format("%s on %s type %s %s", device, mountPoint, fsType, options);
    }
}
