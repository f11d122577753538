/*
 * Builds and shows four alert notifications: lock screen, low memory, low storage and junk. Each
 * method fills a string resource template with a number, colours that number with a span, sets
 * texts, an action image and a click listener on a NotificationBuilder, then calls show. Lock
 * screen and low memory share id 101, so showing one replaces the other, while low storage uses
 * 102 and junk 103. Low storage uses the plain layout with only the body id as click target; the
 * others use the button layout.
 */
package com.ucweb.master.notification;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ucweb.base.Preconditions;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.utils.SizeFormatter;

import mobi.uclean.R;

public class NotificationFactory {
    private static final String TAG = NotificationFactory.class.getSimpleName();

    /**
     * show lock screen notification.
     *
     * @param context Context[{@link android.content.Context}]
     * @param level   level shown in the title.
     */
    public static void showLockScreenNotification(Context context, int level) {
        Preconditions.assertThat(context != null, "");
        NotificationBuilder builder = new NotificationBuilder(context, 101);
        builder.setIcon(R.drawable.icon);
        builder.setLayout(R.layout.notification);

        Resources resources = context.getResources();
        String title = resources.getString(R.string.lockclean_notification_title);
        // The index is taken before replacing, and the number is written where the placeholder
        // started, so it begins at that same index. Example: "Level $level$ low" with level 5
        // gives index 6 and "Level 5 low". The title resource must contain "$level$", or indexOf
        // is -1 and setSpan rejects the negative start.
        int indexOf = title.indexOf("$level$");
        String levelString = String.valueOf(level);
        title = title.replace("$level$", levelString);

        SpannableString textSpan = new SpannableString(title);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(context.getResources().
                getColor(R.color.notification_number_alert_color));
        textSpan.setSpan(graySpan, indexOf, indexOf + levelString.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTextViewText(R.id.notification_title, textSpan);
        builder.setTextViewText(R.id.notification_detail,
                resources.getString(R.string.lockclean_notification_detail));
        builder.setTextViewText(R.id.notification_action,
                resources.getString(R.string.turn_on));
        builder.setActionImage(R.drawable.battery);
        // Only the button becomes a click target here; body taps still reach the same listener
        // through the content intent that build creates.
        builder.setClickListener(new LockScreenClickListener(), R.id.notification_btn);
        builder.show();
        // Logged only after show has posted the notification; none of the other three methods log
        // a show event.
        Log2.logEvent("Alert.LockScreenShow");
    }

    /**
     * show low memory notification.
     *
     * @param context Context[{@link android.content.Context}]
     * @param percent the percent of used memory
     */
    public static void showLowMemoryNotification(Context context, float percent) {
        // Like the lock-screen notification, this uses id 101, so it replaces a lock-screen
        // notification still showing.
        Preconditions.assertThat(context != null, "");
        NotificationBuilder builder = new NotificationBuilder(context, 101);
        builder.setIcon(R.drawable.icon);
        builder.setLayout(R.layout.notification);

        String title = context.getResources().getString(R.string.notification_ram_low_tip_title);
        // The argument is a fraction and the cast truncates: 0.875 gives 87.5, then 87, shown as
        // "87%".
        int percentInt = (int) (100 * percent);
        String percentStr = percentInt + "%";

        ForegroundColorSpan graySpan = new ForegroundColorSpan(context.getResources().
                getColor(R.color.notification_number_alert_color));
        // Every placeholder is replaced; the span set below covers only the first place the
        // percent text appears.
        title = title.replace("$PERCENT$", percentStr);

        // Looked up after replacement, so the template must produce the percent text somewhere, or
        // indexOf is -1 and setSpan rejects it.
        int indexOf = title.indexOf(percentStr);
        SpannableString textSpan = new SpannableString(title);
        textSpan.setSpan(graySpan, indexOf, indexOf + percentStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String detail = context.getResources().getString(R.string.notification_ram_low_tip_detail);
        String notificationAction = context.getResources().
                getString(R.string.notification_boost);

        builder.setTextViewText(R.id.notification_title, textSpan);
        builder.setTextViewText(R.id.notification_detail, detail);
        builder.setTextViewText(R.id.notification_action, notificationAction);
        builder.setActionImage(R.drawable.notification_rocket);
        builder.setClickListener(new LowMemoryClickListener(), R.id.notification_btn);
        builder.show();
    }

    /**
     * show low storage notification.
     *
     * @param context Context[{@link android.content.Context}]
     * @param percent the percent of storage space.
     */
    public static void showLowStorageNotification(Context context, float percent) {
        String desStr = context.getResources().getString(R.string.notification_storage_tip_title);
        // Same truncation as the low-memory case: 0.5 gives 50, shown as "50%".
        int percetnInt = (int) (100 * percent);
        String percentStr = percetnInt + "%";
        desStr = desStr.replace("$PERCENT$", percentStr);
        String buttonStr = context.getResources().getString(R.string.notification_clean);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(context.getResources().
                getColor(R.color.notification_number_alert_color));
        SpannableString textSpan = new SpannableString(desStr);
        int indexOf = desStr.indexOf(percentStr);
        textSpan.setSpan(graySpan, indexOf, indexOf + percentStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        NotificationBuilder builder = new NotificationBuilder(context, 102);
        builder.setIcon(R.drawable.icon);
        // The plain layout is used with noViewId as the only click id, so the whole notification
        // is the tap target and the registry hands LowSpaceClickListener -1.
        builder.setLayout(R.layout.notification_normal);
        builder.setTextViewText(R.id.notification_title, textSpan);
        // The clean label goes into the detail view, since this layout is given no action text or
        // action image.
        builder.setTextViewText(R.id.notification_detail, buttonStr);
        builder.setClickListener(new LowSpaceClickListener(), NotificationBuilder.noViewId);
        builder.show();
    }

    public static void showJunkNotification(Context context, long junkSize) {
        NotificationBuilder builder = new NotificationBuilder(context, 103);
        builder.setIcon(R.drawable.icon);
        builder.setLayout(R.layout.notification);

        String desStr = context.getResources().getString(R.string.notification_junk_tip_title);
        // The formatted size replaces "$MB$" and is then searched for, so the template must
        // contain that placeholder or setSpan receives -1.
        String sizeStr = SizeFormatter.formatSize(junkSize, true);
        desStr = desStr.replace("$MB$", sizeStr);
        String detail = context.getResources().getString(R.string.notification_junk_tip_detail);
        String buttonStr = context.getResources().getString(R.string.notification_clean);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(context.getResources().
                getColor(R.color.notification_number_alert_color));
        SpannableString textSpan = new SpannableString(desStr);
        int indexOf = desStr.indexOf(sizeStr);
        textSpan.setSpan(graySpan, indexOf, indexOf + sizeStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTextViewText(R.id.notification_title, textSpan);
        builder.setTextViewText(R.id.notification_detail, detail);
        builder.setTextViewText(R.id.notification_action, buttonStr);
        builder.setActionImage(R.drawable.notification_rocket);
        // As with the other button layouts, body taps also reach this listener through the content
        // intent.
        builder.setClickListener(new CleanJunkClickListener(), R.id.notification_btn);
        builder.show();
    }


}
