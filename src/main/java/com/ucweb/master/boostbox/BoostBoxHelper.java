/*
 * Static helpers for boost boxes stored in ShortcutStore. A box's shortcut has the id "box_" plus
 * its category and opens BoostBoxActivity with that category, so buildShortcut() is used both to
 * install a shortcut and to query or change an existing one. Removing an app or renaming a box
 * updates the store first, then redraws or recreates the home-screen shortcut. Icons paint a
 * background and up to four app icons into the quarters of a square of the system app icon size.
 */
package com.ucweb.master.boostbox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ucweb.base.AppContext;
import com.ucweb.base.collect.Consumer;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.boostbox.data.AppEntry;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.boostbox.process.DefaultProcessFinder;
import com.ucweb.master.boostbox.process.ProcessCleaner;
import com.ucweb.master.shortcut.ShortcutResult;

import java.util.ArrayList;
import java.util.List;

import mobi.uclean.R;

/**
 * Boost boxes: their home-screen shortcuts (to BoostBoxActivity with the box's category), their
 * folder icons, and launching a box's app after a boost.
 */
public final class BoostBoxHelper {
    /** How many apps the folder icon shows, and how many apps page 21 suggests. */
    static final int ICON_APPS = 4;

    private BoostBoxHelper() {
    }

    /** Stops the background packages that the finder picks, then starts the app. */
    public static void launchBoostApp(final String pkg) {
        // The app is started only from the cleaner's callback, so it launches after the cleanup
        // has finished.
        new ProcessCleaner(new DefaultProcessFinder()).cleanProcesses(pkg, new Consumer<Long>() {
            @Override
            public void accept(Long freed) {
                Context context = AppContext.getAppContext();
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                // A package without a launcher activity, or one removed in the meantime, gives
                // null, and nothing is started.
                if (intent != null) {
                    // NEW_TASK is required because the app context is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /** The app was opened: it is no longer marked new in the box. */
    public static void removeRecord(int category, String pkg) {
        ShortcutStore.getInstance().removeNewMark(category, pkg);
    }

    /**
     * Takes the app out of the box; the home-screen icon is drawn again when the app was one of
     * the icon's apps (pkgsBefore: the box's apps before the removal).
     */
    public static void removeShortcut(int category, String pkg, List<String> pkgsBefore) {
        ShortcutStore.getInstance().removeApp(category, pkg);
        // Only the first four apps appear on the icon, so removing, for example, the fifth app
        // leaves the icon as it is; a null list skips the redraw.
        if (pkgsBefore != null && pkgsBefore.subList(0, Math.min(ICON_APPS, pkgsBefore.size())).contains(pkg)) {
            // The icon is built after removeApp, so it shows the apps that remain.
            buildShortcut(category, ShortcutStore.getInstance().getShortcutName(category), null)
                    .setIcon(buildBoxIcon(category));
        }
    }

    /** Renames the box, and its home-screen shortcut when there is one. */
    public static void renameShortcut(int category, String newName) {
        // The old shortcut is looked up with the name stored before the rename.
        ShortcutResult old = buildShortcut(category, ShortcutStore.getInstance().getShortcutName(category), null);
        ShortcutStore.getInstance().addShortcut(category, newName);
        if (old.exists()) {
            old.remove();
            // Passing null for pkgs makes the recreated shortcut's icon come from the box's stored
            // apps.
            createShortcut(category, newName, null);
        }
    }

    /** Puts the box on the home screen; pkgs null means the box's stored apps. */
    public static void createShortcut(int category, String name, List<String> pkgs) {
        Bitmap icon = pkgs == null ? buildBoxIcon(category) : buildIcon(pkgs);
        buildShortcut(category, name, icon).install();
    }

    public static ShortcutResult buildShortcut(int category, String name, Bitmap icon) {
        Intent target = new Intent(AppContext.getAppContext(), BoostBoxActivity.class);
        target.setAction(Intent.ACTION_MAIN);
        target.putExtra("CUSTOM_EXTRA_CATEGORY", category);
        // The id depends only on the category, for example "box_3" for category 3, so each box has
        // one shortcut.
        return new ShortcutResult("box_" + category, target, name, icon);
    }

    /** Whether the box has its home-screen shortcut. */
    public static boolean canCreateShortcut(int category, String name) {
        // Builds a result with no icon only to ask whether it exists.
        return buildShortcut(category, name, null).exists();
    }

    /** A folder icon: the first four apps' icons in a two-by-two grid. */
    public static Bitmap buildIcon(List<String> pkgs) {
        int size = (int) AppContext.getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = AppContext.getResources().getDrawable(R.drawable.bg_boostbox);
        background.setBounds(0, 0, size, size);
        background.draw(canvas);
        if (pkgs != null) {
            PackageManager pm = AppContext.getPackageManager();
            // Each app gets one quarter, inset on every side by a gap of size/16. For example,
            // size 144 gives cell 72 and gap 9, so the second app's icon fills 81,9 to 135,63.
            int cell = size / 2;
            int gap = size / 16;
            for (int i = 0; i < Math.min(ICON_APPS, pkgs.size()); i++) {
                Drawable icon;
                try {
                    icon = pm.getApplicationIcon(pkgs.get(i));
                } catch (PackageManager.NameNotFoundException e) {
                    // An app that cannot be found leaves its cell empty but keeps its slot, so
                    // later apps do not move up.
                    continue;
                }
                // i%2 picks the column and i/2 the row: indexes 0 and 1 go on top, 2 and 3 below.
                int left = (i % 2) * cell;
                int top = (i / 2) * cell;
                icon.setBounds(new Rect(left + gap, top + gap, left + cell - gap, top + cell - gap));
                icon.draw(canvas);
            }
        }
        return bitmap;
    }

    /** The folder icon of a stored box; built off the UI thread by its callers. */
    public static Bitmap buildBoxIcon(int category) {
        // Reads at most four entries from the store, the same number the icon can show.
        return buildIcon(AppEntry.toPackageNames(ShortcutStore.getInstance().queryAppEntries(category, ICON_APPS)));
    }

    /** The default name for a new box: "Boost box", then the unnamed pattern numbered on. */
    public static String nextBoxName() {
        // For example, with two boxes stored, the next name is the unnamed string followed by "
        // 3"; with none stored, it is the plain box name.
        int count = ShortcutStore.getInstance().countShortcuts();
        if (count == 0) {
            return AppContext.getResources().getString(R.string.boost_box);
        }
        return AppContext.getResources().getString(R.string.boost_box_unnamed) + " " + (count + 1);
    }

    /** Apps to suggest for a first box: installed user apps that open from the launcher and are in no box. */
    public static List<AppEntry> getLaunchableApps() {
        PackageManager pm = AppContext.getPackageManager();
        String self = AppContext.getAppContext().getPackageName();
        List<AppEntry> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Checked before each app, so the scan ends as soon as four suggestions have been
            // found.
            if (apps.size() == ICON_APPS) {
                break;
            }
            // Skips system apps, this app, apps without a launcher entry and apps that are already
            // in any box.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(self)
                    && pm.getLaunchIntentForPackage(info.packageName) != null
                    && !ShortcutStore.getInstance().containsPackage(info.packageName)) {
                apps.add(new AppEntry(info.packageName));
            }
        }
        return apps;
    }

    /** The "new" dot on the app manager entry, until the box manager is first opened. */
    public static boolean shouldShowNewFeature() {
        // Read with true as the default, so the dot shows until false is stored under that key.
        return PrefsUtils.getBoolean("default", "boost_box_new_feature_ver", true);
    }

    /** Logs how many boxes there are, at start. */
    public static void reportStatistics() {
        Log2.logEventWithArgs("BoostBox.info", "BoostBox.Count",
                String.valueOf(ShortcutStore.getInstance().countShortcuts()));
    }
}
