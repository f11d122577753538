/*
 * Static helpers that send the user out of the app: to a Facebook page, to any URL, to a feedback
 * email chooser or to this app's store listing, plus one that builds a two-part share button view.
 * Every launcher catches its own exceptions, so callers never see a failure. openFacebook falls
 * back to openUrl, and rateApp chooses between a Play Store path and a browser path. Intents
 * started from AppContext carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.ucweb.master.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ucweb.base.AppContext;
import com.ucweb.master.publish.gp.RateTipActivity;
import com.ucweb.master.ui.rate.ViewHelper;
import com.ucweb.ui.drawable.shape.RectDrawable;

import mobi.uclean.R;

public final class AppLinks {

    /**
     * Opens the page in the Facebook app when its package is installed. getPackageInfo throws when
     * the package is missing. That exception, like any failure to start the activity, drops into
     * the catch, which opens the web URL through openUrl.
     */
    public static void openFacebook() {
        try {
            AppContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            final int FACEBOOK_VERSION_FOR_SUPPORT_FACEWEB = 3002850;
            Uri uri = null;
            // Installed versions at or above the constant get the facewebmodal link that wraps the
            // web page; older versions get the profile link.
            if (AppContext.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode >= FACEBOOK_VERSION_FOR_SUPPORT_FACEWEB) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/exampleapp");
            } else {
                uri = Uri.parse("fb://profile/000000000000000");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The flag lets startActivity work from a context that is not an activity. Without it
            // Android throws, and the catch would fall back to the browser.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getAppContext().startActivity(intent);
        } catch (Exception e) {
            String url = "https://www.facebook.com/000000000000000";
            openUrl(url);
        }
    }

    /**
     * Views any URI, limited to activities that accept the BROWSABLE category. Failures such as no
     * matching activity are swallowed, so nothing tells the user that the link did not open.
     */
    public static void openUrl(final String url) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getAppContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Builds an outer FrameLayout holding a horizontal row: a square logo, then single-line text.
     * It adds the frame to parent and returns it. The frame gets LinearLayout params, so its
     * gravity and margins only take effect inside a LinearLayout parent. Only the text half
     * receives the listener l; taps on the logo do nothing.
     */
    public static View createFacebookShareButton(final ViewGroup parent, final String contentString,
                                                 final View.OnClickListener l) {
        final Context context = parent.getContext();
        final Resources resources = context.getResources();
        // Any display shorter than 480 px counts as landscape here and loses the top margin. For
        // example, heightPixels 320 gives topMargin 0, while bottomMargin keeps its dimension
        // value.
        final boolean landscape = resources.getDisplayMetrics().heightPixels < 480;
        int cornerRadius = resources.getDimensionPixelSize(R.dimen.button_round_corner_small_size);
        // group outer
        final FrameLayout groupView = new FrameLayout(context);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.boost_box_sharepage_facebook_margin_Y);
        params.topMargin = landscape ? 0 : params.bottomMargin;
        groupView.setLayoutParams(params);
        // group inner
        final LinearLayout groupInner = new LinearLayout(context);
        groupInner.setOrientation(LinearLayout.HORIZONTAL);
        groupInner.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        groupInner.setGravity(Gravity.CENTER_VERTICAL);
        // -left: logo
        final ImageView logoView = new ImageView(context);
        logoView.setImageDrawable(resources.getDrawable(R.drawable.fb_logo_big));
        final RectDrawable logoBg = new RectDrawable()
                .setColor(resources.getColor(R.color.resultpage_share_left_bg));
        // The logo and text backgrounds use complementary corner patterns, so together the two
        // halves form one rounded button.
        logoBg.setCornerRadii(cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius);
        logoView.setBackgroundDrawable(logoBg);
        int logoWidth = resources.getDimensionPixelSize(R.dimen.boost_box_sharepage_facebook_logo_size);
        logoView.setLayoutParams(new LinearLayout.LayoutParams(logoWidth, logoWidth));
        // -right: content
        final TextView right = new TextView(context);
        right.setSingleLine();
        // COMPLEX_UNIT_PX is needed because getDimensionPixelSize already returns pixels; the
        // default sp unit would scale the size a second time.
        right.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.boost_box_sharepage_facebook_txt_size));
        right.setText(contentString);
        right.setTextColor(resources.getColor(R.color.white));
        int contentPaddingX = resources.getDimensionPixelSize(R.dimen.boost_box_sharepage_facebook_txt_padding_X);
        right.setPadding(contentPaddingX, 0, contentPaddingX, 0);
        right.setGravity(Gravity.CENTER);
        // The text takes the logo's height, so both halves are exactly logoWidth pixels tall.
        final LinearLayout.LayoutParams paramRight =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        logoWidth);
        right.setLayoutParams(paramRight);
        final RectDrawable rightBg = ViewHelper.createPressableDrawable(R.color.resultpage_share_right_bg,
                R.color.resultpage_share_right_pressed_bg);
        rightBg.setCornerRadii(0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0);
        right.setBackgroundDrawable(rightBg);
        right.setOnClickListener(l);
        // END
        groupInner.addView(logoView);
        groupInner.addView(right);
        groupView.addView(groupInner);
        // The view is attached here, so callers must not add the returned view again; Android
        // rejects adding a view that already has a parent.
        parent.addView(groupView);
        return groupView;
    }

    /**
     * Opens a chooser for ACTION_SEND with the message/rfc822 type. The recipient comes from
     * resources, and the subject and body are empty. Any exception from starting the chooser shows
     * the no-email toast instead.
     */
    public static void sendFeedbackEmail(Context ctx) {
        String emailAddress = ctx.getString(R.string.uc_feedback_email_address);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");
        email.setType("message/rfc822");
        try {
            ctx.startActivity(
                    Intent.createChooser(email, ctx.getString(R.string.uc_feedback_choose_email_client)));
        } catch (Exception e) {
            Toast.makeText(ctx, ctx.getString(R.string.no_email_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's store page. If PackageUtils reports no Play Store package, the web details
     * URL opens in Chrome, else in the stock browser, else in any handler. Otherwise the market
     * URI is pinned to the Play Store, and RateTipActivity follows it. Every exception is
     * swallowed.
     */
    public static void rateApp(final Context context) {
        final String packageName = context.getPackageName();
        try {
            boolean hasPlayStore = PackageUtils.hasApkFile("com.android.vending");
            Intent intent;
            if (!hasPlayStore) {
                intent = Intent.parseUri("https://play.google.com/store/apps/details?id=" + packageName, 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean hasBrowser = PackageUtils.hasApkFile("com.android.chrome");
                if (hasBrowser) {
                    intent.setPackage("com.android.chrome");
                } else {
                    hasBrowser = PackageUtils.hasApkFile("com.android.browser");
                    if (hasBrowser) {
                        intent.setPackage("com.android.browser");
                    } else {
                        intent.setPackage(null);
                    }
                }
                context.startActivity(intent);
            } else {
                intent = Intent.parseUri("market://details?id=" + packageName, 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent taobaoIntent = new Intent(context, RateTipActivity.class);
                        taobaoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(taobaoIntent);
                    }
                };
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. Otherwise the constructor throws after the Play Store has already
                // opened, and the tip is silently skipped.
                Handler handler = new Handler();
                // The 1500 ms delay starts the tip activity after the Play Store launch rather
                // than at the same moment.
                handler.postDelayed(runnable, 1500);
            }
        } catch (Exception e) {
        }
    }
}
