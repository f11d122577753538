/*
 * Set view over a HashMap from package name to rule. Iteration, size and clearing go straight to
 * the map's values, while add and remove work by package name.
 */
package com.ucweb.master.fileclean.rules.model;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;

public final class PackageRuleSet extends AbstractSet<PackageRule> {

    // Keyed by package name, so one rule per package
    transient HashMap<String, PackageRule> packagesByName;

    private PackageRuleSet(HashMap<String, PackageRule> packages) {
        packagesByName = packages;
    }

    public PackageRuleSet() {
        this(new HashMap<String, PackageRule>());
    }

    @Override
    public Iterator<PackageRule> iterator() {
        return packagesByName.values().iterator();
    }

    /**
     * A rule for a package that is already present replaces the stored one but returns false,
     * because put returned the old value; a null pkg is kept under the null key.
     */
    @Override public boolean add(PackageRule rule) {
        return packagesByName.put(rule.getPkg(), rule) == null;
    }

    @Override
    public boolean remove(Object object) {
        boolean removed = false;
        if (object instanceof PackageRule) {
            PackageRule rule = (PackageRule) object;
            // This removes whatever rule is stored under that name, even a different object.
            removed = packagesByName.remove(rule.getPkg()) != null;
        }
        return removed;
    }

    @Override
    public boolean contains(Object object) {
        // Scans every value; PackageRule does not override equals, so only the same instance
        // matches.
        return packagesByName.containsValue(object);
    }

    @Override
    public void clear() {
        packagesByName.clear();
    }

    @Override
    public int size() {
        return packagesByName.size();
    }

    @Override
    public boolean isEmpty() {
        return packagesByName.isEmpty();
    }
}
