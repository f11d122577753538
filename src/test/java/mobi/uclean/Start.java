/*
 * Everything MainActivity reads while starting is put in place first: the dispatcher setting, the
 * daemon's binder end, the storage and memory figures and the optional guide flag, because setup()
 * runs create through resume at once. Only then is the activity built, the main looper idled, the
 * window drawn twice into one bitmap and saved, and the shown texts walked depth-first. The local
 * server stays up for the whole run and is stopped last, so requests sent while idling get
 * answers.
 */
package mobi.uclean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.fileclean.model.scan.DaemonEnd;
import com.ucweb.master.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import standin.MakerServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the host's part only. It starts the stand-in of the maker's server on
 * 127.0.0.1 and points the app's dispatcher setting at it, binds the daemon's end, gives the app this
 * machine's storage and memory figures, builds MainActivity from the manifest on a phone-sized screen,
 * with the entry_id system property as the page to open, idles past the splash, writes
 * target/screens/&lt;page&gt;.png and prints the visible texts. Not a test: surefire runs it only
 * when asked by name (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen
public class Start {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and dispatcherUrl reads the bound port back;
        // update checks are told version code 1, with no URL or description.
        MakerServer server = new MakerServer(0, 1, "", "", new File("target/screens/crash"));
        // commit() writes synchronously, so the value is stored before the activity is created.
        PrefsUtils.getPrefs("default").edit().putString("dispatcher_url", server.dispatcherUrl()).commit();
        // DaemonService runs in its own process, which this host does not run (GUIDE "One process"):
        // its end of the binder runs the junk pages' scans, and drops the other daemon jobs' commands.
        new DaemonEnd();
        hostFigures();
        // Boolean.getBoolean reads a system property and is true only for "true", ignoring case,
        // e.g. -Dguide_seen=true.
        if (Boolean.getBoolean("guide_seen")) {
            // a device where the app ran before: the first-run toggle guide was shown then
            PrefsUtils.putDefaultBoolean("toggle_guide_shown", true);
        }
        // An empty entry_id adds no extra and saves main.png; a non-numeric value throws
        // NumberFormatException before the activity is built.
        String entry = System.getProperty("entry_id", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (!entry.isEmpty()) {
            intent.putExtra("entry_id", Integer.parseInt(entry));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Advances 3 seconds of main looper time so the splash's delayed steps run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // The decor view is sized by the config qualifiers: 360 dp at xhdpi's factor of 2 gives a
        // 720 px wide bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(); // the rings set their figures while drawing
        // The second draw paints over the first on the same bitmap, so the saved image holds the
        // figures set during the first.
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (entry.isEmpty() ? "main" : entry) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        printTexts(root);
        server.stop();
    }

    /** Mounts external storage and reports this machine's free space and memory, as a device reports its own. */
    private static void hostFigures() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File data = RuntimeEnvironment.getApplication().getDataDir(); // where this host keeps the app's data
        for (File dir : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            // When the device path does not exist on this host, the app's data directory stands
            // in, so the figures are still this machine's disk.
            File host = dir.exists() ? dir : data;
            // ShadowStatFs takes block counts, so each byte figure is divided by its BLOCK_SIZE.
            ShadowStatFs.registerStats(dir, (int) (host.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (host.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (host.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Lines read like "MemTotal: 16318412 kB"; split on whitespace, field[1] is in kB, so that
        // line gives 16318412 * 1024 = 16710053888 bytes. This file exists only on Linux hosts.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] field = line.split("\\s+");
            if (field[0].equals("MemTotal:")) {
                memory.totalMem = Long.parseLong(field[1]) * 1024;
            } else if (field[0].equals("MemAvailable:")) {
                memory.availMem = Long.parseLong(field[1]) * 1024;
            }
        }
        // After this, ActivityManager.getMemoryInfo fills in these totals for the app.
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not VISIBLE, so one hidden group
        // skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Texts are printed depth-first in child order; empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
