/*
 * Helper that other tests share to bring the app up against a local MakerServer. start clears
 * process state, creates the server with a temporary directory, writes its URLs into the
 * preferences the app reads and reports a connected Wi-Fi network. newProcess must run before any
 * app code in a test. startMainProcess and sync then bring up the main process, and runUntil
 * advances the looper clock while background threads work.
 */
package com.ucweb.master.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ucweb.base.AppContext;
import com.ucweb.base.app.App;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.prefs.ConfigStore;

import com.ucweb.master.base.androidsettings.auto.AutoExecutorService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.MakerServer;

/** Starts the stand-in server, points the app's settings at it and runs the main looper. */
public final class ServerRun {

    private ServerRun() {
    }

    /** A stand-in whose current version is versionCode, with Wi-Fi connected. */
    public static MakerServer start(int versionCode) throws Exception {
        // Runs before the preferences are written, so instances created afterwards read the new
        // URLs.
        newProcess();
        File dir = Files.createTempDirectory("stand-in").toFile();
        MakerServer server = new MakerServer(0, versionCode, "market://details?id=mobi.uclean", "Faster scans", dir);
        // commit writes synchronously, so the value is in place before any app code reads it.
        PrefsUtils.getPrefs("default").edit().putString("dispatcher_url", server.dispatcherUrl()).commit();
        AppContext.getSharedPreferences("name_)(_pref").edit().putString("name_)(_pref", server.crashUrl()).commit();
        ConnectivityManager cm = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity checks in the app then see a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return server;
    }

    /**
     * Robolectric runs every test, and every app process, in one JVM and keeps statics: a new
     * process starts without the singletons and the process listener that others left.
     */
    public static void newProcess() throws Exception {
        // Reads private static fields by name. If either field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field instances = InstanceCache.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        Field listener = App.class.getDeclaredField("callbacks");
        listener.setAccessible(true);
        // With callbacks null, the next component that starts registers the process listener again
        // and repeats its start work.
        listener.set(null, null);
    }

    /**
     * Starts the main process through one of its components (a service that pulls in no pages):
     * the process listener loads the native library, sets the theme and runs the daily tick.
     */
    public static void startMainProcess() {
        Robolectric.buildService(AutoExecutorService.class).create();
    }

    /** Runs the main looper, its clock 0.1 s a step, until done holds; false after maxSeconds of app time. */
    public static boolean runUntil(BooleanSupplier done, int maxSeconds) {
        // Makes maxSeconds × 10 steps of 100 ms, so 60 gives 600 steps and 60 s of app time. The 5
        // ms sleep gives background threads real time, so wall time is at least 5 ms per step.
        for (int i = 0; i < maxSeconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on. Each later sleep then
                // throws at once, so the remaining steps run without pausing.
                Thread.currentThread().interrupt();
            }
        }
        // Checked again after the loop, so a condition that becomes true on the last step still
        // counts.
        return done.getAsBoolean();
    }

    /** Starts the main process and the sync chain as MainController does; true once registered. */
    public static boolean sync() {
        startMainProcess();
        InstanceCache.getInstance(FetchManager.class).start();
        // A count above zero means the device has registered.
        return runUntil(() -> InstanceCache.getInstance(ConfigStore.class).getCount() > 0, 60);
    }
}
