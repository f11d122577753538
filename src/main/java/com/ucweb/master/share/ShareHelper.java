/*
 * Sends caller-supplied text, a subject and an optional view snapshot through the Android share
 * chooser, and logs whether launching it worked. share is the entry point: when Language reports
 * Chinese it captures the given view as a bitmap and passes it to shareContent with the text.
 * Otherwise it opens page 23 from PageFactory on the MainScene instead. The two public static
 * links are read elsewhere, for example by FacebookSharePage when it builds its sharer request.
 */
package com.ucweb.master.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.ucweb.base.AppContext;
import com.ucweb.base.Preconditions;
import com.ucweb.base.app.App;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.BitmapUtils;
import com.ucweb.master.base.file.Language;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.main.MainScene;
import com.ucweb.master.main.a.PageFactory;
import com.ucweb.master.ui.rate.ViewHelper;

import java.io.File;

import mobi.uclean.R;

public final class ShareHelper {
    
    /**
     * Store link set once by the static initializer below and URL-encoded into the Facebook sharer
     * request.
     */
    public static String shareUrl;
    public static String facebookShareUrl;
    
    static {
        // Store link depends on the distribution channel
        if ("9APPS".equalsIgnoreCase("gp")) {
            shareUrl = "http://play.google.com/store/apps/details?id=" + App.getPackageName2();
            facebookShareUrl = "https://www.facebook.com/sharer/sharer.php?u=";
        } else {
            // With the two literals compared above the test is false, so this branch is the one
            // that sets both links.
            shareUrl = "http://www.9apps.com/android-apps/UClean/";
            facebookShareUrl = "https://www.facebook.com/sharer/sharer.php?u=";
        }
    }

    /**
     * Returns false and shows a toast if building or launching the chooser throws; either way the
     * outcome is logged under share.info as app_s or app_f.
     */
    private static boolean shareContent(Context context, String body, String subject, Bitmap image) {
        boolean success = true;
        try {
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_TEXT, body);
            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (image != null) {
                // The image always goes to one fixed file on external storage, so each share
                // overwrites the previous screenshot; if saving fails the text is still sent
                // without an attachment.
                File file = new File(Environment.getExternalStorageDirectory(),"uclean_screen.png");
                if(BitmapUtils.saveBitmap(image, file)) {
                    it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }
            
            String shareTitle = AppContext.getResources().getString(R.string.softshare_title);
            context.startActivity(Intent.createChooser(it, shareTitle));
        } catch (Exception e) {
            success = false;
            Toast.makeText(AppContext.getAppContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
        }
        
        String type = success ? "app_s" : "app_f";
        Log2.logEventWithArgs("share.info", "info.type", type);
        
        return success;
    }
    
    /**
     * The argument order differs from shareContent: subject comes before body here, and the call
     * below passes them in shareContent's order.
     */
    public static void share(Context context, String subject, String body, View image) {
        Preconditions.assertThat(context != null, "");
        InstanceCache.getInstance(Language.class);
        if (Language.isChinese()) {
            Bitmap bitmap = null;
            if (image != null) {
                bitmap = ViewHelper.captureBitmap(image);
            }
            shareContent(context, body, subject, bitmap);
        } else {
            InstanceCache.getInstance(PageFactory.class).showPage(
                    InstanceCache.getInstance(MainScene.class), 23);
        }
    }
}
