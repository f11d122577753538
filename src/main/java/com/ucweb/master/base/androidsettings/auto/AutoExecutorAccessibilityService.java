/*
 * Runs a pluggable automation handler from accessibility window-change events, using a static
 * state machine in changeState. Binding moves to state 2 and unbinding to state 0. The receiver
 * can install a handler by class name, reset the service, or open the system accessibility
 * settings. Each window-state event goes to the handler: a match moves to state 3 and delivers the
 * event, and anything else moves to state 4, which starts the handler and schedules a return to
 * state 2 after five seconds unless a match comes first.
 */
package com.ucweb.master.base.androidsettings.auto;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.ucweb.base.AndroidVersion;
import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.cache.Channel;
import com.ucweb.base.cache.Receiver;
import com.ucweb.base.platform.MathUtils;
import com.ucweb.base.platform.Reflect;
import com.ucweb.base.platform.SdkVersion;

import java.util.List;

public class AutoExecutorAccessibilityService extends AccessibilityService {

    /**
     * Current handler; set by the receiver through reflection and discarded when state 3 or 4
     * moves to state 2.
     */
    static AccessibilityTaskHandler automation;
    private static AutoExecutorAccessibilityService instance;
    private static String simpleName = AutoExecutorAccessibilityService.class.getSimpleName();
    private static String invalidStateMessage = "AutoExecutorAccessibilityService state invalid.";
    /**
     * 0 unbound, 2 connected or reset, 3 last window event matched, 4 handler started and waiting;
     * 1 is never set.
     */
    private static int state = 0;
    private static final String KEY_COMPONENT = new String(new byte[]{});
    private static final String KEY_ENABLED = new String(new byte[]{});
    private static final String KEY_LABEL = new String(new byte[]{});
    private static final String KEY_DESCRIPTION = new String(new byte[]{});
    private static final String KEY_COMPONENT_NAME = new String(new byte[]{});
    private static final String KEY_COMPONENT_STRING = new String(new byte[]{});
    /**
     * Handles three commands: 10001 installs a handler from the class_name extra and enters state
     * 3; 10002 opens the relay with no target, then resets to state 2; 10003 installs a handler
     * only when class_name is non-empty, then opens accessibility settings with the description
     * extra. Other codes are ignored.
     */
    public static Receiver receiver = new Receiver(false) {
        @Override
        public final void onMessage(int event, int arg, Bundle bundle) {
            switch (event) {
                case 10001:
                    String string = bundle.getString("class_name");
                    // The bundle must be non-null; the handler is built by name with no
                    // constructor arguments and cast to AccessibilityTaskHandler.
                    AutoExecutorAccessibilityService.automation = (AccessibilityTaskHandler) Reflect.newInstanceByName(string, new Object[0]);
                    AutoExecutorAccessibilityService.changeState(3);
                    return;
                case 10002:
                    ActivityLaunchpad.launch(null);
                    AutoExecutorAccessibilityService.initialize();
                    return;
                case 10003:
                    String className = bundle.getString("class_name");
                    if (className != null && className.length() > 0) {
                        AutoExecutorAccessibilityService.automation = (AccessibilityTaskHandler) Reflect.newInstanceByName(className, new Object[0]);
                    }
                    AutoExecutorAccessibilityService.openAccessibilitySettings(bundle.getString("description"));
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Runs five seconds after the service enters state 4 and returns it to state 2, which resets
     * and drops the handler.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public final void run() {
            AutoExecutorAccessibilityService.initialize();
        }
    };

    /**
     * Exit and entry work runs only when the target differs from the current state, so repeats do
     * nothing; a second non-matching event in state 4 restarts neither the handler nor the timer.
     */
    private static void changeState(int targetState) {
        if (state != targetState) {
            switch (targetState) {
                // On unbind, a handler that was matching or running is reset before the instance
                // is dropped, but the handler reference is kept.
                case 0:
                    switch (state) {
                        case 3:
                        case 4:
                            automation.onReset();
                            break;
                        default:
                            break;
                    }
                    instance = null;
                    break;
                // Leaving state 3 or 4 resets the handler and discards it; coming from state 0
                // only records the connection.
                case 2:
                    switch (state) {
                        case 0:
                            break;
                        case 3:
                        case 4:
                            automation.onReset();
                            automation = null;
                            break;
                        default:
                            String message = invalidStateMessage;
                            break;
                    }
                    break;
                case 3:
                    // A match while the timer is pending cancels the five-second reset and stops
                    // the handler.
                    if (state == 4) {
                        MainLooperScheduler.removeCallbacks(instance.connectRunnable);
                        automation.onStop();
                    }
                    break;
                case 4:
                    int i = state;
                    new StringBuilder(String.valueOf(invalidStateMessage)).append(" State is ").append(state).toString();
                    // Starts the handler and arms the reset timer; this needs instance to be set,
                    // which onServiceConnected does.
                    automation.onStart();
                    MainLooperScheduler.postDelayed(instance.connectRunnable, 5000);
                    break;
                default:
                    break;
            }
            state = targetState;
        }
    }

    @Override
    protected void onServiceConnected() {
        String name = simpleName;
        instance = this;
        changeState(2);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        changeState(0);
        return super.onUnbind(intent);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        boolean windowChanged = false;
        // 32: window state changed
        if (event != null && event.getEventType() == 32) {
            windowChanged = true;
        }
        if (!windowChanged) {
            return;
        }
        // Below SDK 14 the source is not checked; from SDK 14, events without a source are
        // dropped, as are all events while no handler is installed.
        if ((!SdkVersion.atLeast(14) || event.getSource() != null) && automation != null) {
            if (automation.matchesEvent(event)) {
                changeState(3);
                // The event is stored on the handler before onEvent is called.
                automation.event = event;
                automation.onEvent(event);
                return;
            }
            // A non-matching window change starts the handler's wait; if the service is already in
            // state 4, nothing changes.
            changeState(4);
        }
    }

    @SuppressLint({"NewApi"})
    public static void performBack() {
        // Does nothing below SDK 16 or while no service is bound; otherwise requests global action
        // 1 from the bound service.
        if (instance != null && SdkVersion.atLeast(16)) {
            instance.performGlobalAction(1);
        }
    }

    public static void initialize() {
        changeState(2);
    }

    @SuppressLint({"InlinedApi"})
    public static void openAccessibilitySettings(String description) {
        SettingsClassProbe settingsClassProbe = null;
        // From SDK 21 only the generic accessibility settings screen is opened, through the relay,
        // and the description is unused.
        if (SdkVersion.atLeast(21)) {
            ActivityLaunchpad.launch(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
            return;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(1342210048);
        String targetClassName = SettingsClassProbe.settingsClassName;
        boolean withFragmentArgs = true;
        String fragmentName;
        // From SDK 19 a probe checks a first fragment name, and a second name is used when the
        // check fails or the probe throws.
        if (SdkVersion.atLeast(19)) {
            try {
                settingsClassProbe = new SettingsClassProbe(AppContext.getAppContext());
                fragmentName = new StringBuilder(String.valueOf(SettingsClassProbe.settingsPackageName)).append(".").append(new String(new byte[]{})).toString();
                if (!settingsClassProbe.isValidFragment(fragmentName)) {
                    fragmentName = null;
                }
            } catch (Exception e) {
                fragmentName = null;
            }
            if (fragmentName == null) {
                fragmentName = new StringBuilder(String.valueOf(SettingsClassProbe.settingsPackageName)).append(".").append(new String(new byte[]{})).toString();
            }
        } else if (SdkVersion.atLeast(16)) {
            fragmentName = new StringBuilder(String.valueOf(SettingsClassProbe.settingsPackageName)).append(".").append(new String(new byte[]{})).toString();
        } else if (SdkVersion.atLeast(14)) {
            fragmentName = new StringBuilder(String.valueOf(SettingsClassProbe.settingsPackageName)).append(".").append(new String(new byte[]{})).toString();
        } else if (SdkVersion.atLeast(11)) {
            fragmentName = new StringBuilder(String.valueOf(SettingsClassProbe.settingsPackageName)).append(".").append(new String(new byte[]{})).toString();
            withFragmentArgs = false;
        } else {
            // Below SDK 11 a different settings class is targeted directly, with no fragment and
            // no bundle.
            targetClassName = new StringBuilder(String.valueOf(SettingsClassProbe.settingsPackageName)).append(".").append(new String(new byte[]{})).toString();
            withFragmentArgs = false;
            fragmentName = null;
        }
        if (fragmentName != null) {
            if (settingsClassProbe == null) {
                try {
                    settingsClassProbe = new SettingsClassProbe(AppContext.getAppContext());
                } catch (Exception e2) {
                }
            }
            // If the chosen fragment class is absent, the generic accessibility settings screen
            // opens instead.
            if (settingsClassProbe == null || !settingsClassProbe.hasClass(fragmentName)) {
                ActivityLaunchpad.launch(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                return;
            }
            intent.putExtra(":android:show_fragment", fragmentName);
        }
        // From SDK 14 the fragment gets a bundle describing this service: its package/class
        // component string, an enabled flag of false, the app label and the caller's description.
        if (withFragmentArgs) {
            String pkgName = AppContext.getAppContext().getPackageName();
            Bundle bundle = new Bundle();
            String format = new StringBuilder(String.valueOf(pkgName)).append("/").append(AutoExecutorAccessibilityService.class.getName()).toString();
            bundle.putString(KEY_COMPONENT, format);
            bundle.putBoolean(KEY_ENABLED, false);
            bundle.putString(KEY_LABEL, AppContext.getResources().getString(AppContext.getApplicationInfo().labelRes));
            bundle.putString(KEY_DESCRIPTION, description);
            // Only SDK 17 receives the component as a string; every other level receives a
            // ComponentName.
            if (MathUtils.inRange(AndroidVersion.sdkInt, 17, 17)) {
                bundle.putString(KEY_COMPONENT_STRING, format);
            } else {
                bundle.putParcelable(KEY_COMPONENT_NAME, new ComponentName(pkgName, AutoExecutorAccessibilityService.class.getName()));
            }
            intent.putExtra(":android:show_fragment_args", bundle);
        }
        intent.setComponent(new ComponentName(SettingsClassProbe.settingsPackageName, targetClassName));
        try {
            AppContext.getAppContext().startActivity(intent);
        } catch (Exception e3) {
            // Any start failure falls back to the generic settings action through the relay.
            ActivityLaunchpad.launch(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
        }
    }

    @SuppressLint({"NewApi"})
    public static boolean isServiceEnabled() {
        // Returns the enabled flag of the first listed service from this app's package, or false
        // when the list is null or holds none; matching is by package, not by class.
        String packageName = AppContext.getAppContext().getPackageName();
        List<AccessibilityServiceInfo> accessibilityServiceInfos = ((AccessibilityManager) AppContext.getSystemService("accessibility")).getEnabledAccessibilityServiceList(63);
        if (accessibilityServiceInfos == null) {
            return false;
        }
        for (AccessibilityServiceInfo next : accessibilityServiceInfos) {
            if (next != null) {
                ResolveInfo resolveInfo = next.getResolveInfo();
                if (resolveInfo != null) {
                    ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                    if (serviceInfo != null && serviceInfo.packageName.equals(packageName)) {
                        return serviceInfo.enabled;
                    }
                }
            }
        }
        return false;
    }

    public static void register() {
        // Subscribes the static receiver to channel 10001, keyed by this class's full name.
        Channel.getInstance(10001).register(AutoExecutorAccessibilityService.class.getName(), receiver);
    }
}
