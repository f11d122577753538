/*
 * Drives the boost box feature end to end under Robolectric, with native graphics so text is
 * measured as drawn. Apps are installed into the shadow package manager. Boxes are made through
 * the memory result page, the add page, or directly in ShortcutStore. Home-screen shortcuts are
 * observed as launcher broadcasts recorded by the shadow application. Tests then open
 * BoostBoxActivity from the intent inside an install broadcast, exactly as a tap on the shortcut
 * would, and check the stored name, grid labels and stored apps. View search and looper waiting
 * come from CleanPages, and settle runs after every test.
 */
package com.ucweb.master.boostbox;

import static com.ucweb.master.fileclean.CleanPages.find;
import static com.ucweb.master.fileclean.CleanPages.findText;
import static com.ucweb.master.fileclean.CleanPages.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ucweb.base.AppContext;
import com.ucweb.base.app.ActivityBase;
import com.ucweb.base.app.ActivityComponent;
import com.ucweb.base.model.PooledMap;
import com.ucweb.master.boostbox.data.AppEntry;
import com.ucweb.master.boostbox.data.ShortcutInfo;
import com.ucweb.master.boostbox.data.ShortcutStore;
import com.ucweb.master.main.RalrelinProcess;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import mobi.uclean.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
public class BoostBoxTest {
    /** Hosts the main process's pages, as MainActivity does, with the main process's listener. */
    public static final class HostActivity extends ActivityBase {
        @Override protected ActivityComponent createComponent() {
            return new ActivityComponent(this, RalrelinProcess.class) { };
        }
    }

    /**
     * Each installed app's sourceDir is a real, empty file made in this folder, which is removed
     * after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Lets the pages' animations finish, so no frame is left pending for the next test. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Registers pkg twice: as an installed package labelled label, and as the answer to a
     * MAIN/LAUNCHER intent restricted to pkg, with activity pkg.Main. A launcher query for pkg
     * therefore resolves to an entry carrying the same ApplicationInfo.
     */
    void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = tmp.newFile(pkg + ".apk").getPath();
        shadowOf(AppContext.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(AppContext.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /**
     * Casting to Application lets shadowOf return the shadow that records the broadcasts and
     * started activities the assertions read.
     */
    public static Application app() {
        return (Application) AppContext.getAppContext().getApplicationContext();
    }

    /**
     * Keeps the application's recorded broadcasts in send order, so get(0) is the test's first
     * broadcast with that action and the last element is its latest.
     */
    static List<Intent> shortcutBroadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Reads the label of each grid child in child order. Every child must be an ItemView, or the
     * cast throws.
     */
    static List<String> labels(BoostBoxGridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((BoostBoxGridView.ItemView) grid.getChildAt(i)).label.getText().toString());
        }
        return labels;
    }

    /** Two launchable apps installed, and the main process's page host running. */
    Activity hostWithTwoApps() throws Exception {
        install("com.example.one", "One");
        install("com.example.two", "Two");
        // setup() takes the host through create, start and resume, so pages attached to it are
        // live.
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void boxMadeAfterABoostOpensFromItsShortcutAndLaunchesItsAppsAfterABoost() throws Exception {
        Activity host = hostWithTwoApps();
        BoostBoxMemoryResultPage result = new BoostBoxMemoryResultPage(host);
        host.setContentView(result);
        // The map carries key 10003 with the value 50L << 20, which is 52,428,800.
        result.onShow(false, PooledMap.obtain().put(10003, 50L << 20));
        // Going by the assertions below, cancelling on the result page stores one box holding both
        // installed apps and broadcasts its home-screen shortcut.
        result.cancelButton.performClick();

        List<ShortcutInfo> boxes = ShortcutStore.getInstance().getShortcuts();
        assertEquals(1, boxes.size());
        int category = boxes.get(0).category;
        assertEquals(Arrays.asList("com.example.one", "com.example.two"),
                AppEntry.toPackageNames(ShortcutStore.getInstance().getAppEntries(category)));

        Intent install = shortcutBroadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(0);
        // The shortcut's target intent names BoostBoxActivity and carries the box's category.
        // Building the activity from it opens the same box the home-screen icon would.
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BoostBoxActivity.class.getName(), target.getComponent().getClassName());
        // The default of -1 makes a missing CUSTOM_EXTRA_CATEGORY extra fail this check.
        assertEquals(category, target.getIntExtra("CUSTOM_EXTRA_CATEGORY", -1));
        ActivityController<BoostBoxActivity> box = Robolectric.buildActivity(BoostBoxActivity.class, target).setup();
        BoostBoxGridView grid = find(box.get().getWindow().getDecorView(), BoostBoxGridView.class);
        assertEquals(Arrays.asList("One", "Two"), labels(grid));

        // Tapping an app boosts (root is refused here, so background processes are killed one by
        // one), then starts the app and closes the box.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent[] launched = new Intent[1];
        // The launch happens after work the click starts, so this polls for the next started
        // activity. The one-element array carries the found intent out of the lambda, because a
        // lambda can only capture effectively final locals.
        waitUntil(() -> (launched[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertNotNull(launched[0]);
        assertEquals("com.example.two", launched[0].getComponent().getPackageName());
        assertTrue(box.get().isFinishing());
    }

    /** A box as the add page saves it: name, then its apps, then its home-screen shortcut. */
    static int makeBox(String name, String... pkgs) {
        // nextCategory supplies the id before anything is stored under it. The apps are then added
        // in the order given in pkgs.
        int category = ShortcutStore.getInstance().nextCategory();
        ShortcutStore.getInstance().addShortcut(category, name);
        for (String pkg : pkgs) {
            ShortcutStore.getInstance().addApp(category, pkg);
        }
        BoostBoxHelper.createShortcut(category, name, null);
        return category;
    }

    @Test
    public void folderRenamesTheBoxAndItsShortcutAndRemovesAppsForGood() throws Exception {
        install("com.example.one", "One");
        install("com.example.two", "Two");
        int category = makeBox("Games", "com.example.one", "com.example.two");
        // This test has sent no other install broadcast, so the first one is the shortcut makeBox
        // just created.
        Intent target = shortcutBroadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(0)
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        BoostBoxActivity box = Robolectric.buildActivity(BoostBoxActivity.class, target).setup().get();
        BoostBoxNameEditText name = find(box.getWindow().getDecorView(), BoostBoxNameEditText.class);
        assertEquals("Games", name.getText().toString());

        // Leaving the name field saves the new name and puts the shortcut back under it.
        name.requestFocus();
        name.setText("Work");
        ((View) name.getParent()).requestFocus();
        assertEquals("Work", ShortcutStore.getInstance().getShortcutName(category));
        // A rename uninstalls the shortcut under its old name and installs a new one, so the old
        // name is on the first uninstall and the new name on the latest install.
        Intent removed = shortcutBroadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT").get(0);
        assertEquals("Games", removed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        List<Intent> installs = shortcutBroadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals("Work", installs.get(installs.size() - 1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // A long press enters delete mode; a delete button takes its app out of the box.
        BoostBoxGridView grid = find(box.getWindow().getDecorView(), BoostBoxGridView.class);
        // Calls the long-click listener directly on position 0 ("One"). Idling the looper then
        // applies the delete-mode updates before the button's visibility is read.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View delete = ((BoostBoxGridView.ItemView) grid.getChildAt(0)).deleteButton;
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        // A fresh activity from the same intent reads everything back from ShortcutStore. Seeing
        // "Work" and only "Two" here proves the rename and the removal were stored, not just
        // shown.
        BoostBoxActivity again = Robolectric.buildActivity(BoostBoxActivity.class, target).setup().get();
        assertEquals("Work", find(again.getWindow().getDecorView(), BoostBoxNameEditText.class).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Two"), labels(find(again.getWindow().getDecorView(), BoostBoxGridView.class)));
    }

    @Test
    public void boxWithoutAStoredNameShowsTheDefaultTitleAndLeavingItUnchangedWritesNothing() throws Exception {
        // as a home-screen shortcut left over from a box no longer stored
        Intent target = new Intent(app(), BoostBoxActivity.class).putExtra("CUSTOM_EXTRA_CATEGORY", 42);
        BoostBoxActivity box = Robolectric.buildActivity(BoostBoxActivity.class, target).setup().get();
        BoostBoxNameEditText name = find(box.getWindow().getDecorView(), BoostBoxNameEditText.class);
        assertEquals(app().getString(R.string.boost_box), name.getText().toString());
        name.requestFocus();
        ((View) name.getParent()).requestFocus();
        // No box may be stored when the default title is left as it was.
        assertEquals(0, ShortcutStore.getInstance().countShortcuts());
    }

    @Test
    public void managerDeletesABoxWithItsShortcut() throws Exception {
        install("com.example.one", "One");
        int category = makeBox("Games", "com.example.one");
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        BoostBoxManagePage page = new BoostBoxManagePage(host);
        host.setContentView(page);
        page.onShow(false, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above lets the page add its card views before the first BoostBoxCategoryView is
        // looked up.
        BoostBoxCategoryView card = find(page, BoostBoxCategoryView.class);
        assertEquals("Games", card.nameEdit.getText().toString());

        card.moreButton.performClick();
        // The more button shows a PopupWindow, and the shadow application's latest popup gives
        // access to its content view.
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        View row = findText(menu, host.getString(R.string.delete));
        // The view showing the delete text may not handle clicks itself, so this climbs its
        // parents to the first one with a click listener, which is the row that deletes.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // One delete clears both the box's name and its apps, broadcasts an uninstall under the
        // box's name, and shows the empty layout.
        assertFalse(ShortcutStore.getInstance().hasShortcutName(category));
        assertEquals(0, ShortcutStore.getInstance().countApps(category));
        assertEquals("Games", shortcutBroadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT").get(0)
                .getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(View.VISIBLE, page.emptyLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // the whole tip shows on one line
        TextView tip = (TextView) findText(page, host.getString(R.string.boost_box_manage_empty_tip2));
        assertEquals(1, tip.getLineCount());
    }

    @Test
    public void addPageMakesANewBoxOfThePickedApps() throws Exception {
        Activity host = hostWithTwoApps();
        BoostBoxAddPage page = new BoostBoxAddPage(host);
        host.setContentView(page);
        // The map carries key 10006 with the value 3.
        page.onShow(false, PooledMap.obtain().put(10006, 3));
        // page.items is filled after onShow returns, so the test waits for it, then idles so the
        // list builds its rows.
        waitUntil(() -> page.items != null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(page, ListView.class);
        // Row 1 is picked and row 2 is left alone, so their marks can be compared.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The picked app's mark is drawn apart from an unpicked one's.
        assertNotEquals(markColor(list.getChildAt(2)), markColor(list.getChildAt(1)));
        findText(page, host.getString(R.string.done)).performClick();

        List<ShortcutInfo> boxes = ShortcutStore.getInstance().getShortcuts();
        assertEquals(1, boxes.size());
        // The new box takes the default R.string.boost_box title, holds only the one picked app,
        // and gets exactly one shortcut broadcast.
        assertEquals(host.getString(R.string.boost_box), boxes.get(0).name);
        assertEquals(1, ShortcutStore.getInstance().countApps(boxes.get(0).category));
        assertEquals(1, shortcutBroadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size());
    }

    /** The colour of the circle that an add page row's mark draws. */
    static int markColor(View row) {
        // Draws the mark on a Canvas whose drawCircle records the paint colour. The last circle
        // drawn wins, and 0 is returned if none is drawn. The 48 by 48 bounds give the drawable an
        // area to draw into.
        int[] color = new int[1];
        Drawable mark = ((ImageView) row.findViewById(R.id.add_button)).getDrawable();
        mark.setBounds(0, 0, 48, 48);
        mark.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                color[0] = paint.getColor();
            }
        });
        return color[0];
    }
}
