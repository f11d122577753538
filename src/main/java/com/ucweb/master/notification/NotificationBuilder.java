/*
 * Collects the settings of one notification, turns them into a platform Notification in build, and
 * posts or cancels it under its id. build sends the body tap, and for custom layouts each click
 * view, to NotificationIntentService through PendingIntents whose extras carry the notification
 * id, view id, cancel mode and listener class name. show registers the builder with
 * NotificationRegistry before posting, so a tap can be matched by id and passed to dispatchClick;
 * cancel removes it again. Setters must run before build, since build reads them once and show
 * builds only when no notification exists yet.
 */
package com.ucweb.master.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.Triple;
import com.ucweb.base.instance.InstanceCache;

import java.util.ArrayList;

import mobi.uclean.R;

/**
 * Builder of Notification.
 */
public class NotificationBuilder {
    private static String TAG = NotificationBuilder.class.getSimpleName();

    /**
     * Set only by build; show treats null here as the signal to build first.
     */
    private Notification notification;
    /**
     * When null, build uses the standard title and text instead of a custom content view.
     */
    private RemoteViews layout;
    private Context context;
    // notification id
    private int id;
    // resource id of icon.
    private int icon;
    // title of notification.
    private CharSequence contentTitle;
    // message text.
    private CharSequence contentText;
    // resource ids of clickable view.
    private int[] clickViewIds;
    // key: textViewId, value: text
    private SparseArray<CharSequence> textViews;
    /**
     * Pending setBoolean calls as view id, method name and value, applied in insertion order by
     * bindViews.
     */
    private ArrayList<Triple<Integer, String, Boolean>> booleanAttrs;
    /**
     * setActionImage always writes the same view id, so this holds at most one entry and the last
     * image set wins.
     */
    private SparseArray<Integer> imageResources;
    /**
     * 0 is the default priority; setHighPriority sets 2, the value of Notification.PRIORITY_MAX,
     * and build applies it only on API 16 and above.
     */
    private int priority = 0;

    // request code of the next PendingIntent
    private static int requestCode = 0;
    // 1: cancel the notification on click, 2: ongoing
    private int cancelMode = 1;
    // the view id sent when the notification itself is clicked
    public static int noViewId = -1;
    /**
     * Its class name travels in every PendingIntent, so the registry can create a new instance if
     * this builder is no longer registered.
     */
    private NotificationClickListener listener;

    /**
     * Only the text map is created here; the image map and boolean list are created on first use,
     * and the id is kept as given.
     */
    public NotificationBuilder(Context ctx, int _id) {
        Preconditions.assertThat(ctx != null, "");
        context = ctx;
        id = _id;
        textViews = new SparseArray<CharSequence>();
    }

    public final void setIcon(int resId) {
        icon = resId;
    }

    public final void setLayout(int resId) {
        // A second call replaces the layout but keeps the texts, images and listener set so far.
        layout = new RemoteViews(context.getPackageName(), resId);
    }

    public final void setContentTitle(CharSequence text) {
        contentTitle = text;
    }

    public final void setContentText(CharSequence text) {
        contentText = text;
    }

    public final void setTextViewText(int viewId, CharSequence text) {
        // append replaces an existing entry with the same id, so the last text for a view wins.
        // These texts reach the layout only when a listener with view ids is also set, because
        // bindViews checks that first.
        textViews.append(viewId, text);
    }

    public final void setActionImage(int resId) {
        if (imageResources == null) {
            imageResources = new SparseArray<Integer>();
        }
        imageResources.append(R.id.notification_action_img, resId);
    }

    public final void setClickListener(NotificationClickListener listener, int... viewIds) {
        this.listener = listener;
        // The varargs array is kept as passed; a call with no ids leaves an empty array, which
        // still lets bindViews apply texts but adds no click targets.
        clickViewIds = viewIds;
    }

    public final void setOngoing() {
        // Mode 2 makes build mark the notification no-clear and ongoing, and makes the registry
        // leave it posted after a tap.
        cancelMode = 2;
    }

    public final void setHighPriority() {
        priority = 2;
    }

    /**
     * Calls the named boolean setter of a view in the layout (RemoteViews.setBoolean) when the
     * views are bound.
     */
    public final void setBoolean(int viewId, String method, boolean value) {
        if (booleanAttrs == null) {
            booleanAttrs = new ArrayList<Triple<Integer, String, Boolean>>();
        }
        // Entries are never merged; each is applied in turn, so the last one for the same view and
        // method takes effect.
        booleanAttrs.add(new Triple<Integer, String, Boolean>(viewId, method, value));
    }

    public final int getId() {
        return id;
    }

    // build the notification object.
    @SuppressLint("NewApi")
    public final void build() {
        String message = "show notification id=" + id + " mLayoutId=" + layout;
        // Without a layout nothing is bound, and the standard title and text branch below is used.
        if (layout != null) {
            bindViews(layout);
        }

        // dispatch this event to app itself
        Intent intent = new Intent(context, NotificationIntentService.class);
        // The body tap carries noViewId (-1), which the registry can tell apart both from a view
        // click and from an intent with no view id, which reads as 0.
        putExtras(intent, NotificationBuilder.noViewId);
        if (listener != null) {
            intent.putExtra("class_name_key", listener.getClass().getName());
        }
        // PendingIntents with the same target and request code are treated as the same intent
        // whatever their extras, so each one gets a fresh code; FLAG_CANCEL_CURRENT replaces any
        // earlier intent that used the code.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode++, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        notification = new Notification();
        notification.icon = icon;
        // The priority field exists only from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            notification.priority = priority;
        }

        if (cancelMode == 2) {
            // FLAG_NO_CLEAR keeps clear-all from removing the notification, and FLAG_ONGOING_EVENT
            // files it under ongoing events.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        if (layout == null) {
            // From API 19 the title and text go into extras; earlier versions use
            // setLatestEventInfo, which builds the standard content view from them.
            if (Build.VERSION.SDK_INT >= 19) {
                notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
                notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
            } else {
                notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
            }
            // Set in both branches, so a tap on the body always reaches the service.
            notification.contentIntent = pendingIntent;
        } else {
            notification.contentView = layout;
            notification.contentIntent = pendingIntent;
        }
    }

    private void putExtras(Intent intent, int viewId) {
        // These four extras are what NotificationRegistry.handleIntent reads; without this from
        // marker the registry ignores the intent.
        intent.putExtra("from_where_key", "from_notification");
        intent.putExtra("notification_id_key", id);
        intent.putExtra("view_id_key", viewId);
        intent.putExtra("cancel_mode_key", cancelMode);
    }

    /**
     * post the notificaiton.
     */
    public final void show() {
        // Builds only once, so changes made through setters after the first build or show are not
        // picked up unless build is called again.
        if (notification == null) {
            build();
        }
        // The registry keys builders by id, so a later builder with the same id replaces this one
        // there.
        InstanceCache.<NotificationRegistry>
                getInstance(NotificationRegistry.class).register(this);
        post();
    }

    /**
     * Posts the current notification without building or registering it, so build must have run
     * first; posting again under the same id updates the notification already shown.
     */
    public final void post() {
        NotificationManager manager = (NotificationManager)
                AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * get the RemoteViews object of current notification.
     *
     * @return RemoteViews[{@link android.widget.RemoteViews}].
     */
    public final RemoteViews getLayout() {
        return layout;
    }

    /**
     * cancel notification.
     */
    public final void cancel() {
        // Both steps work by id, so they drop whichever builder the registry holds and whatever
        // notification is posted under this id.
        InstanceCache.<NotificationRegistry>
                getInstance(NotificationRegistry.class).unregister(this);
        NotificationManager manager = (NotificationManager)
                AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /**
     * Runs only when both a listener and click view ids are set; otherwise the texts, click
     * targets, images and boolean calls are all skipped and the layout keeps its resource
     * defaults.
     */
    private void bindViews(RemoteViews remoteViews) {
        if (clickViewIds != null && listener != null) {
            for (int i = 0; i < textViews.size(); i++) {
                remoteViews.setTextViewText(textViews.keyAt(i), textViews.valueAt(i));
            }

            String className = listener.getClass().getName();
            // Each click view gets its own service intent carrying that view's id, so the registry
            // can report to the listener which view was tapped.
            for (int i = 0; i < clickViewIds.length; i++) {
                int view = clickViewIds[i];
                Intent intent = new Intent(context, NotificationIntentService.class);
                putExtras(intent, view);
                intent.putExtra("class_name_key", className);
                PendingIntent pendingIntent = PendingIntent.getService(context, requestCode++,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);
                remoteViews.setOnClickPendingIntent(view, pendingIntent);
            }

            if (imageResources != null) {
                for (int i = 0; i < imageResources.size(); i++) {
                    remoteViews.setImageViewResource(imageResources.keyAt(i),
                            imageResources.valueAt(i));
                }
            }

            if (booleanAttrs != null) {
                for (int j = 0; j < booleanAttrs.size(); j++) {
                    Triple<Integer, String, Boolean> pair = booleanAttrs.get(j);
                    // RemoteViews calls the named method on the view when the notification is
                    // shown, not now.
                    remoteViews.setBoolean(pair.first, pair.second, pair.third);
                }
            }
        }
    }

    /**
     * Package-private hook used by NotificationRegistry; does nothing when no listener was set.
     */
    final void dispatchClick(int viewId, Context context) {
        if (listener != null) {
            listener.onEvent(viewId, context);
        }
    }

    /**
     * close all system dialogs.
     *
     * @param context Context[{@link android.content.Context}].
     */
    public static void closeSystemDialogs(Context context) {
        // Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS also collapses the notification shade; the
        // registry sends it after cancelling a tapped notification.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
