/*
 * Decides whether to show the app-rating dialog and builds it. tryShow checks preference-based
 * gates, then applies a per-type rule from the params map, and showRateDialog picks the title,
 * text and analytics tag by type before wiring the buttons. The button handlers write the same
 * preference keys the gates read: rating or feedback sets the rated flag, and "later" stores a
 * timestamp and raises a decline counter, so each answer changes whether a later call can show the
 * dialog.
 */
package com.ucweb.master.ui.rate;

import android.content.Context;
import android.view.View;

import com.ucweb.base.app.App;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.publish.gp.RateDialog;
import com.ucweb.master.share.ShareHelper;
import com.ucweb.master.utils.AppLinks;
import com.ucweb.master.utils.MemoryUtils;
import com.ucweb.master.utils.SizeFormatter;

import mobi.uclean.R;

public class RateDialogHelper {

    private static String TAG = RateDialogHelper.class.getSimpleName();

    // params keys: 1 = cleaned size, 2 = dialog type, 3 = callback, 4 = app name
    public static boolean tryShow(Context context, PooledMap params) {
        boolean is_shown = false;

        if (canShowRate()) {
            // Types 0 and 1 need a large enough clean, type 3 needs exactly 20 recorded starts,
            // and types 4 and 5 need nothing more; any other type shows nothing and returns false.
            switch ((Integer) params.get(2)) {
                case 0:
                case 1:
                    long cleanTrashSize = (Long) params.get(1);
                    // 262,144,000 bytes is 250 MiB (250 × 1,048,576); for example, 300 MiB cleaned
                    // shows the dialog with the caller's type, while 100 MiB falls through to the
                    // lifetime check below.
                    if (cleanTrashSize >  262_144_000L) {
                        showRateDialog(context, params);
                        is_shown = true;
                    }
                    else if (MemoryUtils.getClearedSize() > 2_147_483_648L) {
                        // 2,147,483,648 bytes is 2 GiB. When too little was cleaned but the total
                        // cleaned in all time is above that, the dialog switches to type 2 and
                        // reports that total instead.
                        params.put(1, MemoryUtils.getClearedSize());
                        // Because params is changed in place, the caller's map afterwards holds
                        // the lifetime total under key 1 and type 2 under key 2.
                        params.put(2, 2);
                        showRateDialog(context, params);
                        is_shown = true;
                    }
                    break;

                case 3:
                    // The equality test means the type 3 dialog can appear on the twentieth start
                    // only, not on any later one; this class only reads the counter.
                    if (getStartCount() == 20) {
                        showRateDialog(context, params);
                        is_shown = true;
                    }
                    break;

                case 4:
                case 5:
                    showRateDialog(context, params);
                    is_shown = true;
                    break;
            }
        }
        return is_shown;
    }

    /**
     * Applies the same type 3 rule as tryShow without showing anything, so a caller can check
     * ahead.
     */
    public static boolean shouldShow() {
        return canShowRate() && getStartCount() == 20;
    }

    private static int getStartCount() {
        // The key includes the current version code, so each version code keeps its own start
        // counter, read as 0 when absent.
        String name = "start_time_count_" + App.getCurrentVersionCode();
        return PrefsUtils.getInt("default", name, 0);
    }

    private static boolean canShowRate() {
        boolean can_show = false;
        if ("9APPS".equalsIgnoreCase("gp") &&
                !PrefsUtils.getBoolean("default", "GP_rated", false)) {
            // This counter is also keyed by version code and is raised by the "later" button, so
            // with a limit of 2 the dialog can be declined three times per version code: counts 0,
            // 1 and 2 pass, and the third decline makes it 3.
            int declineCount = PrefsUtils.getInt("default", "gp_rate_no_count_" + App.getCurrentVersionCode(), 0);
            if (declineCount <= 2) {
                long lastRateTime = PrefsUtils.getLong("default", "rate_later_time_stamp");
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - lastRateTime;

                // ask again at most once every three days
                if (diffTime > 259_200_000L) {
                    can_show = true;
                }
            }
        }

        return can_show;
    }

    private static void showRateDialog(Context context, PooledMap params) {
        // Missing keys fall back to 0 bytes, type -1 and no callback; type -1 matches no case
        // below, so the title and content stay null and the events are logged under
        // "GPrate.unknown".
        long clearFilesize = params.getOrDefault(1, 0L);
        int showType = params.getOrDefault(2, -1);
        final Runnable callback = params.getOrDefault(3, null);

        View.OnClickListener shareClickListener = null;

        String rateTxt = context.getString(R.string.menu_praise);
        String opinionTxt = context.getString(R.string.rate_feedback);
        String cancelTxt = context.getString(R.string.rate_later);
        String title = null;
        String contentStr = null;
        String logFlag = "GPrate.unknown";

        final RateDialog dialog = new RateDialog(context);

        // Types 0 and 1 give the same text and differ in their analytics tag; types 4 and 5 put
        // the app name from key 4 into the text, hide the later button and show a share button.
        switch (showType) {
            case 0:
                cancelTxt = context.getString(R.string.rate_later);
                title = context.getString(R.string.rate_title_clean_finished);
                contentStr = context.getString(R.string.rate_tip_celebrate)
                        .replace("$MB$", SizeFormatter.formatSize(clearFilesize, true));
                logFlag = "GPrate.CacheClean";
                break;

            case 2:
                title = context.getString(R.string.rate_title_congratulations);
                contentStr = context.getString(R.string.rate_tip_historical)
                        .replace("$MB$", SizeFormatter.formatSize(clearFilesize, true));
                logFlag = "GPrate.AllClean";
                break;

            case 1:
                title = context.getString(R.string.rate_title_clean_finished);
                contentStr = context.getString(R.string.rate_tip_celebrate)
                        .replace("$MB$", SizeFormatter.formatSize(clearFilesize, true));
                logFlag = "GPrate.BoostClean";
                break;

            case 3:
                title = context.getString(R.string.rate_title_thanks_love);
                contentStr = context.getString(R.string.rate_tip_support);
                logFlag = "GPrate.FrequencyUse";
                break;

            case 4:
                title = context.getString(R.string.rate_title_clean_finished);
                String player = params.getOrDefault(4, "");
                contentStr = context.getString(R.string.rate_tip_audio_detect)
                        .replace("$player$", player);
                logFlag = "GPrate.SmartDetect";
                // Sharing dismisses and logs but neither runs the callback nor writes the rating
                // preferences, so the gates stay as they were.
                shareClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                        Log2.logEventWithArgs("GPrate.SmartDetect", "share", "");
                        ShareHelper.share(context, "", "", null);
                    }
                };
                dialog.setButtonVisibility(R.id.rate_dialog_cancel, View.GONE);
                dialog.setButtonVisibility(R.id.rate_dialog_share, View.VISIBLE);
                dialog.setShareText(context.getString(R.string.share));
                break;

            case 5:
                title = context.getString(R.string.rate_title_clean_finished);
                String downloader = params.getOrDefault(4, "");
                contentStr = context.getString(R.string.rate_tip_download_detect)
                        .replace("$downloader$", downloader);
                logFlag = "GPrate.SmartDetect";
                shareClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                        Log2.logEventWithArgs("GPrate.SmartDetect", "share", "");
                        ShareHelper.share(context, "", "", null);
                    }
                };
                dialog.setButtonVisibility(R.id.rate_dialog_cancel, View.GONE);
                dialog.setButtonVisibility(R.id.rate_dialog_share, View.VISIBLE);
                dialog.setShareText(context.getString(R.string.share));
                break;
        }

        // A final copy of the tag is needed because the click listeners below capture it, while
        // logFlag is reassigned in the switch.
        final String statTag = logFlag;

        Log2.logEventWithArgs(logFlag, "show", "");

        dialog.setTitle(title);
        dialog.setContent(contentStr);
        dialog.setRateText(rateTxt);
        dialog.setOpinionText(opinionTxt);
        dialog.setCancelText(cancelTxt);

        dialog.setRateListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                // Setting GP_rated makes canShowRate refuse every later call; the feedback button
                // below does the same, and each of the three main buttons runs the optional
                // callback after dismissing.
                PrefsUtils.putBoolean("default", "GP_rated", true);
                Log2.logEventWithArgs(statTag, "rate", "");
                AppLinks.rateApp(context);
                if (null != callback) {
                    callback.run();
                }
            }
        });

        dialog.setOpinionListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                PrefsUtils.putBoolean("default", "GP_rated", true);
                Log2.logEventWithArgs(statTag, "opinion", "");
                AppLinks.sendFeedbackEmail(context);
                if (null != callback) {
                    callback.run();
                }
            }
        });

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                Log2.logEventWithArgs(statTag, "NO", "");
                // Storing the time starts the three-day wait checked in canShowRate, and the
                // increment counts toward the per-version decline limit.
                PrefsUtils.putLong("default", "rate_later_time_stamp", System.currentTimeMillis());
                PrefsUtils.increment("default", "gp_rate_no_count_" + App.getCurrentVersionCode());
                if (null != callback) {
                    callback.run();
                }
            }
        });

        // Only types 4 and 5 create a share listener, so for other types the share button's
        // listener is left unset.
        if (shareClickListener != null) {
            dialog.setShareListener(shareClickListener);
        }

        dialog.show();
    }
}
