/*
 * Base for data kept in the SharedPreferences file named at construction, looked up through
 * AppContext on each access.
 */
package com.ucweb.data;

import android.content.SharedPreferences;

import com.ucweb.base.AppContext;

public class PreferencesData extends ChangeNotifier {
    private final String prefsName;

    protected final SharedPreferences getPreferences() {
        return AppContext.getSharedPreferences(prefsName);
    }

    public PreferencesData(String name) {
        prefsName = name;
    }
}
