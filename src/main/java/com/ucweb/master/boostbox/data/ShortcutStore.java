package com.ucweb.master.boostbox.data;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ucweb.base.collect.event.StrongEventSource;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The boost boxes: per box (a category id) a name, an ordered list of packages and the packages
 * added since the box was last opened ("new"). Every call reads and writes the multi-process
 * preferences file at once, because the main process and the daemon's floating panel both use it.
 * Changes fire event 3 (boxes) or 4 (apps of a box) on the notifier.
 */
public final class ShortcutStore {
    static final String PREFS = "boost_box";
    private static final String KEY_NEXT = "next_category";
    private static final String KEY_BOXES = "categories";
    private static final ShortcutStore INSTANCE = new ShortcutStore();

    private final StrongEventSource<Object, PooledMap> notifier = new StrongEventSource<>();

    private ShortcutStore() {
    }

    public static ShortcutStore getInstance() {
        return INSTANCE;
    }

    public StrongEventSource<Object, PooledMap> getNotifier() {
        return notifier;
    }

    private static SharedPreferences prefs() {
        return PrefsUtils.getPrefs(PREFS);
    }

    private static List<String> readList(String key) {
        String value = prefs().getString(key, "");
        return value.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    private static void writeList(SharedPreferences.Editor editor, String key, List<String> values) {
        editor.putString(key, TextUtils.join(",", values));
    }

    private void changed(int event) {
        notifier.fire(this, event, null);
    }

    public synchronized int nextCategory() {
        int category = prefs().getInt(KEY_NEXT, 1);
        prefs().edit().putInt(KEY_NEXT, category + 1).commit();
        return category;
    }

    /** Creates the box, or renames it when it exists. */
    public synchronized void addShortcut(int category, String name) {
        List<String> boxes = readList(KEY_BOXES);
        SharedPreferences.Editor editor = prefs().edit();
        if (!boxes.contains(String.valueOf(category))) {
            boxes.add(String.valueOf(category));
            writeList(editor, KEY_BOXES, boxes);
        }
        editor.putString("name_" + category, name).commit();
        changed(3);
    }

    public synchronized void removeShortcut(int category) {
        List<String> boxes = readList(KEY_BOXES);
        boxes.remove(String.valueOf(category));
        SharedPreferences.Editor editor = prefs().edit();
        writeList(editor, KEY_BOXES, boxes);
        editor.remove("name_" + category).remove("apps_" + category).remove("new_" + category).commit();
        changed(3);
    }

    public boolean hasShortcutName(int category) {
        return prefs().contains("name_" + category);
    }

    public String getShortcutName(int category) {
        return prefs().getString("name_" + category, null);
    }

    public int countShortcuts() {
        return readList(KEY_BOXES).size();
    }

    public List<ShortcutInfo> getShortcuts() {
        return queryShortcuts(new ShortcutFactory() {
            @Override
            public ShortcutInfo createShortcut(int category, String name) {
                return new ShortcutInfo(category, name);
            }
        });
    }

    public List<ShortcutInfo> queryShortcuts(ShortcutFactory factory) {
        List<ShortcutInfo> result = new ArrayList<>();
        for (String box : readList(KEY_BOXES)) {
            int category = Integer.parseInt(box);
            result.add(factory.createShortcut(category, getShortcutName(category)));
        }
        return result;
    }

    /** Appends the package to the box, marked new, unless it is there already. */
    public synchronized void addApp(int category, String pkg) {
        List<String> apps = readList("apps_" + category);
        if (apps.contains(pkg)) {
            return;
        }
        apps.add(pkg);
        List<String> added = readList("new_" + category);
        added.add(pkg);
        writeApps(category, apps, added);
    }

    public synchronized void removeApp(int category, String pkg) {
        List<String> apps = readList("apps_" + category);
        List<String> added = readList("new_" + category);
        if (apps.remove(pkg) | added.remove(pkg)) {
            writeApps(category, apps, added);
        }
    }

    private void writeApps(int category, List<String> apps, List<String> added) {
        SharedPreferences.Editor editor = prefs().edit();
        writeList(editor, "apps_" + category, apps);
        writeList(editor, "new_" + category, added);
        editor.commit();
        changed(4);
    }

    /** Clears the "new" mark of one package of the box. */
    public synchronized void removeNewMark(int category, String pkg) {
        List<String> added = readList("new_" + category);
        if (added.remove(pkg)) {
            SharedPreferences.Editor editor = prefs().edit();
            writeList(editor, "new_" + category, added);
            editor.commit();
        }
    }

    public int countApps(int category) {
        return readList("apps_" + category).size();
    }

    /** A fresh list that the caller may change. */
    public List<AppEntry> getAppEntries(int category) {
        return queryAppEntries(category, Integer.MAX_VALUE);
    }

    public List<AppEntry> queryAppEntries(int category, int limit) {
        List<AppEntry> result = new ArrayList<>();
        for (String pkg : readList("apps_" + category)) {
            if (result.size() == limit) {
                break;
            }
            result.add(new AppEntry(pkg));
        }
        return result;
    }

    /** The packages added to the box since it was last opened. */
    public List<String> getShortcutApps(int category) {
        return readList("new_" + category);
    }

    public boolean containsPackage(String pkg) {
        return getAppCategory(pkg) != -1;
    }

    /** The first box that holds the package, or -1. */
    public int getAppCategory(String pkg) {
        for (String box : readList(KEY_BOXES)) {
            if (readList("apps_" + box).contains(pkg)) {
                return Integer.parseInt(box);
            }
        }
        return -1;
    }
}
