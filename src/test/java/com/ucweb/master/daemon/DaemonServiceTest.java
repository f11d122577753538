package com.ucweb.master.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.floatwidget.FloatWidgetService;
import com.ucweb.master.memboost.cleaner.running.MemoryActivityManager;
import com.ucweb.master.memboost.lockscreen.MemoryBooster;
import com.ucweb.master.memboost.onetapboost.OneTapBoostController;
import com.ucweb.master.memboost.onetapboost.OneTapBoostResultView;
import com.ucweb.master.memboost.shake.ShakeController;
import com.ucweb.master.service.ActivityStateHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import mobi.uclean.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The daemon process on its own, as on a device: DaemonService starts, and the test sends over its
 * binder what the UI process sends (DaemonModule's messages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "daemon/AndroidManifest.xml", shadows = MemoryActivityManager.class)
public class DaemonServiceTest {
    private ActivityManager am;
    private Messenger daemon;
    private ServiceController<DaemonService> process;

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(5);
        }
    }

    @Before
    public void startDaemonProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(
                new RunningAppProcessInfo("mobi.uclean:daemon", Process.myPid(), new String[] {"mobi.uclean"}),
                MemoryActivityManager.process("com.example.news", 5000021, 60_000),
                MemoryActivityManager.process("com.example.radio", 5000022, 20_000)));
        PrefsUtils.putBoolean("QuickSettings", "show_float_widget", false);

        process = Robolectric.buildService(DaemonService.class).create();
        DaemonService service = process.get();
        daemon = new Messenger(service.onBind(new Intent(app, DaemonService.class)));
        Message hello = Message.obtain(null, -1);
        hello.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
        daemon.send(hello);
        command(-100, null);
    }

    @After
    public void stopDaemonProcess() {
        process.destroy();
    }

    /** What DaemonModule sends: the command, its argument, and the worker it is for. */
    private void command(int what, Class<?> worker) throws Exception {
        Message msg = Message.obtain(null, what, -1, DaemonService.class.getName().hashCode());
        if (worker != null) {
            Bundle data = new Bundle();
            data.putString("DAEMON_NAME", worker.getName());
            msg.setData(data);
        }
        daemon.send(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private List<String> resultWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof OneTapBoostResultView || (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                    && ((ViewGroup) view).getChildAt(0) instanceof OneTapBoostResultView)) {
                List<String> shown = new ArrayList<>();
                texts(view, shown);
                return shown;
            }
        }
        return null;
    }

    @Test
    public void oneTapBoostKillsTheRunningAppsAndShowsTheResultWindow() throws Exception {
        command(1, OneTapBoostController.class);
        waitUntil(() -> resultWindow() != null);
        assertEquals("com.example.news", shadowOf(am).getBackgroundPackage());
        String apps = RuntimeEnvironment.getApplication().getString(R.string.clear_result_tip_1, 2);
        assertTrue(resultWindow().toString(), resultWindow().contains(apps));
    }

    @Test
    public void lockScreenBoostCleansAfterTheScreenGoesOff() throws Exception {
        command(1, MemoryBooster.class); // the setting turns it on
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(null, shadowOf(am).getBackgroundPackage());
        waitUntil(() -> "com.example.news".equals(shadowOf(am).getBackgroundPackage()));
    }

    @Test
    public void shakeCleansAndToasts() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        command(11, ShakeController.class); // the setting turns it on

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 0.5f, 9.8f}).build());
        Thread.sleep(300); // samples are checked at most every 200 ms
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 20f, 9.8f}).build());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("com.example.news", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void withLockScreenBoostOffALowBatteryNotifies() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6)); // the battery is read every 5 minutes
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void stoppedServiceSwitchesItsWorkersOffAndAStartAfterItRunsThemOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        command(11, ShakeController.class);
        command(FloatWidgetService.CMD_ENABLE_WIDGET, FloatWidgetService.class);
        app.sendBroadcast(new Intent(ActivityStateHandler.ACTION_STATE_HOME));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());

        process.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());

        // The next start, with the shake setting on, has one shake listener, not two.
        PrefsUtils.putBoolean("lock_clean", "shake_state_cache", true);
        process = Robolectric.buildService(DaemonService.class).create();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }
}
