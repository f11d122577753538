/*
 * Tracks live NotificationBuilder objects by notification id and turns a tap intent from
 * NotificationIntentService into a listener call. show registers a builder, and cancel or a
 * dispatched click unregisters it. When the builder for a tapped id is still held, its own
 * listener runs. Otherwise the listener class named in the intent must implement
 * NotificationClickListener; it is then created by reflection and its onEvent is invoked.
 */
package com.ucweb.master.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ucweb.base.Preconditions;
import com.ucweb.base.platform.Reflect;

import java.lang.reflect.Method;

public class NotificationRegistry {
    private static final String TAG = NotificationRegistry.class.getSimpleName();

    private SparseArray<NotificationBuilder> notifications;

    /**
     * Package-private; NotificationBuilder and NotificationIntentService get the registry through
     * InstanceCache.getInstance.
     */
    NotificationRegistry() {
        notifications = new SparseArray<NotificationBuilder>();
    }

    public final void register(NotificationBuilder notification) {
        if (notification != null) {
            String message = "register notification which id is :" + notification.getId();
            // put replaces any builder already held under the same id.
            notifications.put(notification.getId(), notification);
        }
    }

    public final void unregister(NotificationBuilder notification) {
        if (notification != null) {
            // Removes by id, so it drops whichever builder holds that id, even one other than the
            // argument.
            notifications.remove(notification.getId());
        }
    }

    public final boolean handleIntent(Context context, Intent intent) {
        boolean result = false;
        String from = intent.getStringExtra("from_where_key");
        // Intents without this marker do nothing and return false.
        if (from != null && from.equals("from_notification")) {
            int notificationId = intent.getIntExtra("notification_id_key", 0);
            int viewId = intent.getIntExtra("view_id_key", 0);
            int cancelMode = intent.getIntExtra("cancel_mode_key", 0);
            String message = "onIntent notificationId: " + notificationId
                    + " viewId: " + viewId + " cancelMode: " + cancelMode;
            // 0 is the default when view_id_key is absent; NotificationBuilder always writes a
            // view id, using -1 for body taps, so an intent without one is not handled.
            if (viewId == 0) {
                NotificationClickListener.class.getSimpleName();
                return result;
            }
            // Mode 1, the builder default, removes the notification and collapses the shade before
            // the listener runs; mode 2 leaves it posted.
            if (cancelMode == 1) {
                NotificationManager manager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationId);
                NotificationBuilder.closeSystemDialogs(context);
            }

            // A registered builder is used for a single tap: it is unregistered after dispatch, so
            // a later tap on a notification that stays posted takes the reflection path.
            NotificationBuilder notification = notifications.get(notificationId);
            if (notification != null) {
                notification.dispatchClick(viewId, context);
                unregister(notification);
            } else {
                String className = intent.getStringExtra("class_name_key");
                Preconditions.assertThat(notificationId != 0, "");
                String reflectionMessage = "using reflection: " + className;
                // With no class name there is no listener to create, so the intent counts as
                // unhandled.
                if (TextUtils.isEmpty(className)) {
                    NotificationRegistry.class.getSimpleName();
                    return result;
                } else {
                    String classNameMessage = "className is: " + className;
                }
                // A name that fails to load or does not implement NotificationClickListener is
                // rejected before any instance is created.
                if (!isClickListenerClass(className)) {
                    return result;
                }
                // The listener classes shown declare no constructor, so each has the implicit
                // public no-argument one.
                Object object = Reflect.newInstanceByName(className);
                Preconditions.assertThat(object != null, "");
                if (object != null) {
                    try {
                        // getDeclaredMethod finds onEvent only when the class declares it itself
                        // rather than inheriting it; each listener shown declares it. Any failure
                        // here, including an exception thrown inside onEvent, goes to
                        // Preconditions.rethrow.
                        Method method = object.getClass().getDeclaredMethod("onEvent",
                                int.class, Context.class);
                        method.invoke(object, viewId, context);
                    } catch (Throwable e) {
                        Preconditions.rethrow(e);
                    }
                }
            }
            // Reached only after a click was passed on by one of the two paths above.
            result = true;
        }
        return result;
    }

    private static boolean isClickListenerClass(String className) {
        try {
            // Passing false loads the class without running its static initializers, so this type
            // check does not trigger them.
            Class<?> clazz = Class.forName(className, false,
                    NotificationRegistry.class.getClassLoader());
            return NotificationClickListener.class.isAssignableFrom(clazz);
        } catch (ClassNotFoundException e) {
            // A missing class, or one that fails to link, yields false instead of an exception.
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
