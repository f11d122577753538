/*
 * Loads classes from the Settings app's code through its package context, so callers can test
 * which screens or fragments exist without running any of their code.
 */
package com.ucweb.master.base.androidsettings.auto;

import android.content.Context;

/**
 * Looks into the system Settings app's classes (through its package context) to see which settings
 * screens it has; used to open the accessibility settings below API 21.
 */
final class SettingsClassProbe {
    static String settingsPackageName = "com.android.settings";
    static String settingsClassName = settingsPackageName + ".Settings";

    private final ClassLoader classLoader;

    SettingsClassProbe(Context context) throws Exception {
        // CONTEXT_INCLUDE_CODE gives a class loader for the other package's code; the call throws
        // NameNotFoundException when the Settings package is absent.
        classLoader = context.createPackageContext(settingsPackageName,
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader();
    }

    final boolean hasClass(String className) {
        try {
            // With initialize set to false, the class is loaded without running its static
            // initializers; any failure, including linkage errors, counts as absent.
            Class.forName(className, false, classLoader);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Whether the Settings app has the class and it is a fragment that a settings screen can show. */
    final boolean isValidFragment(String fragmentName) {
        try {
            return android.app.Fragment.class.isAssignableFrom(Class.forName(fragmentName, false, classLoader));
        } catch (Throwable e) {
            return false;
        }
    }
}
